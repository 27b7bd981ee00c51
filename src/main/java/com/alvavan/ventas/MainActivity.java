/*
 * Holds one screen at a time in container_home, swapping fragments with replace. onCreate picks
 * the first screen only on a fresh start, because after a recreation the fragment manager brings
 * back what was shown. The menu pushes each new screen on the back stack, so Back returns to the
 * previous one. cerrarSesion clears the six session keys that Login stores and the matching
 * GlobalVariables values, then restarts at Login in a fresh task.
 */
package com.alvavan.ventas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts the app's screens in container_home: the dashboard first, or the route when started with
 * the extra "fragment" = "ruta". The action bar menu moves between the screens and closes the
 * session.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && "ruta".equals(extras.getString("fragment"))) {
                // The first screen is added without a back stack entry, so Back from it leaves the
                // activity instead of showing an empty container.
                openFragment(rutaFragment(extras.getString("rutaId")), false);
            } else {
                openFragment(new HomeFragment(), false);
            }
        }

        // Runs on every creation, recreations after a rotation included.
        GlobalVariables.getImageCacheManager(this).precargarImagenesCatalogo();
    }

    /**
     * Also called by the fragments' hosts and tests; with addToBackStack true, Back undoes the
     * replace.
     */
    public void openFragment(Fragment frag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_home, frag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private Fragment rutaFragment(String rutaId) {
        Fragment frag = new RutaFragment();
        Bundle b = new Bundle();
        b.putString("rutaId", rutaId);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home_item) {
            openFragment(new HomeFragment(), true);
        } else if (id == R.id.clientes_item) {
            openFragment(new ClientesFragment(), true);
        } else if (id == R.id.catalogo_item) {
            openFragment(new CatalogoFragment(), true);
        } else if (id == R.id.ruta_item) {
            // A null rutaId makes RutaFragment ask for today's route.
            openFragment(rutaFragment(null), true);
        } else if (id == R.id.cerrar_sesion_item) {
            cerrarSesion();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void cerrarSesion() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        for (String key : new String[]{"usuario_id", "username", "nombres", "apellidos", "distribuidoraId", "distribuidoraNombre"}) {
            editor.remove(key);
        }
        // commit writes synchronously, so the keys are gone from disk before Login starts.
        editor.commit();

        GlobalVariables.setUsuarioId("");
        GlobalVariables.setUsername("");
        GlobalVariables.setNombres("");
        GlobalVariables.setApellidos("");
        GlobalVariables.setDistribuidoraId("");
        GlobalVariables.setDistribuidoraNombre("");

        Intent intent = new Intent(this, Login.class);
        // CLEAR_TASK with NEW_TASK drops every activity of the task, so Back from Login cannot
        // reach a screen of the closed session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
