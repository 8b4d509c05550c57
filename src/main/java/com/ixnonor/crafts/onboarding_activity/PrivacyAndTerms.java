/*
 * A full-screen WebView that shows the privacy page or the terms page, chosen by which string
 * extra the launching intent carries. onCreate builds both URLs from an ApiClient query string
 * plus the app title, then passes the chosen one to loadOrRetry. loadOrRetry loads the page at
 * once when a network is connected. Otherwise it shows a dialog that cannot be cancelled. Its
 * retry button checks again and, if the device is still offline, shows a fresh copy of the same
 * dialog, while its cancel button finishes the activity. JavaScript is enabled for the loaded
 * page.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import helper.ApiClient;
import sing.songs.learn.singing.R;

public class PrivacyAndTerms extends AppCompatActivity {

  /**
   * Reports online only when an active network exists and is connected, and returns true if the
   * lookup throws, so the page load is still tried.
   */
  public boolean isOnline(Context ctx) {
    try {
      ConnectivityManager cm =
          (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      return netInfo != null && netInfo.isConnected();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  public void loadOrRetry(WebView webView, String u, Context ctx) {
    try {
      Log.d("theur", u);
      if (isOnline(ctx)) {
        webView.loadUrl(u);
      } else {
        createNoConnectionDialog(ctx, u, webView).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * setCancelable(false) forces a choice between the buttons: retry keeps opening new dialogs
   * until the network is back, and cancel casts ctx to Activity to finish it, so ctx must be an
   * Activity.
   */
  private AlertDialog createNoConnectionDialog(final Context ctx, final String u, final WebView web) {
    AlertDialog dialog = null;
    try {
      dialog =
          new AlertDialog.Builder(ctx).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
              try {
                if (isOnline(ctx)) {
                  web.loadUrl(u);
                } else {
                  buildNoConnectionDialog(PrivacyAndTerms.this, ctx, u, web).show();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
              try {
                ((Activity) ctx).finish();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).create();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return dialog;
  }

  /**
   * Lets the anonymous retry listener build a new dialog through the enclosing activity instance.
   */
  static AlertDialog buildNoConnectionDialog(PrivacyAndTerms activity, Context ctx, String u, WebView web) {

    return activity.createNoConnectionDialog(ctx, u, web);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to come before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_privacy_and_terms);
    Context ctx = this;
    WebView webView = findViewById(R.id.privacyandtermsWebview);
    Intent i = getIntent();

    String urlTerms;
    String urlPrivacy;

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    try {
      ApiClient client = new ApiClient(this, null, null);
      // apptitle is joined with '&', so the query's '?' must come from getQueryString. The fallback
      // below adds '?' itself.
      urlTerms =
          "https://app.example/wellness/terms.php"
              + client.getQueryString(this) + "&apptitle=" + getResources().getString(R.string.app_name2);

      urlPrivacy =
          "https://app.example/wellness/privacy.php"
              + client.getQueryString(this) + "&apptitle=" + getResources().getString(R.string.app_name2);
    } catch (Exception e) {
      // Reached when ApiClient or getQueryString throws. These URLs carry only apptitle.
      urlTerms = "https://app.example/wellness/terms.php?apptitle=" + getResources().getString(R.string.app_name2);
      urlPrivacy = "https://app.example/wellness/privacy.php?apptitle=" + getResources().getString(R.string.app_name2);

      e.printStackTrace();
    }

    // If both extras are present, both loads are issued, and the terms URL is requested last.
    if (i.getStringExtra("privacy") != null) {
      loadOrRetry(webView, urlPrivacy, ctx);
    }

    if (i.getStringExtra("termsofuse") != null) {
      loadOrRetry(webView, urlTerms, ctx);
    }
  }
}
