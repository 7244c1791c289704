/*
 * Asks for an internal number and opens imprimirplanilla with it. The number is passed through the
 * static field mGlobales.sNumInterno rather than Intent extras, so it must be stored before
 * startActivity.
 */
package com.example.edwingaleano.taquilla;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class parareimprimir extends AppCompatActivity {
    Context context=this;
    Button btnGuardar;
    EditText tNumInterno;
    mSincronizar msincro=new mSincronizar();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parareimprimir);
        btnGuardar = (Button) findViewById(R.id.bRegistrar);
        tNumInterno = (EditText) findViewById(R.id.tNumInterno);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored exactly as typed, including empty text; no check is made here.
                mGlobales.sNumInterno=tNumInterno.getText().toString();
                Intent intent = new Intent(getApplicationContext(), imprimirplanilla.class);
                startActivity(intent);
            }
        });
    }
}
