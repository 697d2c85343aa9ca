package com.torlerix.asistentedeumg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Second splash screen. It shows the welcome message for 7000 ms, then opens MainActivity.
 */
public class mensajebienvenida extends AppCompatActivity {

    Context context;
    private final int DURACION_SPLASH = 7000; // 7 segundos -- 7000ms
    // Guarda el salto pendiente para quitarlo si la pantalla se cierra antes del plazo.
    private final Handler manejador = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so rotating cannot restart the activity and queue a second delayed
        // launch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Aqui se ocultan las barras del celular(bateria, etc..) cuando se abre la aplicacion
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_mensajebienvenida);

        manejador.postDelayed(new Runnable(){
            @Override
            public void run() {
                //El Intent que es el encargado de conmutar entre pantallas
                Intent intent = new Intent(mensajebienvenida.this, MainActivity.class);
                startActivityForResult(intent, 0);
                // Finishing here means Back from MainActivity leaves the app instead of reopening
                // this message.
                finish();

            };
        }, DURACION_SPLASH);

    }

    @Override
    protected void onDestroy() {
        manejador.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
