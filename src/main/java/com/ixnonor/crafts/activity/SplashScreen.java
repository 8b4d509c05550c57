/*
 * Runs the launch splash screen. Before calling super.onCreate it applies the premium theme from
 * shared preferences, clears the stored current-course keys and applies a saved non-English
 * language, so the inflated layout picks these up. It then shows a full-screen layout, restyled
 * when premium. A background thread waits one second, starts MainActivity with any incoming "link"
 * extra, and starts a two-second timer whose finish closes the splash. A separate permission path
 * uses showPermissionDialog and onRequestPermissionsResult. It shares permissionRequestCount,
 * splashThread and the request code 224 to decide whether to ask for storage permission again or
 * to continue into the thread.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import sing.songs.learn.singing.R;

public class SplashScreen extends Activity {
    /**
     * Created and started in onCreate. onRequestPermissionsResult also calls start on this same
     * field.
     */
    Thread splashThread;
    /**
     * Incremented once per showPermissionDialog call. onRequestPermissionsResult re-prompts only
     * while permission is still missing and this count is at least 2.
     */
    int permissionRequestCount = 0;
    /**
     * Starts empty so the later isEmpty check needs no null test when no "link" extra arrives.
     */
    String link = "";
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns the configuration's first locale, or null if that lookup throws. A null result makes
     * setAppLocale leave the configuration unchanged.
     */
    private Locale getLocaleFromConfiguration(Configuration configuration) {
        Locale ret = null;
        try {
            ret = configuration.getLocales().get(0);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Stops at the first permission not granted and returns false. It returns true when every
     * permission is granted, when the context or array is null, and also when a check throws
     * partway through, because the catch falls through to the final return.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            try {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Changes both the process default locale and the app resources' configuration in place.
     * Example: current en_US with new "fr" switches to French; a current "de" or an existing "fr"
     * leaves everything alone. Any exception is logged and ignored.
     */
    public void setAppLocale(Context context, Locale newLocale) {
        try {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();

            Locale currentLocale = getLocaleFromConfiguration(config);

            // Only switches away from an English configuration
            if (currentLocale != null && (!currentLocale.equals(newLocale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage()))) {
                Locale.setDefault(newLocale);
                // Builds a copy so the locale change is made on a new object and then applied
                // through updateConfiguration.
                Configuration conf = new Configuration(config);
                conf.setLocale(newLocale);
                res.updateConfiguration(conf, res.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new typeface from the asset on every call; onCreate calls it once for each of two
     * text views.
     */
    public Typeface loadRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(),
                "Roboto-Regular.ttf");
    }

    /**
     * Counts the request right away, then shows the dialog after an 800 ms timer. The tick
     * callback does nothing.
     */
    void showPermissionDialog() {
        try {

            permissionRequestCount++;
            new CountDownTimer(800, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        // Not cancelable, so the OK button is the only way out. It requests the
                        // permissions with code 224, the only code onRequestPermissionsResult
                        // handles.
                        new AlertDialog.Builder(SplashScreen.this)
                                .setCancelable(false)
                                .setMessage(R.string.promt_permissions2)
                                .setPositiveButton( R.string.ok_text,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    ActivityCompat
                                                            .requestPermissions(SplashScreen.this, permissions,
                                                                    224);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the splash views inflate
        // with the premium style.
        try {
            if (this.getSharedPreferences(
                            this.getPackageName(), Context.MODE_PRIVATE)
                    .getBoolean("premiumapp", false)) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Logs the current course id and its stored diet list JSON before they are removed
            // below.
            Log.d("afawefaw","id: dietListJson_" + this.getSharedPreferences(
                    this.getPackageName(), Context.MODE_PRIVATE)
                    .getString("currentCourseId", ""));
            Log.d("afawefaw","dietListJson_ : " + this.getSharedPreferences(
                    this.getPackageName(), Context.MODE_PRIVATE)
                    .getString("dietListJson_"+
                            this.getSharedPreferences(
                                    this.getPackageName(), Context.MODE_PRIVATE)
                                    .getString("currentCourseId", ""), ""));
            // The key is built from currentCourseId, so this removal must come before
            // currentCourseId is removed. Otherwise the lookup returns "" and only "dietListJson_"
            // would be removed. Example: id "42" removes "dietListJson_42".
            this.getSharedPreferences(
                    this.getPackageName(), Context.MODE_PRIVATE).edit().remove("dietListJson_"+
                    this.getSharedPreferences(
                    this.getPackageName(), Context.MODE_PRIVATE)
                    .getString("currentCourseId", ""))
                    .apply();
            this.getSharedPreferences(
                    this.getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseIdPos")
                    .apply();
            this.getSharedPreferences(
                    this.getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseId")
                    .apply();
            this.getSharedPreferences(
                    this.getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseName")
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Defaults to "en", which skips the switch. Any other stored code goes to
            // setAppLocale, which only acts when the current configuration is English.
            String currentLanguage =
                    this.getSharedPreferences(
                            this.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");

            Locale newLocale = new Locale(currentLanguage);
            if (!currentLanguage.equals("en")) {
                setAppLocale(this, newLocale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        // The no-title feature and the fullscreen flag are set before setContentView, since window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        try {
            // Premium mode repaints the root background and replaces the textView3 label, after
            // the layout has been inflated.
            if (this.getSharedPreferences(
                            this.getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false)) {
                (findViewById(R.id.main_layout)).setBackgroundColor(Color.parseColor("#D6B47D"));
                ((TextView) findViewById(R.id.textView3)).setText("PREMIUM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // A "link" extra is kept so the thread can pass it on to MainActivity.
            if (getIntent().hasExtra("link")) {
                link =
                        getIntent().getStringExtra("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TextView textView3 = findViewById(R.id.textView3);
            TextView textView = findViewById(R.id.textView);
            ImageView imageView = findViewById(R.id.imageView4);
            ImageView imageView2 = findViewById(R.id.imageView);

            textView3.setTypeface(loadRobotoTypeface(getApplicationContext()));
            textView.setTypeface(loadRobotoTypeface(getApplicationContext()));

            // Shows the label and launcher image and hides the second image, whatever the premium
            // state.
            textView3.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_launcher1);
            imageView2.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Built here but started only by the thread after MainActivity is launched, so the splash
        // closes about two seconds later.
        final CountDownTimer finishTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                try {
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Waits a second, opens MainActivity, then closes the splash after the timer
        splashThread =
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // An interruption is only logged. The finally block still launches
                            // MainActivity, so navigation happens either way.
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            Intent splashItnt =
                                    new Intent(SplashScreen.this, MainActivity.class);
                            try {
                                // The link is forwarded only when non-empty, so MainActivity sees
                                // no "link" extra on a plain launch.
                                if (!link.isEmpty()) {
                                    splashItnt.putExtra("link", link);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SplashScreen.this.startActivity(splashItnt);
                            try {
                                finishTimer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                };
        splashThread.start();


        try {
            // Sets the changeLogShown flag to true on every splash launch.
            getSharedPreferences(this.getPackageName(),
                    Context.MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 224 from showPermissionDialog is handled; any other code is ignored.
        switch (requestCode) {
            case 224:
                try {
                    // Granted and denied results reach the same decision. If permission is still
                    // missing and permissionRequestCount is at least 2, the dialog is shown again;
                    // otherwise the splash thread is started. Example: denied with a count of 1
                    // starts the thread, while denied with a count of 2 shows the dialog and
                    // raises the count to 3.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            if (!hasPermissions(this, this.permissions)) {
                                if (permissionRequestCount >= 2) {
                                    showPermissionDialog();
                                } else {
                                    splashThread.start();
                                }
                            } else {
                                splashThread.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!hasPermissions(this, this.permissions)) {
                            if (permissionRequestCount >= 2) {
                                showPermissionDialog();
                            } else {
                                splashThread.start();
                            }
                        } else {
                            splashThread.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
