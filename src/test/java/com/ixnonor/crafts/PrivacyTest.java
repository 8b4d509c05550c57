/*
 * Checks that PrivacyAndTerms loads the privacy or the terms page, chosen by its launch extra,
 * into its WebView with the app's parameters appended. It also checks the offline path: nothing
 * loads and a no-connection dialog appears. That dialog's retry loads the page once a network is
 * connected, and its negative button closes the screen.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * The query prefix that follows each page path. The version code value comes right after it.
     */
    private static final String PARAMS = "?appname=sing.songs.learn.singing&versionCode=";

    /**
     * The extra's name and value are the same string, so passing privacy or termsofuse selects the
     * page.
     */
    private static PrivacyAndTerms open(String extra) {
        return Robolectric.buildActivity(PrivacyAndTerms.class, new Intent().putExtra(extra, extra)).setup().get();
    }

    /**
     * The last URL the shadow WebView was asked to load, or null while nothing has been loaded.
     */
    private static String loaded(PrivacyAndTerms a) {
        return shadowOf((WebView) a.findViewById(R.id.privacyandtermsWebview)).getLastLoadedUrl();
    }

    @Test
    public void privacyAndTermsLoadTheirPagesWithTheAppsParameters() {
        String privacy = loaded(open("privacy"));
        assertTrue(privacy, privacy.startsWith("https://app.example/wellness/privacy.php" + PARAMS));
        // Language, premium status 0 and the app title come at the end of the privacy URL.
        assertTrue(privacy, privacy.contains("&lang=en&") && privacy.endsWith("&premium=0&apptitle=Crafts"));
        String terms = loaded(open("termsofuse"));
        assertTrue(terms, terms.startsWith("https://app.example/wellness/terms.php" + PARAMS));
        assertTrue(terms, terms.endsWith("&apptitle=Crafts"));
    }

    @Test
    public void offlineShowsRetryDialogThatLoadsOrCloses() {
        TestSupport.setOffline();
        PrivacyAndTerms a = open("privacy");
        assertNull(loaded(a));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // Retrying while still offline shows a new dialog instead of loading the page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // still offline: asks again
        TestSupport.idleFor(100);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        assertNull(loaded(a));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the next retry load the page and keep the screen open.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertTrue(loaded(a).startsWith("https://app.example/wellness/privacy.php" + PARAMS));
        assertFalse(a.isFinishing());

        TestSupport.setOffline();
        PrivacyAndTerms b = open("termsofuse");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        assertTrue(b.isFinishing());
        assertNull(loaded(b));
    }
}
