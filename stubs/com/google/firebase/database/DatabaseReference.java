// Stand-in: referencia a una ruta del reemplazo local de Firebase Realtime Database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DatabaseReference {

    private final FirebaseDatabase baseDatos;
    private final List<String> ruta = new ArrayList<>();

    DatabaseReference(FirebaseDatabase baseDatos, String ruta) {
        this.baseDatos = baseDatos;
        for (String parte : ruta.split("/")) {
            if (!parte.isEmpty()) {
                this.ruta.add(parte);
            }
        }
    }

    public DatabaseReference child(String ruta) {
        return new DatabaseReference(baseDatos, String.join("/", this.ruta) + "/" + ruta);
    }

    // Un hijo nuevo bajo una clave única.
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    public void setValue(Object valor) {
        baseDatos.guardar(ruta, valor);
    }
}
