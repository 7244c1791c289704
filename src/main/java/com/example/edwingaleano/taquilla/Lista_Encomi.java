/*
 * Displays the activity_lista__encomi layout only; Encomiendas_a_Asignar inflates the same layout
 * as the view for each of its list rows.
 */
package com.example.edwingaleano.taquilla;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Lista_Encomi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista__encomi);
    }
}
