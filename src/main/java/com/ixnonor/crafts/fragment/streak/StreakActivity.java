package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sing.songs.learn.singing.R;
import streak.StreakFragment;

/**
 * Hosts a StreakFragment in fragment_container_streak.
 */
public final class StreakActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_streak);
    // A new StreakFragment is shown on the first onCreate; after recreation the restored one stays.
    StreakFragment streakFragment = new StreakFragment();
    if (savedInstanceState == null)
      getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_streak, streakFragment).commit();
  }
}
