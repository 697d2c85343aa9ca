package com.torlerix.asistentedeumg;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import agente.AgenteLocal;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    AgenteLocal agente;
    File archivo;
    MainActivity principal;

    @Before
    public void iniciar() throws IOException {
        agente = new AgenteLocal();
        System.setProperty("servicio.url", agente.getUrl());
        archivo = new File(carpeta.getRoot(), "basedatos.json");
        System.setProperty("basedatos.archivo", archivo.getPath());
        principal = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void detener() {
        agente.detener();
    }

    // Lee del archivo del stand-in las entradas guardadas bajo PreguntasYRespuestas.
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, String>> guardadas(File archivo) throws IOException {
        try (FileReader lector = new FileReader(archivo)) {
            return (Map<String, Map<String, String>>) new Gson().fromJson(lector, Map.class).get("PreguntasYRespuestas");
        }
    }

    @Test
    public void laPreguntaEscritaMuestraLaRespuestaYLimpiaElCampo() throws Exception {
        IniciarApp.preguntar(principal, "hola");
        assertEquals(Arrays.asList("Usuario: hola",
                "Asistente: ¡Hola! Soy el asistente virtual de la UMG, ¿en qué te puedo ayudar?"), IniciarApp.filas(principal));
        assertEquals("", ((EditText) principal.findViewById(R.id.entrada_texto)).getText().toString());
    }

    @Test
    public void elFlujoDeAgregarGuardaLaPreguntaYSuRespuesta() throws Exception {
        IniciarApp.preguntar(principal, "quiero agregar una pregunta");
        IniciarApp.preguntar(principal, "¿Cuándo es el examen?");
        IniciarApp.preguntar(principal, "En enero.");
        List<String> filas = IniciarApp.filas(principal);
        assertEquals(8, filas.size());
        assertEquals("Asistente: ¿Cuándo es el examen?", filas.get(4));
        assertEquals("Asistente: En enero.", filas.get(7));
        Map<String, Map<String, String>> guardadas = guardadas(archivo);
        assertEquals(1, guardadas.size());
        Map<String, String> entrada = guardadas.values().iterator().next();
        assertEquals("¿Cuándo es el examen?", entrada.get("TipodePregunta"));
        assertEquals("En enero.", entrada.get("TipodeRespuesta"));
    }

    @Test
    public void sinAgenteSoloSeMuestraLaPregunta() throws Exception {
        agente.detener();
        IniciarApp.preguntar(principal, "hola");
        assertEquals(Arrays.asList("Usuario: hola"), IniciarApp.filas(principal));
    }
}
