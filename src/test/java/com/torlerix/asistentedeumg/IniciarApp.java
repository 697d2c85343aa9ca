package com.torlerix.asistentedeumg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import agente.AgenteLocal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inicio de la app bajo Robolectric, su anfitrión aquí: levanta el agente local y apunta la app a él,
 * abre la actividad del lanzador como lo haría Android, deja correr los temporizadores hasta MainActivity
 * e imprime lo que muestra cada pantalla; luego envía cada pregunta de -Dpreguntas="a|b|..." e imprime el
 * chat y lo que guardó la base de datos.
 * Se ejecuta con: mvn -q test -Dtest=IniciarApp -Dpreguntas="hola|quiero agregar una pregunta"
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        AgenteLocal agente = new AgenteLocal();
        System.setProperty("servicio.url", agente.getUrl());
        File archivo = new File(System.getProperty("basedatos.archivo", "target/basedatos.json"));
        System.setProperty("basedatos.archivo", archivo.getPath());
        Activity pantalla = null;
        Context contexto = RuntimeEnvironment.getApplication();
        PackageManager paquetes = contexto.getPackageManager();
        Intent intent = paquetes.getLaunchIntentForPackage(contexto.getPackageName());
        while (intent != null) {
            pantalla = Robolectric.buildActivity(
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
        for (String pregunta : System.getProperty("preguntas", "").split("\\|")) {
            if (!pregunta.trim().isEmpty()) {
                preguntar((MainActivity) pantalla, pregunta);
            }
        }
        for (String fila : filas((MainActivity) pantalla)) {
            System.out.println(fila);
        }
        System.out.println("== Base de datos (" + archivo + ")");
        System.out.println(archivo.exists() ? new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8) : "vacía");
        agente.detener();
    }

    // Escribe la pregunta, toca enviar y espera la respuesta del agente (a lo más 3 s).
    static void preguntar(MainActivity principal, String pregunta) throws InterruptedException {
        ((EditText) principal.findViewById(R.id.entrada_texto)).setText(pregunta);
        principal.findViewById(R.id.boton_enviar).performClick();
        esperarFilas(principal, principal.adaptador.getItemCount() + 1);
    }

    static void esperarFilas(MainActivity principal, int filas) throws InterruptedException {
        for (int ms = 0; ms < 3000 && principal.adaptador.getItemCount() < filas; ms += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Cada fila del chat como la dibuja el adaptador de la app.
    static List<String> filas(MainActivity principal) {
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < principal.adaptador.getItemCount(); i++) {
            MensajesAdaptador.MensajesViewHolder fila = principal.adaptador.createViewHolder(principal.panel_mensajes, 0);
            principal.adaptador.bindViewHolder(fila, i);
            filas.add(fila.textoDerecha.getVisibility() == View.VISIBLE
                    ? "Usuario: " + fila.textoDerecha.getText() : "Asistente: " + fila.textoIzquierda.getText());
        }
        return filas;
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
