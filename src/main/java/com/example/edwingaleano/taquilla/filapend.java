/*
 * Shows the activity_filapend layout, with no data loading, listeners or other setup beyond the
 * base onCreate.
 */
package com.example.edwingaleano.taquilla;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class filapend extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filapend);
    }


}
