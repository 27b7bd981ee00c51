package com.alvavan.ventas;

import androidx.fragment.app.Fragment;

public class RutaFragment extends Fragment {
}
