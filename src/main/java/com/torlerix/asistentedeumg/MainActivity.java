/*
 * Chat screen for an assistant backed by the api.ai client library. Typed text goes to the agent
 * through AIDataService on a background AsyncTask, and an empty send starts voice recognition
 * through AIService, whose replies arrive in onResult. Both paths append the user's question (tipo
 * 1) and the agent's replies (tipo 2) to lista_mensajes, which the RecyclerView adapter shows. The
 * voice path also reads the first reply aloud with TextToSpeech. When the agent's first reply
 * matches one of two fixed prompts, the second reply is stored in datos_ayuda, and the second
 * prompt pushes the map to Firebase Realtime Database under "PreguntasYRespuestas".
 */
package com.torlerix.asistentedeumg;

import ai.api.AIDataService;
import ai.api.AIListener;
import ai.api.AIServiceException;
import ai.api.android.AIConfiguration;
import ai.api.android.AIService;
import ai.api.model.AIError;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.ResponseMessage.ResponseSpeech;
import ai.api.model.Result;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity  implements  AIListener, TextToSpeech.OnInitListener {

    // Variables globales.
    Context context;
    String tokenAcceso = "YOUR_DIALOGFLOW_CLIENT_ACCESS_TOKEN";
    // URL del servicio del agente (termina en '/'); la propiedad del sistema "servicio.url" la cambia.
    String urlServicio = System.getProperty("servicio.url", "https://api.api.ai/v1/");
    RecyclerView panel_mensajes;
    EditText entrada_texto;
    RelativeLayout boton_enviar;
    RelativeLayout cajaTextoBoton;
    int lineasDeTexto = 0;
    /**
     * Request code sent with the RECORD_AUDIO request in solicitarPermiso; the unconditional
     * request in onCreate uses 1 instead.
     */
    int request = 200;
    /**
     * True while the button shows the microphone icon, so onTextChanged animates to the send icon
     * only on the first non-blank change, not on every keystroke.
     */
    Boolean flagFab = true;

    private DatabaseReference mDatabase;
    private FirebaseDatabase firebaseDatabase;


    /**
     * Backing list shared with adaptador; it is only appended to, by crearMensajePregunta and
     * crearMensajeRespuesta.
     */
    private List<MensajeClase> lista_mensajes = new ArrayList<>();
    MensajesAdaptador adaptador;
     /**
      * Speech engine; itemActivar replaces it, while itemSilenciar and onDestroy shut it down.
      */
     TextToSpeech variableLeer = null;

     /**
      * Accumulates across conversation turns and nothing here removes entries, so each push sends
      * whatever both keys last held.
      */
     Map<String, Object> datos_ayuda = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Inicializando database
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Asks for the microphone permission only on API levels above 21.
        validar();


        //Leer
         variableLeer = new TextToSpeech(this, this);


        // Obteniendo el símbolo de la aplicación.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.icono2_foreground);

        //Configuración de apiai
        final AIConfiguration configuracion = new AIConfiguration(tokenAcceso,
                AIConfiguration.SupportedLanguages.Spanish,
                AIConfiguration.RecognitionEngine.System);
        configuracion.setServiceUrl(urlServicio);

       // Voice path: the listener receives results in onResult and failures in onError.
       final  AIService servicioAI = AIService.getService(this, configuracion);
          servicioAI.setListener(this);

        // Text path: request() blocks on the network, which is why the send button runs it in an
        // AsyncTask.
        final AIDataService aiDataService = new AIDataService(configuracion);

        // Runs on every API level, regardless of the check done in validar.
        ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.RECORD_AUDIO},1);


        context = this;

        panel_mensajes = findViewById(R.id.panel_mensajes);
        entrada_texto = findViewById(R.id.entrada_texto);
        boton_enviar = findViewById(R.id.boton_enviar);
        cajaTextoBoton = findViewById(R.id.cajaTextoBoton);

        panel_mensajes.removeAllViews();
        panel_mensajes.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Newest messages sit at the bottom, as in a chat.
        linearLayoutManager.setStackFromEnd(true);
        panel_mensajes.setLayoutManager(linearLayoutManager);
        adaptador = new MensajesAdaptador(lista_mensajes);
        panel_mensajes.setAdapter(adaptador);

        // evento que detecta cuando el campo de texto cambia de valores.
        entrada_texto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ImageView iconoFloat = findViewById(R.id.fab_img);
                Bitmap enviar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_send_white_24dp);
                Bitmap micro = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mic_white_24dp);

                // Typing "h" into an empty field swaps to the send icon and clears the flag, and
                // "ho" then does nothing. Deleting everything swaps back to the mic and sets the
                // flag again. The blank branch ignores the flag, so typing only spaces re-runs the
                // mic animation.
                if (s.toString().trim().length() != 0 && flagFab) {
                    ImageViewAnimatedChange(MainActivity.this, iconoFloat, enviar);
                    flagFab = false;
                } else if (s.toString().trim().length() == 0) {
                    ImageViewAnimatedChange(MainActivity.this, iconoFloat, micro);
                    flagFab = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // One button serves both purposes: it sends non-blank text, and blank input starts
        // listening.
        boton_enviar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String enviarMensaje = entrada_texto.getText().toString().trim();

                // Compared after trim, so input made only of spaces counts as empty and starts
                // voice recognition.
                if (!enviarMensaje.equals(""))
                {

                    crearMensajePregunta(enviarMensaje); // crear mensaje del usuario

                    // apiai texto a texto; cada envío lleva su propia solicitud, así un envío
                    // rápido no cambia la pregunta que el anterior aún no ha mandado.
                    final AIRequest aiRequest = new AIRequest(enviarMensaje);
                    // doInBackground runs off the main thread; onPostExecute runs on the main
                    // thread, where touching the list and adapter is allowed.
                    new AsyncTask<AIRequest, Void, AIResponse>()
                    {
                        @SuppressLint("WrongThread")
                        @Override
                        protected AIResponse doInBackground(AIRequest... aiRequests)
                        {
                            try
                            {

                                return aiDataService.request(aiRequest);
                            } catch (AIServiceException e)
                            {

                            }
                            // An AIServiceException also ends here, so onPostExecute gets null and
                            // shows the error message.
                            return null;
                        }
                        @Override
                        protected void onPostExecute(AIResponse aiResponse)
                        {
                            if (aiResponse != null)
                            {
                                // process aiResponse here
                                Result result = aiResponse.getResult();
                                // obteniendo la respuesta
                                if (result.getFulfillment().getMessages().size() > 1) {

                                    ResponseSpeech respuestaSpeech = (ResponseSpeech) result.getFulfillment().getMessages().get(0);
                                    ResponseSpeech respuestaSpeech2 = (ResponseSpeech) result.getFulfillment().getMessages().get(1);
                                    String respuesta = respuestaSpeech.getSpeech().get(0);
                                    String respuesta2 = respuestaSpeech2.getSpeech().get(0);

                                    crearMensajeRespuesta(respuesta);
                                    crearMensajeRespuesta(respuesta2);

                                    // Exact string match, so the agent's text must agree character
                                    // for character, including line breaks, for the answer to be
                                    // recorded.
                                    if (respuesta.equals("Muy bien ahora necesito que me digas que tipo de respuesta le puedo agregar a la pregunta que me acabas de proporcionar:\n\nCómo ejemplo podría ser:\n1. Pago al banco.\n2. Examen de ubicación."))
                                    {
                                        datos_ayuda.put("TipodePregunta", respuesta2);
                                    }else if (respuesta.equals("Excelente, muchas gracias por colaborar y que mi base de información sea ampliada con el paso del tiempo. Ahora si quieres obtener más información pregúntame o solo di hasta luego.")){
                                        datos_ayuda.put("TipodeRespuesta",respuesta2);
                                        // enviar json cuando termine de hacer las preguntas respectivas.

                                        mDatabase.child("PreguntasYRespuestas").push().setValue(datos_ayuda);
                                    }

                                } else {

                                    // Typed replies are only shown, never spoken; only onResult
                                    // calls hablar.
                                    String aiOutput = result.getFulfillment().getSpeech();
                                    crearMensajeRespuesta(aiOutput);

                                }
                            } else {
                                crearMensajeRespuesta(getString(R.string.error_servicio));
                            }
                        }
                    }.execute(aiRequest);
                }
                else
                {
                    // Recognition runs asynchronously; the recognized question and reply come back
                    // through onResult.
                    servicioAI.startListening();
                }
                // Runs in both branches; clearing the field fires onTextChanged with blank text,
                // which returns the icon to the microphone.
                entrada_texto.setText("");
            }
        });
    } // cierre del onCreate

    @Override
    protected void onDestroy() {
        // Libera el motor de voz; si no, su servicio queda atado a la actividad.
        variableLeer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            case R.id.itemInstrucciones:
                // Opens the instructions screen with request code 0.
                Intent instrucciones = new Intent(this, instrucciones_uso.class);
                startActivityForResult(instrucciones, 0);
                return true;
            case R.id.itemActivar:
                // A fresh engine is needed because silencing shut the previous one down; the old
                // one is released first in case it was still running. It can speak once ready.
                variableLeer.shutdown();
                variableLeer = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        hablar("Estoy de vuelta");
                    }
                });

                return true;
            case R.id.itemSilenciar:

                // Leaves variableLeer shut down until itemActivar builds a new engine.
                variableLeer.shutdown();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setScrollbarChat()
    {
        // Targets the position equal to the item count, one past the last index: with 3 messages
        // it asks for position 3 while the last is 2.
        panel_mensajes.smoothScrollToPosition(adaptador.getItemCount());
    }

    public void validar()
    {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            solicitarPermiso();
        }
    }

    public void solicitarPermiso()
    {
        int permisoaudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        // Asks only when the permission is not yet granted.
        if(permisoaudio != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.RECORD_AUDIO
            }, request);
        }
    }

    // Metodo para pregunta.
    public void crearMensajePregunta(String mensaje)
    {
        // Tipo 1 marks a user message for the adapter; crearMensajeRespuesta uses 2.
        MensajeClase mensajeUsuario = new MensajeClase();
        mensajeUsuario.setMensaje(mensaje);
        mensajeUsuario.setTipo(1);
        lista_mensajes.add(mensajeUsuario);
        // Rebinds every row, not just the new one, then scrolls down to it.
        adaptador.notifyDataSetChanged();
        setScrollbarChat();
    }

    // Metodo para respuesta.
    public void crearMensajeRespuesta(String mensaje)
    {
        MensajeClase mensajeAsistente = new MensajeClase();
        mensajeAsistente.setMensaje(mensaje);
        mensajeAsistente.setTipo(2);
        lista_mensajes.add(mensajeAsistente);
        adaptador.notifyDataSetChanged();
        setScrollbarChat();
    }


    // Metodo para animación.
    public void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        // Zoom out, swap the bitmap when that ends, then zoom back in, so the new image appears
        // while the view is at its smallest.
        final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.zoom_out);
        final Animation anim_in  = AnimationUtils.loadAnimation(c, R.anim.zoom_in);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                v.setImageBitmap(new_image);
                // The zoom-in listener does nothing; the chain ends there.
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResult(AIResponse response)
    {
        // Reached after voice recognition; the question shown is the text the service resolved,
        // since nothing was typed.
        Result result = response.getResult();

        //obteniendo la pregunta
        String pregunta = result.getResolvedQuery();
        // obteniendo la respuesta
        if(result.getFulfillment().getMessages().size() > 1) {
            // Unlike the typed path, the question is added only now, once the service has resolved
            // it.
            crearMensajePregunta(pregunta);

            ResponseSpeech respuestaSpeech = (ResponseSpeech) result.getFulfillment().getMessages().get(0);
            ResponseSpeech respuestaSpeech2 = (ResponseSpeech) result.getFulfillment().getMessages().get(1);
            String respuesta = respuestaSpeech.getSpeech().get(0);
            String respuesta2 = respuestaSpeech2.getSpeech().get(0);
            crearMensajeRespuesta(respuesta);
            crearMensajeRespuesta(respuesta2);
            // Only the first reply is spoken, though both are shown.
            hablar(respuesta);
            // Same two exact prompts as the typed path, so either way of answering fills the same
            // map.
            if (respuesta.equals("Muy bien ahora necesito que me digas que tipo de respuesta le puedo agregar a la pregunta que me acabas de proporcionar:\n\nCómo ejemplo podría ser:\n1. Pago al banco.\n2. Examen de ubicación."))
            {
                datos_ayuda.put("TipodePregunta",respuesta2);

            }else if (respuesta.equals("Excelente, muchas gracias por colaborar y que mi base de información sea ampliada con el paso del tiempo. Ahora si quieres obtener más información pregúntame o solo di hasta luego.")){
                datos_ayuda.put("TipodeRespuesta",respuesta2);
                // enviar json cuando termine de hacer las preguntas respectivas.
                mDatabase.child("PreguntasYRespuestas").push().setValue(datos_ayuda);
            }
        }else{
        crearMensajePregunta(pregunta);
        String respuesta = result.getFulfillment().getSpeech();
        crearMensajeRespuesta(respuesta);
        hablar(respuesta);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public  void hablar(String oracion){
        // QUEUE_FLUSH drops anything still being spoken, so a new reply interrupts the previous
        // one; this four-argument speak needs API 21, hence the annotation.
        variableLeer.speak(oracion,TextToSpeech.QUEUE_FLUSH,null,null);
    }

    @Override
    public void onListeningStarted() {

    }

    @Override
    public void onListeningCanceled() {

    }

    @Override
    public void onListeningFinished() {

    }

    @Override
    public void onAudioLevel(float level) {

    }

    @Override
    public void onInit(int status) {

    }

    @Override
    public void onError(AIError error) {
        // Shows the same error text as a typed request that returns no response.
        crearMensajeRespuesta(getString(R.string.error_servicio));

    }
}
