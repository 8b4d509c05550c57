/*
 * Shows the activity_recipe layout and adds no behaviour of its own beyond the standard activity
 * setup.
 */
package com.ixnonor.crafts.keto.recipe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sing.songs.learn.singing.R;

public class RecipeActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recipe);
  }
}
