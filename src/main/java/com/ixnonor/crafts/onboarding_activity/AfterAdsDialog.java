/*
 * A full-width dialog with a transparent window that logs a shown event to Firebase Analytics,
 * tagged with the saved language. Its continue button sets the adsFinishPopupShown preference,
 * closes the optional PopupDialog and calls the optional DismissListener, then dismisses itself
 * and logs a continue event. Registering any dismiss listener also sets that preference, so the
 * flag can be true before the user taps continue.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import sing.songs.learn.singing.R;

public class AfterAdsDialog extends Dialog {
  Activity activity;
  int width;
  PopupDialog.DismissListener dismissListener = null;
  PopupDialog popup = null;

  public AfterAdsDialog(
      @NonNull Context context,
      Activity activity,
      int width,
      PopupDialog.DismissListener dismissListener,
      PopupDialog popup) {
    super(context);
    this.activity = activity;
    this.width = width;

    if (dismissListener != null) this.dismissListener = dismissListener;
    if (popup != null) this.popup = popup;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // Clearing the window background leaves only the popup_after_ads layout visible, without the
      // default dialog panel behind it.
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    } catch (Exception e) {
      e.printStackTrace();
    }

    getWindow()
        .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    setContentView(R.layout.popup_after_ads);

    try {
      LinearLayout mainLayoutDialog = findViewById(R.id.mainLayoutDialog);
      // Example: a width of 1080 px gives a minimum width of 960 px, which leaves 60 px at each
      // side.
      mainLayoutDialog.setMinimumWidth(width - 120);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      Bundle bundle1 = new Bundle();
      SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
      // Falls back to "en" when no language has been saved, and the continue event repeats the
      // same lookup.
      String  language = prefs.getString("languageset", "en");
      bundle1.putString("language", language);

      FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", bundle1);
    } catch (Exception e) {
      e.printStackTrace();
    }

    Button continueButton = findViewById(R.id.buttonAction);
    continueButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              getContext()
                  .getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
                  .edit()
                  .putBoolean("adsFinishPopupShown", true)
                  .apply();

              // The popup and listener are handled before this dialog closes, and dismiss() sits
              // outside this try, so it still runs if either call throws.
              if (popup != null) {
                popup.dismiss();
              }

              if (dismissListener != null) {
                dismissListener.onDismiss();
              }

            } catch (Exception e) {
              e.printStackTrace();
            }

            dismiss();

            try {
              Bundle bundle2 = new Bundle();
              SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
              String  language = prefs.getString("languageset", "en");
              bundle2.putString("language", language);
              FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", bundle2);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
  }

  @Override
  public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
    // Sets the shown flag as soon as a listener is registered, before any dismissal, in addition
    // to the continue button setting it.
    super.setOnDismissListener(listener);

    try {
      getContext()
          .getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
          .edit()
          .putBoolean("adsFinishPopupShown", true)
          .apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
