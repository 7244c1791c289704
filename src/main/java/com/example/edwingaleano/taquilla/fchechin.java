/*
 * Activity whose onCreate only calls the superclass: no content view is set, and the declared
 * fields are never assigned or read within this class.
 */
package com.example.edwingaleano.taquilla;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class fchechin extends AppCompatActivity {

    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private String token = "";
    private String tokenanterior = "";

    EditText tDespacho;
    TextView textView1;

    private SurfaceView cameraView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
