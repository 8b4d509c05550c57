/*
 * Shows a page from the app's bundled assets in a WebView, adding query parameters from ApiClient,
 * the "appName" intent extra and a dark-mode flag. onCreate opens the package-named prefs, creates
 * an ApiClient and finds the WebView, then calls loadHomeOrShowDialog. The page loads only when a
 * network is connected. Otherwise a non-cancelable dialog offers retry, which checks again, or
 * cancel, which finishes the activity. loadWebPage enables DOM storage and JavaScript and installs
 * an OtherAppsWebClient built with the prefs and the app name.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import groups.OtherAppsWebClient;

import helper.ApiClient;

import sing.songs.learn.singing.R;

public class OtherAppsActivity extends AppCompatActivity {
    WebView webView;
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    ApiClient repository;
    SharedPreferences prefs = null;

    /**
     * Retry either loads the page or builds and shows a brand-new dialog, repeating until the
     * network returns or the user cancels. Returns null if building throws, and the caller's try
     * block absorbs the failed show().
     */
    private AlertDialog buildNoConnectionDialog(Context context) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    loadWebPage();
                                } else {
                                    buildNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * A null active network counts as offline. If the lookup throws, the initial true is kept and
     * the page load goes ahead.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    public void loadHomeOrShowDialog(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                loadWebPage();
            } else {
                buildNoConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void loadWebPage() {
        try {
            String appName = getIntent().getStringExtra("appName");
            OtherAppsWebClient mClient = new OtherAppsWebClient(this, this, prefs, appName);
            // The query string is appended first, then "&appname=". A missing extra is
            // concatenated as the text "null".
            homeUrl = homeUrl + repository.getQueryString(this);
            homeUrl += "&appname=" + appName;
            try {
                // Only the night bits of uiMode are kept. NIGHT_YES appends "&dark", while
                // NIGHT_NO and UNDEFINED leave the URL unchanged.
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        homeUrl += "&dark";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("fafewa", homeUrl);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Cached resources are used even when they are stale, and the network is used only for
            // anything not yet cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(mClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try {
            // If construction throws, repository stays null, and the exception in loadWebPage is
            // caught there, so no page loads.
            repository = new ApiClient(this,null,null);
        }catch (Exception e) {
            e.printStackTrace();
        }

        webView = findViewById(R.id.newHome_webView);
        loadHomeOrShowDialog(OtherAppsActivity.this);
    }
}
