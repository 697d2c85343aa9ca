// Stand-in: agente de Dialogflow (API v1) en un servidor HTTP local; el agente real es un servidor que no
// se puede tener aquí. Responde POST <url>/query con el JSON de Dialogflow v1 calculado de la consulta y
// de la sesión, y guía por sesión el flujo "agregar una pregunta".
package agente;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AgenteLocal {

    static final String PIDE_RESPUESTA = "Muy bien ahora necesito que me digas que tipo de respuesta le puedo agregar a la pregunta que me acabas de proporcionar:\n\nCómo ejemplo podría ser:\n1. Pago al banco.\n2. Examen de ubicación.";
    static final String AGRADECE = "Excelente, muchas gracias por colaborar y que mi base de información sea ampliada con el paso del tiempo. Ahora si quieres obtener más información pregúntame o solo di hasta luego.";

    private final Gson gson = new Gson();
    // Lo que espera cada sesión del flujo de agregar: "pregunta" o "respuesta".
    private final Map<String, String> esperando = new ConcurrentHashMap<>();
    private final HttpServer servidor;

    public AgenteLocal() throws IOException {
        // Listens only on the loopback address at a port the system picks, so each instance has
        // its own URL, while Dialogflow v1 is reached at one fixed public HTTPS host.
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/v1/query", this::atender);
        servidor.start();
    }

    // URL del servicio que se da a AIConfiguration.setServiceUrl.
    public String getUrl() {
        return "http://" + servidor.getAddress().getHostString() + ":" + servidor.getAddress().getPort() + "/v1/";
    }

    public void detener() {
        servidor.stop(0);
    }

    /**
     * Replies come from fixed keyword checks in a set order, not from intents matched by the
     * service.
     */
    List<String> responder(String sesion, String consulta) {
        String paso = esperando.remove(sesion);
        if ("pregunta".equals(paso)) {
            esperando.put(sesion, "respuesta");
            return Arrays.asList(PIDE_RESPUESTA, consulta);
        }
        if ("respuesta".equals(paso)) {
            return Arrays.asList(AGRADECE, consulta);
        }
        String texto = consulta.toLowerCase();
        if (texto.contains("agregar")) {
            esperando.put(sesion, "pregunta");
            return Collections.singletonList("¿Qué pregunta quieres agregar?");
        }
        if (texto.contains("hola") || texto.contains("buenos") || texto.contains("buenas")) {
            return Collections.singletonList("¡Hola! Soy el asistente virtual de la UMG, ¿en qué te puedo ayudar?");
        }
        return Collections.singletonList("Aún no sé responder \"" + consulta
                + "\". Si quieres enseñármelo, dime: quiero agregar una pregunta.");
    }

    /**
     * Request headers are ignored, so a query without the client access token that Dialogflow v1
     * requires in the Authorization header is still answered, and the reply's lang is always es
     * whatever the request asked for.
     */
    private void atender(HttpExchange intercambio) throws IOException {
        JsonObject pedido = gson.fromJson(new InputStreamReader(intercambio.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonElement query = pedido.get("query");
        String consulta = query.isJsonArray() ? query.getAsJsonArray().get(0).getAsString() : query.getAsString();
        String sesion = pedido.get("sessionId").getAsString();

        List<Map<String, Object>> mensajes = new ArrayList<>();
        for (String texto : responder(sesion, consulta)) {
            Map<String, Object> mensaje = new LinkedHashMap<>();
            mensaje.put("type", 0);
            mensaje.put("speech", texto);
            mensajes.add(mensaje);
        }
        Map<String, Object> fulfillment = new LinkedHashMap<>();
        fulfillment.put("speech", mensajes.get(0).get("speech"));
        fulfillment.put("messages", mensajes);
        Map<String, Object> resultado = new LinkedHashMap<>();
        resultado.put("resolvedQuery", consulta);
        resultado.put("fulfillment", fulfillment);
        Map<String, Object> estado = new LinkedHashMap<>();
        estado.put("code", 200);
        estado.put("errorType", "success");
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> respuesta = new LinkedHashMap<>();
        respuesta.put("id", UUID.randomUUID().toString());
        respuesta.put("timestamp", formato.format(new Date()));
        respuesta.put("lang", "es");
        respuesta.put("result", resultado);
        respuesta.put("status", estado);
        respuesta.put("sessionId", sesion);

        byte[] cuerpo = gson.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
