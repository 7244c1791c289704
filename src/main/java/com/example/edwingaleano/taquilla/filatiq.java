/*
 * Shows the activity_filatiq layout; frmeliminatiq also inflates that layout as a TableRow for
 * each ticket it lists.
 */
package com.example.edwingaleano.taquilla;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class filatiq extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filatiq);
    }


}
