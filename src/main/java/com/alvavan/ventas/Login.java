/*
 * Signs a user in. The button's listener checks both fields, and iniciarSesion locks the button,
 * shows the Lottie loader and posts user and password to the login service. The result callback
 * either reports bad credentials or hands the answer to guardarSesion before replacing this screen
 * with MainActivity. Both WS callbacks call terminarCarga first, so the button comes back and the
 * loader hides whatever the outcome. guardarSesion fills the session in two places together: six
 * keys in the default SharedPreferences and the matching GlobalVariables setters.
 */
package com.alvavan.ventas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends user and password to usuarios/login; on error "0" stores the session keys that Splash and
 * GlobalVariables read, fills GlobalVariables and opens MainActivity.
 */
public class Login extends AppCompatActivity {

    /**
     * Views looked up in onCreate; iniciarSesion and terminarCarga rely on them being set before
     * any click.
     */
    EditText et_user, et_contraseña;
    Button btn_iniciar_sesion;
    LottieAnimationView loading_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        et_user = findViewById(R.id.et_user);
        et_contraseña = findViewById(R.id.et_contraseña);
        btn_iniciar_sesion = findViewById(R.id.btn_iniciar_sesion);
        loading_login = findViewById(R.id.loading_login);
        loading_login.setVisibility(View.GONE);

        btn_iniciar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; the password is sent exactly as typed, so spaces
                // in it count. A blank user such as "  " trims to empty and is stopped below.
                String usuario = et_user.getText().toString().trim();
                String contrasena = et_contraseña.getText().toString();

                if (usuario.isEmpty() || contrasena.isEmpty()) {
                    Toast.makeText(Login.this, "Ingresa tu usuario y contraseña", Toast.LENGTH_SHORT).show();
                    return;
                }
                iniciarSesion(usuario, contrasena);
            }
        });
    }

    private void iniciarSesion(String usuario, String contrasena) {
        // Disabling the button keeps a second tap from sending another request while this one is
        // pending.
        btn_iniciar_sesion.setEnabled(false);
        loading_login.setVisibility(View.VISIBLE);
        loading_login.playAnimation();

        WS.Param params = new WS.Param();
        params.add("usuario", usuario);
        params.add("contrasena", contrasena);

        new WS(GlobalVariables.url + "usuarios/login", params,
                new WS.OnResult() {
                    @Override
                    public void OnResult(String result) {
                        terminarCarga();
                        try {
                            JSONObject json = new JSONObject(result);
                            // Any value other than the string "0" counts as a rejection; an answer
                            // that is not JSON or lacks "error" goes to the catch instead and
                            // shows the connection message.
                            if (!json.getString("error").equals("0")) {
                                Toast.makeText(Login.this, "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // If any session key is missing, getString throws here, before
                            // startActivity, and the user stays on this screen with the connection
                            // toast.
                            guardarSesion(json);

                            startActivity(new Intent(Login.this, MainActivity.class));
                            // Finishing removes Login from the back stack, so Back from
                            // MainActivity does not return to the form.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Login.this, "Error, Comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new WS.OnError() {
                    @Override
                    public void OnError() {
                        terminarCarga();
                        Toast.makeText(Login.this, "Error, Comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                },
                this
        );
    }

    private void guardarSesion(JSONObject json) throws JSONException {
        // All six values are read before the editor opens, so a missing key throws before any
        // preference is written and no partial session is stored.
        String usuarioId = json.getString("usuarioId");
        String username = json.getString("username");
        String nombres = json.getString("nombres");
        String apellidos = json.getString("apellidos");
        String distribuidoraId = json.getString("distribuidoraId");
        String distribuidoraNombre = json.getString("distribuidoraNombre");

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("usuario_id", usuarioId);
        editor.putString("username", username);
        editor.putString("nombres", nombres);
        editor.putString("apellidos", apellidos);
        editor.putString("distribuidoraId", distribuidoraId);
        editor.putString("distribuidoraNombre", distribuidoraNombre);
        // apply returns at once and writes to disk in the background.
        editor.apply();

        GlobalVariables.setUsuarioId(usuarioId);
        GlobalVariables.setUsername(username);
        GlobalVariables.setNombres(nombres);
        GlobalVariables.setApellidos(apellidos);
        GlobalVariables.setDistribuidoraId(distribuidoraId);
        GlobalVariables.setDistribuidoraNombre(distribuidoraNombre);
    }

    private void terminarCarga() {
        btn_iniciar_sesion.setEnabled(true);
        loading_login.setVisibility(View.GONE);
        loading_login.clearAnimation();
    }
}
