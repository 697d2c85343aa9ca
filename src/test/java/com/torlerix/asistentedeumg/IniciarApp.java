package com.torlerix.asistentedeumg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inicio de la app bajo Robolectric, su anfitrión aquí: abre la actividad del lanzador como lo haría
 * Android, deja correr los temporizadores hasta MainActivity e imprime lo que muestra cada pantalla.
 * Se ejecuta con: mvn -q test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        PackageManager paquetes = contexto.getPackageManager();
        Intent intent = paquetes.getLaunchIntentForPackage(contexto.getPackageName());
        while (intent != null) {
            Activity pantalla = Robolectric.buildActivity(
                    Class.forName(intent.resolveActivity(paquetes).getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("== " + pantalla.getClass().getSimpleName());
            mostrar(pantalla.getWindow().getDecorView());
            intent = null;
            // Una pantalla que no abre otra de la app en 10 s es la última; los diálogos del
            // sistema, como el del permiso, no son de la app.
            for (int ms = 0; ms < 10000 && intent == null; ms += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
                if (siguiente != null && siguiente.resolveActivity(paquetes) != null) {
                    intent = siguiente;
                }
            }
        }
    }

    private static void mostrar(View vista) {
        if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().length() > 0) {
            System.out.println(((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostrar(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
