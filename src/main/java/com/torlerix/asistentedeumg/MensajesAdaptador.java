package com.torlerix.asistentedeumg;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

//La implementación de RecyclerView, es similar al adaptador utilizado en un ListView
public class MensajesAdaptador extends RecyclerView.Adapter<MensajesAdaptador.MensajesViewHolder>{


    private List<MensajeClase> MensajeTexto; //Lista que va a guardar todos los mensajes Enviados y Recividos

    //Ahora se crea el constructor de la clase, para poder recibir los mensajes de las clases que implemente a este adaptador
    public MensajesAdaptador(List<MensajeClase> mensajes){
        // Keeps the caller's list itself, not a copy, so messages the caller adds show up once the
        // adapter is notified.
        MensajeTexto = mensajes;
    }

    @NonNull
    @Override
    public MensajesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int ViewType) {

        // Inflating with the parent but attachToRoot false lets msglist use the parent's layout
        // params while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msglist,parent,false);

        return new MensajesViewHolder(view);
    }

    /**
     * Rows are recycled, so each branch sets the visibility of all four views; otherwise a reused
     * row would keep the previous message's layout.
     */
    @Override
    public void onBindViewHolder(@NonNull MensajesViewHolder holder, int position) {

        // Only types 1 and 2 are handled. Any other value leaves the recycled row showing whatever
        // it last displayed.
        if(MensajeTexto.get(position).getTipo() == 1){ //tipo(1)=usuario
            holder.textoDerecha.setText(MensajeTexto.get(position).getMensaje());
            holder.textoDerecha.setVisibility(View.VISIBLE);//Para que el texto del mensaje se vea por completo
            holder.textoIzquierda.setVisibility(View.GONE);
            // Each row shows only its sender's image: the user's here, the bot's below.
            holder.imagenBot.setVisibility(View.GONE);
            holder.imagenUsuario.setVisibility(View.VISIBLE);
        }else if(MensajeTexto.get(position).getTipo() == 2){ //tipo(2)=asistente virtual
            holder.textoIzquierda.setText(MensajeTexto.get(position).getMensaje());
            holder.textoIzquierda.setVisibility(View.VISIBLE);
            holder.textoDerecha.setVisibility(View.GONE);
            holder.imagenBot.setVisibility(View.VISIBLE);
            holder.imagenUsuario.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {

        // This count sets how many positions are bound. An empty list shows no rows.
        return MensajeTexto.size();
    }

    //CREACIÓN de la clase "ViewHolder" que esta dentro del "MensajesAdaptador" que guadara la referencia
    // (id's) de los elementos del layout (msglist.xml)
    static class MensajesViewHolder extends RecyclerView.ViewHolder {

            //TextView va a definir los mensajes del chat en los cuadros
            TextView textoDerecha;
            TextView textoIzquierda;

            ImageView imagenBot;
            ImageView imagenUsuario;

        //Constructor MensajesViewHolder, para inicializar las variables
        MensajesViewHolder(View view){
            super(view);
            textoDerecha = view.findViewById(R.id.rightText); //cada uno apunta a su TextView
            textoIzquierda = view.findViewById(R.id.leftText);

            imagenBot = view.findViewById(R.id.imagenBot);
            imagenUsuario = view.findViewById(R.id.imagenUsuario);

        }

    }

}
