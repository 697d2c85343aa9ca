package com.torlerix.asistentedeumg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Opening splash screen. It stays on screen for DURACION_SPLASH and then hands over to
 * mensajebienvenida.
 */
public class bienvenida extends AppCompatActivity {

    Context context;
    private final int DURACION_SPLASH = 2000; // 2 segundos -- 2000ms
    // Guarda el salto pendiente para quitarlo si la pantalla se cierra antes del plazo.
    private final Handler manejador = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Locked to portrait, so a rotation does not recreate the activity and post the delayed
        // jump a second time.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Aqui se ocultan las barras del celular(bateria, etc..) cuando se abre la aplicacion
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_bienvenida);

        // The runnable runs on the main thread after 2000 ms.
        manejador.postDelayed(new Runnable(){
            @Override
            public void run() {
                //El Intent que es el encargado de conmutar entre pantallas
                Intent intent = new Intent(bienvenida.this, mensajebienvenida.class);
                startActivityForResult(intent, 0);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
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
