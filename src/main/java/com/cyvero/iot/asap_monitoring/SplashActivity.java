/*
 * Shows a full-screen splash layout for three seconds on a background thread, then opens
 * MainActivity and finishes, so Back from MainActivity does not return here.
 */
package com.cyvero.iot.asap_monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        Thread displaySplash = new Thread(){
            public void run(){
                try {
                    // Sleeping on a separate thread keeps the UI thread free to draw the splash
                    // during the wait.
                    sleep(3000);
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    // Back during the wait has already finished the splash.
                    if (!isFinishing()) startActivity(i);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }finally {
                    // Runs whether or not the sleep was interrupted, so the splash closes in both
                    // cases.
                    finish();
                }
            }
        };
        displaySplash.start();

    }
}
