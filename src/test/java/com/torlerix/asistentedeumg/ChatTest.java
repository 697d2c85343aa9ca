/*
 * Robolectric tests of the chat in MainActivity, run against the local HTTP agent and a JSON file
 * written by FirebaseDatabase. Before each test a new agent on its own port and a file in a fresh
 * temporary folder are handed to the app through the system properties servicio.url and
 * basedatos.archivo, and only then is the activity built. Typed questions go through
 * IniciarApp.preguntar and spoken ones through decir, which feeds a recognition result to the
 * shadow SpeechRecognizer. Both wait for new rows, which IniciarApp.filas reads back, and saved
 * pairs are checked by reading the file with Gson.
 */
package com.torlerix.asistentedeumg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import android.widget.EditText;

import agente.AgenteLocal;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A new temporary folder per test, deleted afterwards, so entries saved by one test never show
     * up in another test's file.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private AgenteLocal agente;
    private File archivo;
    private MainActivity principal;

    @Before
    public void iniciar() throws IOException {
        agente = new AgenteLocal();
        // FirebaseDatabase reads basedatos.archivo again on every save, so pointing it at a file
        // that does not exist yet lets each test start with no saved entries.
        System.setProperty("servicio.url", agente.getUrl());
        archivo = new File(carpeta.getRoot(), "basedatos.json");
        System.setProperty("basedatos.archivo", archivo.getPath());
        principal = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void detener() {
        // Frees the agent's port between tests.
        agente.detener();
    }

    // Lee del archivo del stand-in las entradas guardadas bajo PreguntasYRespuestas.
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> guardadas(File archivo) throws IOException {
        // Gson parses the whole file into nested maps, so the cast is unchecked and the result is
        // null if nothing was saved under PreguntasYRespuestas; the keys are not known in advance,
        // so tests reach entries through values().
        try (FileReader lector = new FileReader(archivo)) {
            return (Map<String, Map<String, String>>) new Gson().fromJson(lector, Map.class).get("PreguntasYRespuestas");
        }
    }

    @Test
    public void laPreguntaEscritaMuestraLaRespuestaYLimpiaElCampo() throws Exception {
        IniciarApp.preguntar(principal, "hola");
        assertEquals(Arrays.asList("Usuario: hola",
                "Asistente: ¡Hola! Soy el asistente virtual de la UMG, ¿en qué te puedo ayudar?"), IniciarApp.filas(principal));
        // Sending also empties the input field.
        assertEquals("", ((EditText) principal.findViewById(R.id.entrada_texto)).getText().toString());
    }

    @Test
    public void elFlujoDeAgregarGuardaLaPreguntaYSuRespuesta() throws Exception {
        IniciarApp.preguntar(principal, "quiero agregar una pregunta");
        IniciarApp.preguntar(principal, "¿Cuándo es el examen?");
        IniciarApp.preguntar(principal, "En enero.");
        List<String> filas = IniciarApp.filas(principal);
        // Trace of the 8 rows: "agregar" gives the user row and one reply (rows 0–1); the question
        // gives its row, the request for an answer and an echo of the question (2–4); the answer
        // gives its row, the thanks and an echo (5–7), so rows 4 and 7 are the echoes.
        assertEquals(8, filas.size());
        assertEquals("Asistente: ¿Cuándo es el examen?", filas.get(4));
        assertEquals("Asistente: En enero.", filas.get(7));
        Map<String, Map<String, String>> guardadas = guardadas(archivo);
        // The three exchanges leave a single entry holding both the question and the answer.
        assertEquals(1, guardadas.size());
        Map<String, String> entrada = guardadas.values().iterator().next();
        assertEquals("¿Cuándo es el examen?", entrada.get("TipodePregunta"));
        assertEquals("En enero.", entrada.get("TipodeRespuesta"));
    }

    @Test
    public void sinAgenteSeMuestraLaPreguntaYUnAviso() throws Exception {
        // With the server stopped the request fails, and the user row is followed by the
        // error_servicio text.
        agente.detener();
        IniciarApp.preguntar(principal, "hola");
        assertEquals(Arrays.asList("Usuario: hola",
                "Asistente: " + principal.getString(R.string.error_servicio)), IniciarApp.filas(principal));
    }

    // Con el campo vacío, el botón escucha; el micrófono reconoce la frase.
    private void decir(String frase) throws InterruptedException {
        // RECORD_AUDIO is granted before the click so the app can start listening; these tests
        // never type into the field, so it is empty here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        principal.findViewById(R.id.boton_enviar).performClick();
        // Runs the work the click posted on the main looper, so a recognizer exists before results
        // are triggered on it.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle resultados = new Bundle();
        resultados.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(frase)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(resultados);
        // Waits, for about 3 s at most, for two new rows: the spoken phrase and the first reply.
        IniciarApp.esperarFilas(principal, principal.adaptador.getItemCount() + 2);
    }

    private ShadowTextToSpeech voz() {
        // Read through the activity's field on each call, so after the TextToSpeech is replaced
        // the shadow belongs to the current instance.
        return shadowOf(principal.variableLeer);
    }

    @Test
    public void laPreguntaDichaMuestraLaRespuestaYLaLeeEnVozAlta() throws Exception {
        decir("hola");
        String respuesta = "¡Hola! Soy el asistente virtual de la UMG, ¿en qué te puedo ayudar?";
        assertEquals(Arrays.asList("Usuario: hola", "Asistente: " + respuesta), IniciarApp.filas(principal));
        assertEquals(respuesta, voz().getLastSpokenText());
    }

    @Test
    public void elFlujoDeAgregarPorVozGuardaLaPreguntaYSuRespuesta() throws Exception {
        decir("quiero agregar una pregunta");
        decir("dónde pago la inscripción");
        decir("en el banco");
        assertEquals(8, IniciarApp.filas(principal).size());
        Map<String, String> entrada = guardadas(archivo).values().iterator().next();
        assertEquals("dónde pago la inscripción", entrada.get("TipodePregunta"));
        assertEquals("en el banco", entrada.get("TipodeRespuesta"));
    }

    @Test
    public void silenciarApagaLaVozYActivarLaDevuelve() {
        // Silenciar shuts the engine down; after Activar a fresh shadow shows a variableLeer that
        // is not shut down.
        shadowOf(principal).clickMenuItem(R.id.itemSilenciar);
        assertTrue(voz().isShutdown());
        shadowOf(principal).clickMenuItem(R.id.itemActivar);
        assertFalse(voz().isShutdown());
        // The test calls the stored init listener with SUCCESS itself, after which the app says
        // "Estoy de vuelta".
        voz().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Estoy de vuelta", voz().getLastSpokenText());
    }
}
