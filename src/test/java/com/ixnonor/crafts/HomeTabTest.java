/*
 * Robolectric tests for the home tab shown in MainActivity, backed by a local ContentServer for
 * the category request. openTab builds MainActivity, drops the intents started at launch, and
 * navigates to the tab. Tests then read the WebView's last loaded URL and follow clicks through
 * started intents. They cover the URL flags taken from preferences and night mode, the stored
 * random category, the assistant and search buttons, hiding both buttons while scrolling down, and
 * offline retry dialogs for the page and the assistant.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.server.ContentServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import helper.ApiClient;
import sing.songs.learn.singing.R;

/** The home tab (NewHome): its page and parameters, the assistant and search buttons, scrolling, offline, the category. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * The bundled home page. The query string and flags are appended to it in the checks.
     */
    private static final String PAGE = "file:///android_asset/onboarding/newhome.html";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * Set by openTab and used by the helpers, so openTab must run before them.
     */
    private MainActivity main;

    /**
     * Idles 500 ms after launch, then clears the intents started so far. Later
     * getNextStartedActivity calls see only what the tab itself starts.
     */
    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(TestSupport.app(), MainActivity.class)).setup().get();
        TestSupport.idleFor(500);
        shadowOf(main).clearNextStartedActivities();
        main.navController.navigate(R.id.newHome);
        TestSupport.idleFor(100);
    }

    private String loadedUrl() {
        return shadowOf((WebView) main.findViewById(R.id.newHome_webView)).getLastLoadedUrl();
    }

    /**
     * Clicks a view, lets posted work run, and returns the started intent. It returns null if
     * nothing was started, which the offline test relies on.
     */
    private Intent clickAndFollow(int id) {
        main.findViewById(id).performClick();
        TestSupport.idleFor(10);
        return shadowOf(main).getNextStartedActivity();
    }

    /** presses a dialog button; the dialog hands the click on through the main looper */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        TestSupport.idleFor(10);
    }

    /**
     * Same effect as GroupingTest.setOnline, looking the service up by its Context name instead of
     * by class.
     */
    static void setOnline() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    @Config(qualifiers = "night")
    public void loadsThePageWithTheAppsParametersOpensAssistantAndSearchAndStoresACategory() throws Exception {
        // These three preferences add "&showanimation" and "&prefs=warm" to the URL. The night
        // qualifier adds "&dark", in the order checked below.
        TestSupport.prefs().edit().putBoolean("showAssistant", true).putBoolean("showHomeCardAnimation", true)
                .putString("prefsPlan", "warm").apply();
        openTab();
        assertEquals(PAGE + main.appHelper.getQueryString(main) + "&dark&showanimation&prefs=warm", loadedUrl());
        // Opening and closing the asset fails with an exception if the page file is missing from
        // the app's assets.
        main.getAssets().open("onboarding/newhome.html").close();

        // The category is fetched in the background, so the test waits for the preference to
        // appear.
        TestSupport.await(() -> TestSupport.prefs().contains("randomCategory"));
        assertTrue(List.of("Vocal Warm Ups", "Breathing").contains(TestSupport.prefs().getString("randomCategory", "")));
        ContentServer.Request request = ContentServer.requests.stream()
                .filter(r -> r.path.equals("/videos_api/home-categories.php")).findFirst().get();
        // The category request sends the version code followed by the app's query parameters as
        // its whole query.
        assertEquals("versionCode=" + ApiClient.versionCode + main.appHelper.getQueryParams(main), request.query);

        assertEquals(View.VISIBLE, main.findViewById(R.id.assistantImageView).getVisibility());
        Intent assistant = clickAndFollow(R.id.assistantImageView);
        assertEquals(OnBoardingMainActivity.class.getName(), assistant.getComponent().getClassName());
        assertEquals("fromRemyAssistant", assistant.getStringExtra("fromCardView"));

        Intent search = clickAndFollow(R.id.main_fab_voice);
        assertEquals(SecondMainActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("searchFragment", false));
        // The search intent is replayed into a real SecondMainActivity to check where its
        // navigation lands.
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, search).setup().get();
        TestSupport.idleFor(100);
        assertEquals(R.id.webviewSecondMainactivityFragment, second.navController.getCurrentDestination().getId());
        assertTrue(second.navController.getBackStackEntry(R.id.webviewSecondMainactivityFragment).getArguments()
                .getString("url").startsWith("file:///android_asset/player/searchUniversal.html?appname="));
    }

    @Test
    public void scrollingDownHidesSearchAndAssistantAndUpShowsThemByTheAssistantRule() {
        TestSupport.prefs().edit().putBoolean("showAssistant", true).apply();
        openTab();
        assertEquals(PAGE + main.appHelper.getQueryString(main), loadedUrl()); // day, no flags
        WebView page = main.findViewById(R.id.newHome_webView);
        View fab = main.findViewById(R.id.main_fab_voice);
        View assistant = main.findViewById(R.id.assistantImageView);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // A downward scroll to 400 px hides both buttons. The fab only has to be not visible,
        // while the assistant must be GONE.
        page.scrollTo(0, 400);
        TestSupport.idleFor(1000);
        assertTrue(fab.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, assistant.getVisibility());
        // Scrolling back up to 100 px shows both buttons again, because showAssistant is true.
        page.scrollTo(0, 100);
        TestSupport.idleFor(1000);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.VISIBLE, assistant.getVisibility());

        // The preference is changed while the tab is already open. The next upward scroll brings
        // back the fab but keeps the assistant hidden.
        TestSupport.prefs().edit().putBoolean("showAssistant", false).apply();
        page.scrollTo(0, 400);
        page.scrollTo(0, 0);
        TestSupport.idleFor(1000);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.GONE, assistant.getVisibility());
    }

    @Test
    public void offlineTheRetryDialogLoadsOnceOnlineOrGoesHomeAndTheAssistantWaitsOnItsDialog() {
        TestSupport.prefs().edit().putBoolean("showAssistant", true).apply();
        TestSupport.setOffline();
        openTab();
        // Offline on entry, the WebView has loaded nothing.
        assertNull(loadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestSupport.app().getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE); // still offline: a new dialog
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertNull(loadedUrl());

        assertNull(clickAndFollow(R.id.assistantImageView)); // offline: the assistant's own dialog
        AlertDialog assistantDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(again, assistantDialog);
        setOnline();
        // With the network back, the assistant dialog's positive button starts onboarding with the
        // same extra as an online tap.
        press(assistantDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("fromRemyAssistant", shadowOf(main).getNextStartedActivity().getStringExtra("fromCardView"));

        press(again, DialogInterface.BUTTON_POSITIVE); // online now: the page loads
        assertEquals(PAGE + main.appHelper.getQueryString(main), loadedUrl());

        TestSupport.setOffline();
        openTab();
        // On a fresh offline launch, the negative button navigates to newTrackHomeFragment instead
        // of retrying.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        TestSupport.idleFor(100);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
    }
}
