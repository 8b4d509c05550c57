/*
 * Shows one pack taken from the launching intent, with its title and image in a collapsing toolbar
 * and its items in a vertical list built by PackItemAdapter. onCreate reads the pack and a premium
 * flag into fields, and the start button's click handler reads them later. That button is hidden.
 * Its handler saves the dateClicked preference, vibrates briefly and, for a non-empty premium
 * pack, opens OnBoardingMainActivity. Most steps have their own try block, so a failure is printed
 * and the next step still runs.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PackItemAdapter;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import packs.Pack;
import sing.songs.learn.singing.R;

public class PackListActivity extends AppCompatActivity {
  CollapsingToolbarLayout toolbar;
  SharedPreferences prefs;
  Pack pack;
  RecyclerView exercisesRecycler;
  /**
   * onCreate replaces this with the itemPremium extra, and only the exact text "true" counts as
   * premium in the click handler.
   */
  String premiumFlag = "true";
  ImageView toolbarImage;
  String subtitle = "";
  int clickedDate = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pack_details);
    prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    // The pack must arrive as a Serializable under pack_extra, because the adapter setup at the
    // end of onCreate reads its items outside any try block.
    pack = (Pack) getIntent().getSerializableExtra("pack_extra");
    premiumFlag = getIntent().getStringExtra("itemPremium");

    Button startExerciseButton = findViewById(R.id.startButton);
    toolbar = findViewById(R.id.collapsing_toolbar);
    toolbarImage = findViewById(R.id.collapsing_toolbar_bg);

    try {
      toolbar.setTitle(pack.getTitle());

      // The expanded and collapsed titles use the same face, so the font stays the same as the
      // toolbar collapses.
      Typeface tfHeading = ResourcesCompat.getFont(this, R.font.roboto_regular);
      toolbar.setExpandedTitleTypeface(tfHeading);
      toolbar.setCollapsedTitleTypeface(tfHeading);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // With no image, the default tile is set directly; with an image, Glide shows that same tile
      // until the load finishes.
      if (pack.getImage() != null) {
        Glide.with(this)
            .load(pack.getImage())
            .placeholder(R.drawable.tile_default_diet)
            .into(toolbarImage);
      } else {
        toolbarImage.setImageResource(R.drawable.tile_default_diet);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    startExerciseButton.setVisibility(View.GONE);

    startExerciseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          prefs.edit().putInt("dateClicked", clickedDate).apply();
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
          // VibrationEffect exists from API 26 (O) on, and older devices use the millisecond
          // overload; both give a 35 ms pulse.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (vibrator != null) {
              vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            }
          } else {
            if (vibrator != null) {
              vibrator.vibrate(35);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          // Navigation needs both a non-empty item list and the premium flag; otherwise a click
          // only saves the preference and vibrates.
          if (pack.getItems().size() > 0) {
            if (premiumFlag.equals("true")) {
              try {
                Intent intent = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                intent.putExtra("fromCardView", "fromCardView");
                startActivity(intent);

              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });

    exercisesRecycler = findViewById(R.id.exercisesRecyclerView);
    exercisesRecycler.setItemViewCacheSize(20);
    exercisesRecycler.setDrawingCacheEnabled(true);
    exercisesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    exercisesRecycler.setLayoutManager(layoutManager);

    PackItemAdapter adapter = new PackItemAdapter(this, pack.getItems());
    exercisesRecycler.setAdapter(adapter);
  }
}
