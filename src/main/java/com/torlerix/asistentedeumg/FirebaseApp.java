/*
 * Application subclass whose onCreate only defers to the base class.
 */
package com.torlerix.asistentedeumg;

import android.app.Application;

public class FirebaseApp extends Application {

    @Override
    public void onCreate(){
        super.onCreate();
    }
}
