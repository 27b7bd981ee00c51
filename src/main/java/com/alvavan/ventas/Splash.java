/*
 * Shows the splash layout for 2600 ms, then opens one of two screens and closes itself. A Handler
 * runs the delayed step, which reads the default SharedPreferences. With no stored usuario_id it
 * opens Login. Otherwise it copies six stored session strings into GlobalVariables and opens
 * MainActivity.
 */
package com.alvavan.ventas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {
    int DURACION_SPLASH;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and the delayed Runnable runs on that thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DURACION_SPLASH = 2600;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Splash.this);

                    // A missing key and a stored empty string both read as "" here, so either one
                    // sends the user to Login.
                    if (pref.getString("usuario_id","").isEmpty()){
                        Intent intent = new Intent(Splash.this, Login.class);
                        startActivity(intent);
                        // finish() takes the splash off the back stack, so Back from the next
                        // screen does not come back here.
                        finish();
                    }
                    else {
                        Log.d("DIRECCION SPLASH","direccion : "+pref.getString("direccion","")+" latitud : "+pref.getString("latitud","")+" longitud : "+pref.getString("longitud","")+"usuario_id : "+pref.getString("usuario_id",""));

                        try {
                            // The values are copied before MainActivity starts, so its code finds
                            // the session in GlobalVariables. A key that was never stored becomes
                            // "" rather than null.
                            GlobalVariables.setUsuarioId(pref.getString("usuario_id",""));
                            GlobalVariables.setUsername(pref.getString("username",""));
                            GlobalVariables.setDistribuidoraNombre(pref.getString("distribuidoraNombre",""));
                            GlobalVariables.setDistribuidoraId(pref.getString("distribuidoraId",""));
                            GlobalVariables.setNombres(pref.getString("nombres",""));
                            GlobalVariables.setApellidos(pref.getString("apellidos",""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(Splash.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },DURACION_SPLASH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who left before the delay opens nothing.
        handler.removeCallbacksAndMessages(null);
    }
}
