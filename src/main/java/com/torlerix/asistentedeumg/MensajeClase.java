package com.torlerix.asistentedeumg;

// Mensaje del chat: su texto y su tipo (1 = usuario, 2 = asistente virtual).
public class MensajeClase {

    private String mensaje;
    private int tipo;

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
