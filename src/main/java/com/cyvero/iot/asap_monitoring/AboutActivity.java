/*
 * Shows the about screen by inflating its layout once on create; it reads no extras and keeps no
 * state.
 */
package com.cyvero.iot.asap_monitoring;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows what the app is and what it monitors.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
