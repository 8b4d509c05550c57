/*
 * Drives AerobicActivity under Robolectric against a local ContentServer that is started once
 * before all tests and stopped after them. The first test checks the URL the web view loads and
 * that a category fetched from the server lands in shared preferences. It then re-attaches the
 * fragment and checks that the same URL is loaded again. The second test builds the activity
 * offline, checks that nothing loads and a retry dialog appears, then presses its buttons:
 * positive after going online loads the page, and negative on a second offline activity finishes
 * it.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.server.ContentServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sing.songs.learn.singing.R;

/** Aerobics (AerobicActivity hosting AerobicsFragment): the local page with its parameters, the category, offline. */
@RunWith(RobolectricTestRunner.class)
public class AerobicsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so every test's requests reach the same server and land in
        // its static request log.
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * Reads, through Robolectric's shadow, the URL last given to the activity's web view; the
     * offline test expects null here when nothing was loaded.
     */
    private static String loadedUrl(AerobicActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.newHome_webView)).getLastLoadedUrl();
    }

    @Test
    public void loadsThePageWithItsParametersOnceAndStoresACategoryFromTheServer() throws Exception {
        AerobicActivity activity = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        String url = loadedUrl(activity);
        // Only the start and the end of the URL are pinned, so the versionCode value between them
        // may change without breaking the check.
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?appname=sing.songs.learn.singing&versionCode="));
        assertTrue(url, url.endsWith("&premium=0&appname=aerobics.workout.weightloss"));

        // The category is stored after an asynchronous fetch, so the test polls until the key
        // exists before reading it.
        TestSupport.await(() -> TestSupport.prefs().contains("randomAerobicCategory"));
        assertTrue(List.of("Low Impact", "Dance Cardio").contains(TestSupport.prefs().getString("randomAerobicCategory", "")));
        // take() removes the head of the request log, which must be the aerobics videos call.
        assertEquals("/videos_api/cdn/aerobics.workout.weightloss", ContentServer.requests.take().path);

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Detaching and reattaching with commitNow destroys and rebuilds the fragment's view
        // synchronously; the URL must come out identical, so the parameters are not appended a
        // second time.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow(); // a new view, set up again
        assertEquals(url, loadedUrl(activity));
    }

    @Test
    public void offlineTheRetryDialogLoadsThePageOnceOnlineAndCancelFinishes() {
        // Going offline before the activity is built makes its first connectivity check fail.
        TestSupport.setOffline();
        AerobicActivity activity = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        assertNull(loadedUrl(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestSupport.app().getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // Going online before pressing retry lets the positive button load the page instead of
        // raising another dialog.
        HomeTabTest.setOnline();
        HomeTabTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(loadedUrl(activity).endsWith("&appname=aerobics.workout.weightloss"));

        TestSupport.setOffline();
        // A second activity built offline makes its own dialog the latest one, and cancelling that
        // dialog must finish this activity.
        AerobicActivity other = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        HomeTabTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }
}
