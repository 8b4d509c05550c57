/*
 * Hosts the aerobics screen: it sets the activity layout and places a new AerobicsFragment into
 * the layout's fragment_container.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sing.songs.learn.singing.R;

public class AerobicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aerobic);
        // Attach the fragment to the activity
        AerobicsFragment fragment = new AerobicsFragment();
        // Using replace swaps out whatever the container already holds, so a recreated activity
        // installs a fresh fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
