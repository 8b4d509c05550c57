/*
 * Tests the Articles tab by building MainActivity, navigating its nav controller to the articles
 * destination and reading rows from the recycler view. A local ContentServer runs for the whole
 * class, and before each test its request log is cleared and Glide is torn down so image requests
 * show up again. Shared preferences carry the cache (jsonval, jsonvalLength, articleDataSeed) and
 * the unlock inputs (articleClickNumber, articlePurchaseDate, monthlySubscribed), which tests seed
 * before calling openTab or parseArticles. Covered are the first fetch and a row click, a failed
 * fetch with retry, the daily cache refresh, the lock rule and the offline dialog.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.article_read.ArticleRead;
import com.ixnonor.crafts.server.ContentServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sing.songs.learn.singing.R;

/** The Articles tab (ArticleRead): fetch through Ion from the content server, the cache, the unlock rule, offline. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTabTest {
    /**
     * Uses the same pattern the tab stores articleDataSeed in; the refresh test asserts that the
     * stored seed equals this value.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    /**
     * One day in milliseconds, used to date purchases 13 and 14 days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * Reassigned by each openTab call, so list(), row() and titles() always read the newest
     * activity.
     */
    private MainActivity main;

    @Before
    public void forgetRequests() {
        ContentServer.requests.clear();
        com.bumptech.glide.Glide.tearDown(); // no image cached by an earlier test
    }

    private ArticleRead openTab() {
        // The 500 ms idle lets the activity finish starting up before navigating.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(TestSupport.app(), MainActivity.class)).setup().get();
        TestSupport.idleFor(500);
        main.navController.navigate(R.id.articleRead);
        TestSupport.idleFor(100);
        // The tab is the primary navigation fragment inside the nav host's child manager.
        return (ArticleRead) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.articleRecyclerView);
    }

    /** what row i shows: its text views and whether the lock mark shows */
    private String row(int i) {
        // findViewByPosition returns null for a row that is not laid out, so row() only works for
        // rows on screen.
        View row = list().getLayoutManager().findViewByPosition(i);
        return text(row, R.id.articleAuthor) + "|" + text(row, R.id.articleTitle) + "|" + text(row, R.id.articleDescription)
                + (row.findViewById(R.id.articleLockMark).getVisibility() == View.VISIBLE ? "|locked" : "");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The adapter null check ends the loop at once when no list is attached, so titles() then
        // returns an empty list.
        for (int i = 0; list().getAdapter() != null && i < list().getAdapter().getItemCount(); i++) {
            titles.add(text(list().getLayoutManager().findViewByPosition(i), R.id.articleTitle));
        }
        return titles;
    }

    private static String cached(String title) {
        // One-article JSON in the server's shape, with the description key spelled decsription;
        // the unlock test shows its text in the row.
        return "[{\"id\":7,\"Title\":\"" + title + "\",\"Author\":\"Kim\",\"img\":[\"https://articles.example/images/101-cover.png\"],"
                + "\"decsription\":[\"Sing daily.\"]}]";
    }

    @Test
    public void fetchesTheServersArticlesThroughIonShowsThemAndARowOpensTheReader() throws Exception {
        openTab();
        // Waits for the adapter and for two row views, matching the server's two articles.
        TestSupport.await(() -> list().getAdapter() != null && list().getChildCount() == 2);

        assertEquals(List.of("Warm Up Your Voice", "Breathing for Singers"), titles());
        assertEquals("Ana Reyes|Warm Up Your Voice|Hum gently for a minute to wake up your vocal cords.", row(0));
        // The first article's cover image must be requested, so rows load their images.
        TestSupport.await(() -> ContentServer.requests.stream().anyMatch(r -> r.path.equals("/images/101-cover.png")));
        ContentServer.Request request = ContentServer.requests.stream()
                .filter(r -> r.path.equals("/blog-editing-console/blogs-api.php")).findFirst().get();
        assertEquals("sing.songs.learn.singing", request.param("appname"));
        assertEquals("1", request.param("page"));
        assertEquals("60", request.param("num"));
        // The response is cached as its item count and its raw JSON.
        assertEquals(2, TestSupport.prefs().getInt("jsonvalLength", 0));
        assertTrue(TestSupport.prefs().getString("jsonval", "").contains("Breathing for Singers"));

        // Clears the launches made during start-up, so the next started activity is the row
        // click's.
        shadowOf(main).clearNextStartedActivities();
        list().getLayoutManager().findViewByPosition(1).performClick();
        TestSupport.idleFor(100);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra("articlefragment", false));
        // Row 1, the second article, opens the reader with its id, 102.
        assertEquals("102", reader.getStringExtra("id"));
    }

    @Test
    public void aFailedFirstFetchSaysSoAndOffersToFetchAgain() throws Exception {
        // Stopping the server makes the first request fail.
        ContentServer.stop(); // the request is refused
        try {
            openTab();
            TestSupport.await(() -> main.findViewById(com.google.android.material.R.id.snackbar_action) != null
                    && main.findViewById(com.google.android.material.R.id.snackbar_action).isShown());
            assertEquals(main.getString(R.string.no_connection),
                    ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
            // The server is restarted before the action is pressed so the retry succeeds; the
            // finally block also starts it, so later tests have a server after a failed assertion.
            ContentServer.start();
            main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            TestSupport.await(() -> titles().size() == 2);
        } finally {
            ContentServer.start();
        }
    }

    @Test
    public void drawsTheCacheAtOnceAndRefreshesItOnceADayWhenTheCountChanges() throws Exception {
        // A one-item cache stamped today: the tab must draw it without sending a request.
        TestSupport.prefs().edit().putString("jsonval", cached("Cached Tune")).putInt("jsonvalLength", 1)
                .putString("articleDataSeed", TODAY).apply();
        openTab();
        assertEquals(List.of("Cached Tune"), titles()); // today's list: drawn at once, no fetch
        assertTrue(ContentServer.requests.stream().noneMatch(r -> r.path.contains("blogs-api")));

        // An old seed marks the cache stale, so the next openTab fetches, and the new count 2
        // differs from the cached 1.
        TestSupport.prefs().edit().putString("articleDataSeed", "01-Jan-2000").apply();
        openTab();
        TestSupport.await(() -> titles().size() == 2); // a new day: fetched, stored, redrawn (2 items, not 1)
        assertEquals(List.of("Warm Up Your Voice", "Breathing for Singers"), titles());
        assertEquals(TODAY, TestSupport.prefs().getString("articleDataSeed", ""));
        assertEquals(2, TestSupport.prefs().getInt("jsonvalLength", 0));
        assertTrue(TestSupport.prefs().getString("jsonval", "").contains("Warm Up Your Voice"));
    }

    @Test
    public void unlocksByPurchaseFirstTwoClicksOrAPurchaseUnder14DaysOld() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // No click count or purchase date is stored yet, so the row shows unlocked.
        TestSupport.prefs().edit().putString("jsonval", cached("Scales")).putString("articleDataSeed", TODAY).apply();
        ArticleRead tab = openTab();
        assertEquals("Kim|Scales|Sing daily.", row(0)); // fewer than 2 article clicks

        // Two article clicks with no purchase and no subscription lock the row.
        TestSupport.prefs().edit().putInt("articleClickNumber", 2).apply();
        // parseArticles redraws the list from JSON on the open tab, so each rule change is checked
        // without reopening it.
        tab.parseArticles(cached("Scales"));
        TestSupport.idleFor(10);
        assertEquals("Kim|Scales|Sing daily.|locked", row(0));

        // A purchase 13 days old unlocks and one 14 days old locks again, so the cutoff falls
        // between the two.
        TestSupport.prefs().edit().putString("articlePurchaseDate", format.format(new Date(System.currentTimeMillis() - 13 * DAY))).apply();
        tab.parseArticles(cached("Scales"));
        TestSupport.idleFor(10);
        assertEquals("Kim|Scales|Sing daily.", row(0));

        TestSupport.prefs().edit().putString("articlePurchaseDate", format.format(new Date(System.currentTimeMillis() - 14 * DAY))).apply();
        tab.parseArticles(cached("Scales"));
        TestSupport.idleFor(10);
        assertEquals("Kim|Scales|Sing daily.|locked", row(0));

        // The subscription unlocks the row even with the 14-day-old purchase date and two clicks
        // still stored.
        TestSupport.prefs().edit().putBoolean("monthlySubscribed", true).apply();
        tab.parseArticles(cached("Scales"));
        TestSupport.idleFor(10);
        assertEquals("Kim|Scales|Sing daily.", row(0));
    }

    @Test
    public void offlineTheRetryDialogAttachesTheListOnceOnlineAndCancelGoesHome() {
        // The cache is stamped today, so only the connection decides what happens.
        TestSupport.prefs().edit().putString("jsonval", cached("Offline Song")).putString("articleDataSeed", TODAY).apply();
        TestSupport.setOffline();
        ArticleRead tab = openTab();
        // No adapter is set while offline: the list is attached only once the connection is back.
        assertNull(list().getAdapter());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestSupport.app().getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());

        HomeTabTest.press(dialog, DialogInterface.BUTTON_POSITIVE); // still offline: a new dialog
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertNull(list().getAdapter());

        HomeTabTest.setOnline();
        HomeTabTest.press(again, DialogInterface.BUTTON_POSITIVE);
        // Once online, retry shows the cached one-item list.
        assertEquals(List.of("Offline Song"), titles());

        TestSupport.setOffline();
        // Parsing while offline raises the dialog again, and its negative button navigates to the
        // home destination.
        tab.parseArticles(cached("Offline Song"));
        HomeTabTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        TestSupport.idleFor(100);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
    }
}
