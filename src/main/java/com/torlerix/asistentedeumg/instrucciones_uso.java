/*
 * Shows a fixed instructions screen by inflating its layout on creation; it keeps no state and
 * opens no other screen.
 */
package com.torlerix.asistentedeumg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class instrucciones_uso extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instrucciones_uso );
    }
}
