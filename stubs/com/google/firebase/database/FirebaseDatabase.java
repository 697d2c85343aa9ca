// Stand-in: reemplazo local del cliente de Firebase Realtime Database (no se sirve en ningún registro).
// Guarda el árbol como JSON en el archivo que indica la propiedad del sistema "basedatos.archivo".
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase instancia = new FirebaseDatabase();
    private final Gson gson = new Gson();

    public static FirebaseDatabase getInstance() {
        return instancia;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // Lee el árbol del archivo, pone el valor en la ruta y lo vuelve a escribir.
    @SuppressWarnings("unchecked")
    synchronized void guardar(List<String> ruta, Object valor) {
        File archivo = new File(System.getProperty("basedatos.archivo", "basedatos.json"));
        try {
            Map<String, Object> raiz = archivo.exists() ? gson.<Map<String, Object>>fromJson(
                    new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {}.getType()) : null;
            if (raiz == null) {
                raiz = new LinkedHashMap<>();
            }
            Map<String, Object> nodo = raiz;
            for (String clave : ruta.subList(0, ruta.size() - 1)) {
                Object hijo = nodo.get(clave);
                if (!(hijo instanceof Map)) {
                    hijo = new LinkedHashMap<String, Object>();
                    nodo.put(clave, hijo);
                }
                nodo = (Map<String, Object>) hijo;
            }
            nodo.put(ruta.get(ruta.size() - 1), gson.fromJson(gson.toJson(valor), Object.class));
            Files.write(archivo.toPath(), gson.toJson(raiz).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
