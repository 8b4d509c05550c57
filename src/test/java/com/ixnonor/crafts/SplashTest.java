/*
 * Tests SplashScreen and AfterAdsDialog with Robolectric. The premium case checks that saved
 * preferences set the label, background colour and locale, that the stored course keys are
 * removed, and that changeLogShown is set. It also checks that the incoming link is forwarded to
 * MainActivity, and that the splash finishes only about two seconds after starting it, while an
 * empty link is not forwarded at all. ShadowAnalytics replaces FirebaseAnalytics.logEvent for the
 * dialog test, so the events it logs can be asserted by name and language.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.AfterAdsDialog;
import com.ixnonor.crafts.onboarding_activity.PopupDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Captured when the test instance is built, because languageset fr changes the default locale;
     * restoreLocale puts it back.
     */
    private final Locale initial = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(initial);
    }

    @Test
    public void premiumSplashAppliesSavedStateAndForwardsLinkToMainActivity() throws Exception {
        // premiumapp and fr set the look and language; the four course keys for course 7 are all
        // expected to be removed on start.
        TestSupport.prefs().edit().putBoolean("premiumapp", true).putString("languageset", "fr")
                .putString("currentCourseId", "7").putString("dietListJson_7", "[]")
                .putInt("currentCourseIdPos", 2).putString("currentCourseName", "Course").commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent().putExtra("link", "https://deeplink.example/share/x")).setup().get();

        assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        assertEquals(Color.parseColor("#D6B47D"),
                ((ColorDrawable) splash.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The key is passed as the assertion message, so a failure names the key that remained.
        for (String key : new String[] {"currentCourseId", "dietListJson_7", "currentCourseIdPos", "currentCourseName"}) {
            assertFalse(key, TestSupport.prefs().contains(key));
        }
        assertTrue(TestSupport.prefs().getBoolean("changeLogShown", false));

        // A one-element array, so the lambda below can store the intent it found.
        Intent[] next = new Intent[1];
        // MainActivity is started after a delay, so the test polls for it.
        TestSupport.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("https://deeplink.example/share/x", next[0].getStringExtra("link"));
        // The next screen is started before the splash finishes; a further 2100 ms of looper time
        // is needed before it does.
        assertFalse(splash.isFinishing());
        TestSupport.idleFor(2100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void plainSplashForwardsNoEmptyLink() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent().putExtra("link", ""))
                .setup().get();
        // Not premium, so the label stays empty and the locale stays English.
        assertEquals("", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent[] next = new Intent[1];
        TestSupport.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // An empty link is dropped rather than forwarded as an extra.
        assertFalse(next[0].hasExtra("link"));
    }

    /** Records the app's analytics events (the real SDK drops them without Play services). */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        /**
         * Static so the test can read what the shadow recorded; it is cleared at the start of the
         * test that uses it.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Records the event name and its language parameter; with no language in the bundle
            // the entry ends in "null".
            events.add(name + " " + params.getString("language"));
        }
    }

    @Test
    @Config(shadows = ShadowAnalytics.class)
    public void afterAdsDialogContinueRecordsDismissesPopupAndCallsListener() {
        ShadowAnalytics.events.clear();
        // A plain Activity is enough to host both dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupDialog popup = new PopupDialog(activity);
        popup.show();
        boolean[] called = new boolean[1];
        // Passes a width of 1080, a listener that sets called[0], and the popup that the continue
        // button must dismiss.
        AfterAdsDialog dialog = new AfterAdsDialog(activity, activity, 1080, () -> called[0] = true, popup);
        dialog.show();
        // Showing the dialog logs exactly one event, in English.
        assertEquals(Arrays.asList("AdsAfterPurchasePopupShown en"), ShadowAnalytics.events);
        // The 1080 passed in yields a minimum width of 960 on the dialog's layout.
        assertEquals(960, dialog.findViewById(R.id.mainLayoutDialog).getMinimumWidth());

        // Continue sets adsFinishPopupShown, dismisses the popup, calls the listener, closes
        // itself and logs a second event.
        dialog.findViewById(R.id.buttonAction).performClick();
        TestSupport.idleFor(100);
        assertTrue(TestSupport.prefs().getBoolean("adsFinishPopupShown", false));
        assertFalse(popup.isShowing());
        assertTrue(called[0]);
        assertFalse(dialog.isShowing());
        assertEquals("AdsAfterPurchaseContinue en", ShadowAnalytics.events.get(1));
    }
}
