/*
 * Tests OtherCategoriesActivity against a local ContentServer that is started once for the whole
 * class. The extras the activity gets are saved to prefs. Its list then shows the app's own entry,
 * the server's categories, and articles found by a search on the app's name. The categories are
 * cached in prefs under CACHE for the next open. ContentServer.held can hold back a response until
 * a latch opens, and ContentServer.requests records what was asked. A failed download or an
 * offline state shows a non-cancellable retry dialog. h1000dp gives a tall screen, so the
 * RecyclerView lays out enough rows for the text checks.
 */
package com.ixnonor.crafts;

import static com.ixnonor.crafts.GroupingTest.shown;
import static com.ixnonor.crafts.GroupingTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;
import com.ixnonor.crafts.server.ContentServer;

import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OtherCategoriesTest {
    /**
     * The prefs key of the cached categories: the package name followed by the language and
     * "_cat".
     */
    private static final String CACHE = "aerobics.workout.weightloss_en_cat";

    @BeforeClass
    public static void startServer() throws Exception {
        // The server lives for the whole class, so recorded requests from every test stay in
        // ContentServer.requests.
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** what the grouping screen sends for the Fitness group's app */
    private static OtherCategoriesActivity open() {
        // The extras the grouping screen sends for the Fitness group's app.
        return Robolectric.buildActivity(OtherCategoriesActivity.class, new Intent(TestSupport.app(), OtherCategoriesActivity.class)
                .putExtra("name", "Aerobics Workout").putExtra("image", "https://apps.example/images/a3-front.png")
                .putExtra("desc", "Move every day").putExtra("package_name", "aerobics.workout.weightloss")).setup().get();
    }

    @Test
    public void showsAppAndServerCategoriesThenCachedOnesWithFoundArticles() throws Exception {
        OtherCategoriesActivity first = open();
        assertEquals("Aerobics Workout", TestSupport.prefs().getString("otherCatTopName", ""));
        assertEquals("https://apps.example/images/a3-front.png", TestSupport.prefs().getString("otherCatTopImage", ""));
        assertEquals("Move every day", TestSupport.prefs().getString("otherCatTopDesc", ""));
        assertEquals("aerobics.workout.weightloss", TestSupport.prefs().getString("currentAppName", ""));
        View list = first.findViewById(R.id.subCatDataListRV);
        // Waits for both the categories in the list and the cache write, since the second open
        // below needs the cache.
        TestSupport.await(() -> shown(list).contains("Dance Cardio|") && !TestSupport.prefs().getString(CACHE, "").isEmpty());
        // Row order: the app's name and description, then the server's categories.
        assertTrue(shown(list).startsWith("Aerobics Workout|Move every day|Low Impact|Dance Cardio|"));
        assertEquals(View.GONE, first.findViewById(R.id.catProgressBar).getVisibility());
        // a configuration change the activity handles itself (a rotation): the new layout shows the list
        first.onConfigurationChanged(first.getResources().getConfiguration());
        TestSupport.idleFor(50);
        assertTrue(shown(first.findViewById(R.id.subCatDataListRV)).startsWith("Aerobics Workout|Move every day|Low Impact|Dance Cardio|"));
        assertEquals(View.GONE, first.findViewById(R.id.catProgressBar).getVisibility());

        // next time the cached categories show at once and the articles found for the name follow
        OtherCategoriesActivity again = open();
        View cached = again.findViewById(R.id.subCatDataListRV);
        TestSupport.idleFor(50);
        assertTrue(shown(cached).startsWith("Aerobics Workout|Move every day|Low Impact|Dance Cardio|"));
        // Articles come from a separate search and arrive after the cached categories are shown.
        TestSupport.await(() -> shown(cached).contains("Low Impact Aerobics at Home|"));
        // The search is asked with the app's name as query and "en" as language.
        assertTrue(ContentServer.requests.stream().anyMatch(r -> r.path.endsWith("/blogs-search-api.php")
                && "Aerobics Workout".equals(r.param("query")) && "en".equals(r.param("lang"))));

        ((View) withText(cached, "Low Impact Aerobics at Home").getParent().getParent()).performClick();
        Intent article = shadowOf(again).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("201", article.getStringExtra("id"));
        ((View) withText(cached, "Dance Cardio").getParent()).performClick();
        assertEquals("Dance Cardio", shadowOf(again).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void articlesFoundBeforeTheCategoriesFollowThem() throws Exception {
        // The latch holds the category response back, so the article search answers first.
        CountDownLatch categories = new CountDownLatch(1);
        ContentServer.held.put("/videos_api/cdn/aerobics.workout.weightloss", categories);
        OtherCategoriesActivity activity = open();
        // pendingArticles is set once the search has answered before the categories arrived.
        TestSupport.await(() -> ReflectionHelpers.getField(activity, "pendingArticles") != null); // the search answered
        categories.countDown();
        View list = activity.findViewById(R.id.subCatDataListRV);
        TestSupport.await(() -> shown(list).contains("Low Impact Aerobics at Home|"));
        // The held articles are placed after the categories, under an "Articles" heading.
        assertTrue(shown(list).startsWith("Aerobics Workout|Move every day|Low Impact|Dance Cardio|Articles|Low Impact Aerobics at Home|"));
    }

    @Test
    public void aFailedCategoryDownloadOffersTheRetryDialog() throws Exception {
        OtherCategoriesActivity activity = Robolectric.buildActivity(OtherCategoriesActivity.class,
                new Intent(TestSupport.app(), OtherCategoriesActivity.class).putExtra("name", "Aerobics Workout")
                        .putExtra("package_name", "no.such.app")).setup().get(); // the server has no categories for it
        // The server has no categories for this package, so the download fails and the dialog
        // appears.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // The progress bar stays visible while the retry dialog is showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.catProgressBar).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog); // asked again, failed again
        // One request from the first try and one from the retry; the count holds because no other
        // test asks for this path.
        assertEquals(2, ContentServer.requests.stream().filter(r -> r.path.equals("/videos_api/cdn/no.such.app")).count());
    }

    @Test
    public void offlineShowsRetryDialogUntilOnlineAndCancelCloses() throws Exception {
        TestSupport.setOffline();
        OtherCategoriesActivity activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so the user must choose retry or cancel.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // A retry while still offline brings up a new dialog at once.
        assertTrue(second != dialog && second.isShowing());

        GroupingTest.setOnline();
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View list = activity.findViewById(R.id.subCatDataListRV);
        // Once online, the retry loads the categories into the list.
        TestSupport.await(() -> shown(list).contains("Low Impact|Dance Cardio|"));

        TestSupport.setOffline();
        OtherCategoriesActivity other = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(50);
        // Cancel in the offline dialog finishes the activity.
        assertTrue(other.isFinishing());
    }
}
