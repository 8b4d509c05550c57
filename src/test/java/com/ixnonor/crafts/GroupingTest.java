/*
 * Robolectric tests for the grouping tab and the other-apps web page, run against a local
 * ContentServer started once per class. They check that the tab appears only when stored groups
 * exist. Opening it fetches groups from the server with the app's package name, stores them under
 * "groupingDatas", and a tapped app opens OtherCategoriesActivity with its details. The static
 * helpers shown, withText and setOnline are shared with other test classes. The other-apps test
 * checks the page URL parameters, the night-mode flag, and a retry dialog when offline.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;
import com.ixnonor.crafts.server.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sing.songs.learn.singing.R;

/**
 * A 1000 dp tall screen, so more list rows are laid out at once for the text checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** The texts of the shown TextViews under a view, joined by "|". */
    static String shown(View view) {
        // The walk is depth-first in child order. A TextView adds its text and "|" only if shown,
        // and any other non-group view adds nothing. A row with a visible "Music" and a hidden "x"
        // gives "Music|".
        if (view instanceof TextView) return view.isShown() ? ((TextView) view).getText() + "|" : "";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * if none matches. contentEquals compares against any CharSequence, so styled text also
     * matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Makes Robolectric's ConnectivityManager report a connected Wi-Fi network, undoing
     * TestSupport.setOffline.
     */
    static void setOnline() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Only one of the two bottom navigation bars is used at a time. This picks the premium bar if
     * it is visible and the keto bar otherwise.
     */
    private static BottomNavigationView tabs(MainActivity main) {
        return main.findViewById(R.id.nav_view_premium).getVisibility() == View.VISIBLE
                ? main.findViewById(R.id.nav_view_premium) : main.findViewById(R.id.nav_view_keto);
    }

    @Test
    public void groupingTabFetchesServerGroupsStoresThemAndAnAppOpensItsCategories() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(tabs(main).getMenu().findItem(R.id.groupingFragment)); // no groups stored yet: no tab
        // Clears the server's request log so the lookup below finds only the request made when the
        // tab opens.
        ContentServer.requests.clear();
        main.navController.navigate(R.id.groupingFragment);
        TestSupport.idleFor(100);
        View list = main.findViewById(R.id.groupingRecyclerView);
        // The groups arrive over the network, so the test waits until "Music|" is on screen rather
        // than idling a fixed time.
        TestSupport.await(() -> shown(list).contains("Music|"));

        assertTrue(TestSupport.prefs().getString("groupingDatas", "").contains("Piano Academy"));
        String screen = shown(list);
        for (String text : new String[] {"Music|", "Learn to sing and play|", "Piano Academy|", "Fitness|", "Aerobics Workout|"})
            assertTrue(screen, screen.contains(text));
        assertFalse(screen.contains("Learn Singing|")); // the server leaves out the asking app
        ContentServer.Request request = ContentServer.requests.stream()
                .filter(r -> r.path.equals("/apps-grouping-console/get-apps-api.php")).findFirst().get();
        assertEquals("sing.songs.learn.singing", request.param("appname"));

        ((View) withText(list, "Aerobics Workout").getParent()).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherCategoriesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Aerobics Workout", open.getStringExtra("name"));
        assertEquals("https://apps.example/images/a3-front.png", open.getStringExtra("image"));
        assertEquals("Move every day", open.getStringExtra("desc"));
        assertEquals("aerobics.workout.weightloss", open.getStringExtra("package_name"));

        // next start: the tab is there and the stored groups show at once
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The groups stored by the first launch are enough for the tab to appear in the menu of
        // this new instance.
        assertNotNull(tabs(again).getMenu().findItem(R.id.groupingFragment));
        again.navController.navigate(R.id.groupingFragment);
        TestSupport.idleFor(100);
        assertTrue(shown(again.findViewById(R.id.groupingRecyclerView)).contains("Fitness|Move every day|Aerobics Workout|"));
    }

    @Test
    public void aGroupWithoutAppsShowsNoneOfTheGroupBefore() {
        // The second group, "Fitness", has no "apps" key at all.
        TestSupport.prefs().edit().putString("groupingDatas", "{\"home\":{\"groups\":[{\"name\":\"Music\","
                + "\"apps\":[{\"name\":\"Piano Academy\"}]},{\"name\":\"Fitness\"}]}}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navController.navigate(R.id.groupingFragment);
        TestSupport.idleFor(100);
        String screen = shown(main.findViewById(R.id.groupingRecyclerView));
        assertTrue(screen, screen.contains("Music|") && screen.contains("Piano Academy|"));
        // Everything from the Fitness header onward must not repeat the apps of the group before
        // it.
        assertFalse(screen, screen.substring(screen.indexOf("Fitness|")).contains("Piano Academy"));
    }

    @Test
    public void groupingTabStaysHiddenWhenStoredDataHasNoGroups() {
        // Stored data with an empty groups array leaves the tab out of the menu.
        TestSupport.prefs().edit().putString("groupingDatas", "{\"home\":{\"groups\":[]}}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(tabs(main).getMenu().findItem(R.id.groupingFragment));
    }

    @Test
    public void otherAppsPageGetsParametersAppNameAndDarkAtNightRetryingWhenOffline() {
        Intent intent = new Intent(TestSupport.app(), OtherAppsActivity.class).putExtra("appName", "Piano Academy");
        OtherAppsActivity day = Robolectric.buildActivity(OtherAppsActivity.class, intent).setup().get();
        String url = shadowOf((WebView) day.findViewById(R.id.newHome_webView)).getLastLoadedUrl();
        // The page is a bundled asset whose query starts with the asking app's package name. The
        // picked app's name comes last.
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?appname=sing.songs.learn.singing&"));
        assertTrue(url, url.endsWith("&appname=Piano Academy"));

        // "+night" adds the night qualifier to the current ones, so the next activity is built in
        // dark mode.
        RuntimeEnvironment.setQualifiers("+night");
        TestSupport.setOffline();
        OtherAppsActivity night = Robolectric.buildActivity(OtherAppsActivity.class, intent).setup().get();
        WebView web = night.findViewById(R.id.newHome_webView);
        // Offline, no URL is loaded until the dialog's retry succeeds.
        assertNull(shadowOf(web).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(night.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        setOnline();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        // At night the loaded URL gains a trailing "&dark" after the app name.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&appname=Piano Academy&dark"));
    }
}
