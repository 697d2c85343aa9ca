/*
 * Robolectric tests of the screens around the chat: the two welcome screens that open the next one
 * on a timer, the action bar and menu of MainActivity with its microphone request, the send button
 * icon that follows the text field, and how user and assistant rows differ. Each test builds its
 * own activity and advances the main looper by hand to reach timers.
 */
package com.torlerix.asistentedeumg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    // La pantalla sigue abierta hasta su plazo; al cumplirse abre la siguiente y termina.
    private void abreAlPlazo(Activity pantalla, long plazo, Class<?> siguiente) {
        // Advances to 100 ms short of the deadline, e.g. 1900 ms for a 2000 ms plazo, where
        // nothing may have started and the screen must still be open; the last 100 ms must then
        // fire the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(plazo - 100));
        assertNull(shadowOf(pantalla).getNextStartedActivity());
        assertFalse(pantalla.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(siguiente.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void lasBienvenidasAbrenLaSiguientePantallaAlPlazo() {
        // bienvenida waits 2000 ms before mensajebienvenida, which waits 7000 ms before the chat.
        abreAlPlazo(Robolectric.buildActivity(bienvenida.class).setup().get(), 2000, mensajebienvenida.class);
        abreAlPlazo(Robolectric.buildActivity(mensajebienvenida.class).setup().get(), 7000, MainActivity.class);
    }

    @Test
    public void principalTieneBarraMenuYPideElMicrofono() {
        MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(principal.getSupportActionBar());
        // An appcompat MenuBuilder lets the menu be filled without showing it; the activity must
        // return true and add three items.
        MenuBuilder menu = new MenuBuilder(principal);
        assertTrue(principal.onCreateOptionsMenu(menu));
        assertEquals(3, menu.size());
        // The permission is asked for as the activity starts, with RECORD_AUDIO first in the
        // request.
        ShadowActivity.PermissionsRequest pedido = shadowOf(principal).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, pedido.requestedPermissions[0]);

        // The instrucciones item opens instrucciones_uso.
        shadowOf(principal).clickMenuItem(R.id.itemInstrucciones);
        Intent instrucciones = shadowOf(principal).getNextStartedActivity();
        assertEquals(instrucciones_uso.class.getName(), instrucciones.getComponent().getClassName());
    }

    private boolean muestra(ImageView imagen, int icono) {
        // Compares the pixels of the shown bitmap with the resource decoded again, since the
        // drawable objects differ; the cast expects the icon to be a bitmap.
        return ((BitmapDrawable) imagen.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(imagen.getResources(), icono));
    }

    @Test
    public void escribirCambiaElIconoDeMicrofonoAEnviar() {
        MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText entrada = principal.findViewById(R.id.entrada_texto);
        ImageView icono = principal.findViewById(R.id.fab_img);
        entrada.setText("hola");
        // One second of looper time lets any update posted after the text change run before the
        // icon is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(muestra(icono, R.drawable.ic_send_white_24dp));
        // Whitespace alone counts as empty, so the icon goes back to the microphone.
        entrada.setText("  ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(muestra(icono, R.drawable.ic_mic_white_24dp));
    }

    @Test
    public void lasFilasDelUsuarioYDelAsistenteSeDistinguen() {
        MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row builders are called directly, without the agent; filas tells the user's rows
        // apart by a visible textoDerecha.
        principal.crearMensajePregunta("¿Qué carreras hay?");
        principal.crearMensajeRespuesta("Hay varias.");
        assertEquals(Arrays.asList("Usuario: ¿Qué carreras hay?", "Asistente: Hay varias."), IniciarApp.filas(principal));
    }
}
