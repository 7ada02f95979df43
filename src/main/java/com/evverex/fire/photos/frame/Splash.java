/*
 * Shows the splash layout full-screen while a background thread waits about two seconds, then
 * finishes the splash and opens MainActivity. If the splash is destroyed first, onDestroy clears
 * _active and nothing is launched.
 */
package com.evverex.fire.photos.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class Splash extends Activity {
    /**
     * Read by the splash thread once its wait ends; onDestroy sets it to false to stop the launch.
     */
    protected boolean _active = true;
    protected int _splashTime = 1500;
    final Splash splashScreen = this;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        // Start timer and launch main activity
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Twenty sleeps of 100 ms give the 2000 ms wait; an interrupt ends the wait
                    // early.
                    while (waited < 2000) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {

                } finally {
                    // In finally, so MainActivity opens after any wait unless the splash closed.
                    if (_active) {
                        splashScreen.finish();
                        Intent intent = new Intent(splashScreen, MainActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };
        splashThread.start();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Tells the waiting thread not to open MainActivity.
        _active = false;
        System.gc();
    }
}
