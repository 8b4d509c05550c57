/*
 * Shows the end-of-workout screen for an exercise pack. It records the finished day in shared
 * preferences, shows the stored time and calorie totals, ticks the days reached in the current
 * week, and plays confetti, applause and a delayed closing clip. The finished-day list is a JSON
 * array kept as a string under "finishedData". onCreate first rewrites that list and then reads it
 * back to choose the ticks and the week label. Sharing captures the root layout to a PNG in the
 * app's external cache and sends it through a FileProvider URI, asking for storage permission
 * first on older Android versions. The media players and the speech engine are created in onCreate
 * and released in onDestroy.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sing.songs.learn.singing.R;

public class ExerciseFinishActivity extends AppCompatActivity {

    /**
     * Preferences file named after the package. Here it holds finishedData, dateClicked,
     * metValueSum and totalWorkoutTime, and onCreate is the only method that reads or writes it.
     */
    SharedPreferences prefs;
    RelativeLayout finishLayout;
    /**
     * shareImage hides both cards during capture and then shows them again.
     */
    CardView shareCardView, doneCardView;
    TextToSpeech tts;
    KonfettiView konfettiView;
    /**
     * Parallel to locales: the position of the device language in this array picks the speech
     * locale at the same position, so both arrays must keep the same length and order.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    /**
     * Holds one of three randomly chosen closing clips. onDestroy sets it to null so the delayed
     * start skips it.
     */
    MediaPlayer player = null;
    MediaPlayer applause = null;
    /**
     * Pack name from the launching intent. It is null when the extra is absent, and the title text
     * is then left as the layout set it.
     */
    String packName = "";

    /**
     * Draws the view into a new ARGB bitmap of its current size: the background first, or plain
     * white when there is none, then the view on top. The view must already be laid out, because a
     * zero width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();

        if (drawable != null)
            drawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        view.draw(canvas);
        return bitmap;
    }

    /**
     * Captures the finish layout, writes it to a PNG and opens a share chooser with the image and
     * a text naming the app and package. Failures are logged and swallowed. The buttons are shown
     * again in a separate step, so they return even when capture or writing fails.
     */
    public void shareImage() {
        // Hide the buttons so they don't appear in the captured image
        try {
            doneCardView.setVisibility(View.INVISIBLE);
            shareCardView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Drawn straight after the visibility change, so the invisible buttons are not drawn
            // into the bitmap and no new layout pass is needed.
            Bitmap b = captureView(finishLayout);
            File file = new File(getExternalCacheDir(), "my_images/");
            file.mkdirs();

            // The file name is fixed, so every share overwrites the previous image.
            file = new File(file, "Image_123.png");
            FileOutputStream ostream = new FileOutputStream(file);
            try {
                if (b != null)
                    b.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.flush();
                ostream.close();
                // With setReadable(true, false), all users can read the file, not just its owner.
                file.setReadable(true, false);
                Log.d("shareimage", "bitmap set");
            } catch (Exception e) {
                Log.d("shareimage", "bitmap error " + e.getMessage());
                e.printStackTrace();

            }
            try {
                // The text is the take-a-look string, the app name and the link prefix, followed
                // by the package name.
                String txt = getResources().getString(R.string.take_a_look_at) + " ";
                txt += getResources().getString(R.string.app_name);
                txt += " " + getResources().getString(R.string.link_start);
                txt += getPackageName();

                // The authority must match a FileProvider declared for this app. Otherwise
                // getUriForFile throws IllegalArgumentException, which the inner catch does not
                // handle, so it reaches the outer one.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
                // Lets the receiving app read the content URI without holding a storage permission
                // itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs once the chooser has been launched. The image is already written, so showing
            // the buttons again does not change it.
            doneCardView.setVisibility(View.VISIBLE);
            shareCardView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Colours the status bar and asks for dark icons on it. A failure here only skips the
            // styling.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        packName = getIntent().getStringExtra("pack_name");
        TextView packNameView = (TextView) findViewById(R.id.textViewPack);
        if (packName != null)
            packNameView.setText(packName);

        // Record the finished day for this pack, dropping an older entry for it
        try {
            // Each entry has the form {finishCatName, finishDay}. An empty string means nothing
            // has been recorded yet.
            String allFinishedData = prefs.getString("finishedData", "");
            JSONObject newData = new JSONObject();
            JSONArray finishedJSON;
            if (!allFinishedData.equals(""))
                finishedJSON = new JSONArray(allFinishedData);
            else
                finishedJSON = new JSONArray();

            // Only the first entry whose name contains the pack name is examined. It is removed
            // when its day is below dateClicked, and the loop stops either way.
            for (int i = 0; i < finishedJSON.length(); i++) {
                // With a null packName, contains throws as soon as any entry has a name, and the
                // catch below leaves the stored list as it was.
                if (finishedJSON.getJSONObject(i).has("finishCatName") && finishedJSON.getJSONObject(i).getString("finishCatName").contains(packName)) {
                    if (finishedJSON.getJSONObject(i).getInt("finishDay") < prefs.getInt("dateClicked", 555))
                        finishedJSON.remove(i);
                    break;
                }
            }

            // The new entry is appended whatever the loop did, with dateClicked as its day, or 0
            // when that key is unset.
            newData.put("finishCatName", packName);
            newData.put("finishDay", prefs.getInt("dateClicked", 0));
            // Putting at index length() appends to the end of the array.
            finishedJSON.put(finishedJSON.length(), newData);

            prefs.edit().putString("finishedData", finishedJSON.toString()).apply();
        } catch (Exception e) {
            Log.d("finishedData", "error: " + e.getMessage());
            e.printStackTrace();
        }

        Log.d("dataMetVa", "total met value: " + prefs.getFloat("metValueSum", 0) + " , total workout time: " + prefs.getLong("totalWorkoutTime", 0));

        TextView caloriesBurnedText = (TextView) findViewById(R.id.caloriesBurned);
        TextView minutesTotal = (TextView) findViewById(R.id.minTotal);
        TextView totalWorkoutTime = (TextView) findViewById(R.id.totalWorkoutTime);
        finishLayout = (RelativeLayout) findViewById(R.id.finishLayout);

        doneCardView = (CardView) findViewById(R.id.doneCardView);
        shareCardView = (CardView) findViewById(R.id.shareCardView);

        LinearLayout totalCalorieLayout = (LinearLayout) findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout = (LinearLayout) findViewById(R.id.totalTimeLayout);


        // The calorie and time totals are shown only when the device language is English.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }

        doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to MainActivity with fromNotification set. CLEAR_TOP with SINGLE_TOP
                // reuses a running instance and closes the screens above it, rather than stacking
                // a new one.
                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before Android 10, without the storage permission, this tap only requests it, using
                // request code 12; the answer shares. Later versions share from the app's cache at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                } else {
                    shareImage();
                }
            }
        });

        try {
            // Under 60 seconds the total is shown in seconds. From 60 up it is shown in whole
            // minutes with the remainder dropped, so 125 seconds shows 2 with the Min label.
            if (prefs.getLong("totalWorkoutTime", 0) < 60) {
                totalWorkoutTime.setText("" + prefs.getLong("totalWorkoutTime", 0));
                minutesTotal.setText("Sec " + getResources().getString(R.string.total));
            } else {
                long totalSeconds = prefs.getLong("totalWorkoutTime", 0);
                long minutes = totalSeconds / 60;
                long seconds = totalSeconds % 60;
                totalWorkoutTime.setText("" + minutes);
                minutesTotal.setText("Min " + getResources().getString(R.string.total));
            }
            // Math.round on a float returns an int, rounding halves up: 12.5 shows 13 and 12.4
            // shows 12.
            caloriesBurnedText.setText("" + Math.round(prefs.getFloat("metValueSum", 0)));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView = (KonfettiView) findViewById(R.id.viewKonfetti);

        // onInit runs once the engine is ready. The language is set before the status is checked.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // A device language found in languageCodes selects the locale at the same index.
                // For example "de" is index 1 and gives Locale.GERMAN. Any other language falls
                // back to Locale.UK.
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    tts.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    tts.setLanguage(Locale.UK);
                }
                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);

                if (status == TextToSpeech.SUCCESS) {
                    // The three listener methods are empty, so utterance events cause no action.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {

                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                    });
                }
            }
        });

        // Tick off the finished days of the current week for this pack
        try {
            TextView dayOneText = (TextView) findViewById(R.id.dayOneText);
            TextView dayTwoText = (TextView) findViewById(R.id.dayTwoText);
            TextView dayThreeText = (TextView) findViewById(R.id.dayThreeText);
            TextView dayFourText = (TextView) findViewById(R.id.dayFourText);
            TextView dayFiveText = (TextView) findViewById(R.id.dayFiveText);
            TextView daySixText = (TextView) findViewById(R.id.daySixText);
            TextView daySevenText = (TextView) findViewById(R.id.daySevenText);

            ImageView dayOneImage = (ImageView) findViewById(R.id.dayOneTick);
            ImageView dayTwoImage = (ImageView) findViewById(R.id.dayTwoTick);
            ImageView dayThreeImage = (ImageView) findViewById(R.id.dayThreeTick);
            ImageView dayFourImage = (ImageView) findViewById(R.id.dayFourTick);
            ImageView dayFiveImage = (ImageView) findViewById(R.id.dayFiveTick);
            ImageView daySixImage = (ImageView) findViewById(R.id.daySixTick);
            ImageView daySevenImage = (ImageView) findViewById(R.id.daySevenTick);

            // Reads back the list written by the record step above.
            String allFinishedData = prefs.getString("finishedData", "");
            if (!allFinishedData.equals("")) {
                JSONArray finishedJSON = new JSONArray(prefs.getString("finishedData", ""));
                // Starts at 1. A pack with no matching entry, or only entries with day 0,
                // therefore ticks day one and is labelled week 1.
                int highestWeek = 1;

                for (int i = 0; i < finishedJSON.length(); i++) {
                    // finishDay + 1 > highestWeek is the same as finishDay >= highestWeek, so this
                    // keeps the largest day recorded for the pack: entries for days 3 and 8 leave
                    // 8. Names are compared exactly here, whereas the recording step uses
                    // contains.
                    if (finishedJSON.getJSONObject(i).getString("finishCatName").equals(packName)
                            && finishedJSON.getJSONObject(i).getInt("finishDay") + 1 > highestWeek) {
                        highestWeek = finishedJSON.getJSONObject(i).getInt("finishDay");
                    }
                }

                // A remainder of 0 ticks all seven days. For example, day 10 ticks days one to
                // three and is labelled week 2. Day 7 ticks all seven and is labelled week 1.
                int weekDay = highestWeek % 7;
                // Each case hides the labels and shows the ticks for the first N days, where N is
                // the remainder. Later days keep their labels.
                switch (weekDay) {
                    case 1: {
                        dayOneText.setVisibility(View.GONE);
                        dayOneImage.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        dayOneText.setVisibility(View.GONE);
                        dayOneImage.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoImage.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3: {
                        dayOneText.setVisibility(View.GONE);
                        dayOneImage.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoImage.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeImage.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 4: {
                        dayOneText.setVisibility(View.GONE);
                        dayOneImage.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoImage.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeImage.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourImage.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5: {
                        dayOneText.setVisibility(View.GONE);
                        dayOneImage.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoImage.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeImage.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourImage.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveImage.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 6: {
                        dayOneText.setVisibility(View.GONE);
                        dayOneImage.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoImage.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeImage.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourImage.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveImage.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixImage.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 0: {
                        dayOneText.setVisibility(View.GONE);
                        dayOneImage.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoImage.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeImage.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourImage.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveImage.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixImage.setVisibility(View.VISIBLE);
                        daySevenText.setVisibility(View.GONE);
                        daySevenImage.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                if (packName != null) {
                    // Day 14 gives remainder 0, with all seven days ticked and week ((14 - 1) / 7)
                    // + 1 = 2. Day 15 starts week 3 with one tick.
                    int week = ((highestWeek - 1) / 7) + 1;
                    packNameView.setText(packName + " week " + week);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final List<Integer> colors = Arrays.asList(
                ContextCompat.getColor(this, R.color.pop_up_color_one),
                ContextCompat.getColor(this, R.color.pop_up_color_two),
                ContextCompat.getColor(this, R.color.pop_up_color_three)
        );

        // Emits at most 50 pieces spread over 5 seconds.
        EmitterConfig rate = new Emitter(5, TimeUnit.SECONDS).max(50);
        // An angle of 270 with a 90 degree spread aims the pieces upward around vertical. The
        // relative position spans the full width along the top edge, and each piece lives for 2000
        // ms.
        Party party = new PartyFactory(rate).colors(colors)
                .angle(270)
                .spread(90)
                .setSpeedBetween(1f, 5f)
                .timeToLive(2000)
                .shapes(Arrays.asList(Shape.Square.INSTANCE, Shape.Circle.INSTANCE))
                .sizes(new Size(12, 5f, 0.2f))
                .position(0.0, 0.0, 1.0, 0.0)
                .build();
        konfettiView.start(party);

        // Applause starts at once, while the closing clip waits for the handler below.
        applause = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.applause);
        applause.start();

        // nextInt(3) returns 0, 1 or 2, one value per case, so each clip has the same chance.
        int random = new Random().nextInt(3);
        switch (random) {
            case 0:
                player = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end1);
                break;
            case 1:
                player = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end2);
                break;
            case 2:
                player = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end3);
                break;
        }

        // onCreate runs on the main thread, so this Handler posts to the main looper. The clip
        // starts 6300 ms later if the player still exists.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) player.start();
            }
        }, 6300);

    }

    @Override
    protected void onDestroy() {
        // Stop and release sit in separate try blocks, so a failed stop, for example on a player
        // in the wrong state, still lets the release run.
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The players and the speech engine go with the screen; the delayed start finds no player.
        try {
            if (player != null) player.release();
            player = null;
            if (applause != null) applause.release();
            if (tts != null) tts.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        }
    }

    @Override
    protected void onStop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
