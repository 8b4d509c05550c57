/*
 * Robolectric tests for the favourites screen, which reads a JSON array from the "favorites"
 * preference. The tests check that one favourite is shown as a list and two as a two-column grid.
 * A tap starts SecondMainActivity in player mode, an empty array shows the no-data layout, and
 * being offline shows a retry dialog that loads once online or closes the screen on cancel. View
 * text is collected with GroupingTest's shown and withText helpers.
 */
package com.ixnonor.crafts;

import static com.ixnonor.crafts.GroupingTest.shown;
import static com.ixnonor.crafts.GroupingTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * This favourite has an image URL, so its row is expected to get a drawable. BREATHE has an
     * empty image string.
     */
    private static final String WARM_UP = "{\"code\":\"v1\",\"title\":\"Warm Up\",\"channel\":\"Vocal Coach\",\"image\":\"https://videos.example/images/cat-warmups.png\"}";
    private static final String BREATHE = "{\"code\":\"v2\",\"title\":\"Breathe\",\"channel\":\"Ana\",\"image\":\"\"}";

    /**
     * Stores the given favourites JSON, builds the screen, then idles 100 ms so the list can load
     * and lay out.
     */
    private static FavoriteActivity open(String favorites) {
        TestSupport.prefs().edit().putString("favorites", favorites).commit();
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        TestSupport.idleFor(100);
        return activity;
    }

    @Test
    public void oneFavouriteIsAListTwoAreAGridAndATapPlaysTheVideo() {
        FavoriteActivity one = open("[" + WARM_UP + "]");
        RecyclerView list = one.findViewById(R.id.favoriteRecyclerView);
        // A single favourite uses a plain layout manager, not a grid.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // Only the title is a shown TextView in the row, so the collected text is "Warm Up|"
        // alone.
        assertEquals("Warm Up|", shown(list));
        assertNotNull(((ImageView) list.findViewById(R.id.favoriteImage)).getDrawable());

        // the same intent MainActivity builds for a /video/ link holding this favourite
        ((View) withText(list, "Warm Up").getParent()).performClick();
        Intent play = shadowOf(one).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("playerfragment", false));
        assertEquals("v1", play.getStringExtra("code"));
        assertEquals("Warm Up", play.getStringExtra("title"));
        assertEquals("Vocal Coach", play.getStringExtra("channel"));

        RecyclerView grid = open("[" + WARM_UP + "," + BREATHE + "]").findViewById(R.id.favoriteRecyclerView);
        // With two favourites the list switches to a GridLayoutManager with two spans.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Warm Up|Breathe|", shown(grid));
    }

    @Test
    public void noFavouritesShowsTheEmptyLayout() {
        FavoriteActivity activity = open("[]");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.favoriteRecyclerView).getVisibility());
    }

    @Test
    public void offlineShowsRetryDialogUntilOnlineAndCancelCloses() {
        // Offline before the screen is built, so nothing is loaded on creation.
        TestSupport.setOffline();
        FavoriteActivity activity = open("[" + WARM_UP + "]");
        RecyclerView list = activity.findViewById(R.id.favoriteRecyclerView);
        // No adapter is set while offline, which is how the test tells that loading was held back.
        assertNull(list.getAdapter());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // The positive button retries. Still offline, it raises a new dialog instead of reusing
        // the old one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != dialog && second.isShowing());

        // Once online, the retry on the second dialog loads the list into the same RecyclerView.
        GroupingTest.setOnline();
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertEquals("Warm Up|", shown(list));

        TestSupport.setOffline();
        FavoriteActivity other = open("[" + WARM_UP + "]");
        // The negative button on the offline dialog finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(50);
        assertTrue(other.isFinishing());
    }
}
