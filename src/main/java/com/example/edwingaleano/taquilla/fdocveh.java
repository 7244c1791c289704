/*
 * Activity that shows layout activity_fdocveh, with no other behavior beyond the superclass
 * onCreate.
 */
package com.example.edwingaleano.taquilla;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class fdocveh extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdocveh);

    }
}
