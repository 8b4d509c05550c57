/*
 * Robolectric tests for the workout finish screen, the pack detail list and the recipe screen.
 * Each test seeds shared preferences through TestSupport, builds an activity with setup(), then
 * checks visible views, the rewritten preference JSON, the MediaPlayers created and the intents
 * started. The @Before hook records every MediaPlayer that is constructed, so sounds can be
 * checked in the order they were created. Timed steps such as the delayed day-end clip are driven
 * by idling the main looper for set spans.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;
import com.ixnonor.crafts.keto.recipe.RecipeActivity;
import com.ixnonor.crafts.keto.you.PackListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import packs.Pack;
import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    /**
     * Every MediaPlayer built during a test, in creation order. The first test relies on this
     * order: index 0 is the applause and index 1 is the day-end clip. JUnit makes a new test
     * instance per method, so each test starts with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        // Robolectric plays no media of its own: every raw sound is a 10 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Each MediaPlayer constructed anywhere in the app is appended here, including ones
        // created from raw resources. Tests can then reach players they never held a reference to.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Writes the tapped day as "dateClicked" and the earlier finished list as "finishedData", then
     * builds the finish screen for the "Abs" pack. commit() writes synchronously, so the values
     * are in place before the activity reads them during setup().
     */
    private ExerciseFinishActivity finish(int day, String finishedData) {
        TestSupport.prefs().edit().putInt("dateClicked", day).putString("finishedData", finishedData).commit();
        return Robolectric.buildActivity(ExerciseFinishActivity.class,
                new Intent().putExtra("pack_name", "Abs")).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * For the seven day slots, the first `days` show their tick and hide their label, and the rest
     * do the opposite. With days = 3, slots 1–3 show ticks and slots 4–7 show text. With 0, no
     * ticks show. With 7 or more, every slot is ticked.
     */
    private static void assertTicked(Activity activity, int days) {
        int[] texts = {R.id.dayOneText, R.id.dayTwoText, R.id.dayThreeText, R.id.dayFourText,
            R.id.dayFiveText, R.id.daySixText, R.id.daySevenText};
        int[] ticks = {R.id.dayOneTick, R.id.dayTwoTick, R.id.dayThreeTick, R.id.dayFourTick,
            R.id.dayFiveTick, R.id.daySixTick, R.id.daySevenTick};
        for (int i = 0; i < 7; i++) {
            assertEquals("day " + (i + 1), i < days ? View.GONE : View.VISIBLE,
                    activity.findViewById(texts[i]).getVisibility());
            assertEquals("tick " + (i + 1), i < days ? View.VISIBLE : View.GONE,
                    activity.findViewById(ticks[i]).getVisibility());
        }
    }

    @Test
    public void finishedExerciseRecordsTheDayShowsTotalsCelebratesAndDoneOpensMain() throws Exception {
        // The assertions below expect 150 to show as "2" with "Min Total" (150 / 60 = 2.5, shown
        // as 2) and 12.5 to show as "13" calories.
        TestSupport.prefs().edit().putLong("totalWorkoutTime", 150).putFloat("metValueSum", 12.5f).commit();
        ExerciseFinishActivity finish = finish(3,
                "[{\"finishCatName\":\"Abs\",\"finishDay\":2},{\"finishCatName\":\"Legs\",\"finishDay\":5}]");

        // the pack's older day gives way to today's
        JSONArray saved = new JSONArray(TestSupport.prefs().getString("finishedData", ""));
        // The comparison uses JSONArray.toString(), so order matters. The kept Legs entry comes
        // first and the new Abs entry for day 3 is appended at the end.
        assertEquals("[{\"finishCatName\":\"Legs\",\"finishDay\":5},{\"finishCatName\":\"Abs\",\"finishDay\":3}]",
                saved.toString());
        // Day 3 of the pack is labelled as week 1.
        assertEquals("Abs week 1", text(finish, R.id.textViewPack));
        assertEquals("2", text(finish, R.id.totalWorkoutTime));
        assertEquals("Min Total", text(finish, R.id.minTotal));
        assertEquals("13", text(finish, R.id.caloriesBurned));
        assertEquals(View.VISIBLE, finish.findViewById(R.id.totalCalorieLayout).getVisibility());
        assertTicked(finish, 3);
        // The confetti is already running once setup() returns, with no looper idling needed.
        assertTrue(((KonfettiView) finish.findViewById(R.id.viewKonfetti)).isActive());

        // the applause at once, one of the day-end clips 6.3 s later
        assertEquals(2, players.size());
        // The applause player was created before the day-end player, which is why it sits at index
        // 0 and is already playing.
        assertEquals(R.raw.applause, shadowOf(players.get(0)).getSourceResId());
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        // The day-end clip is picked from three resources, so the test accepts any of them rather
        // than one fixed id.
        assertTrue(Arrays.asList(R.raw.day_end1, R.raw.day_end2, R.raw.day_end3)
                .contains(shadowOf(players.get(1)).getSourceResId()));
        // At 6.0 s the second player is prepared but not started, and by 6.4 s it has started.
        // These two checks bracket the 6.3 s delay.
        TestSupport.idleFor(6000);
        assertEquals(State.PREPARED, shadowOf(players.get(1)).getState());
        TestSupport.idleFor(400);
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());

        finish.findViewById(R.id.doneCardView).performClick();
        Intent main = shadowOf(finish).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags are compared for equality, so adding any other flag to the Done intent would
        // fail this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
    }

    /**
     * The French qualifier switches the app away from English, and that is what hides the totals
     * layouts checked below.
     */
    @Test
    @Config(qualifiers = "fr")
    public void laterDayIsKeptShortWorkoutInSecondsAndTotalsHiddenOutsideEnglish() throws Exception {
        TestSupport.prefs().edit().putLong("totalWorkoutTime", 45).commit();
        // The stored Abs day 9 is later than today's day 3, so it is not replaced. Instead the
        // list grows to two entries.
        ExerciseFinishActivity finish = finish(3, "[{\"finishCatName\":\"Abs\",\"finishDay\":9}]");

        assertEquals(2, new JSONArray(TestSupport.prefs().getString("finishedData", "")).length());
        // The ticks follow the stored day modulo seven: 9 % 7 = 2 ticked slots.
        assertTicked(finish, 9 % 7);
        // A total of 45 is shown as-is with "Sec Total", in contrast to the 150 of the previous
        // test, which is shown in minutes.
        assertEquals("45", text(finish, R.id.totalWorkoutTime));
        assertEquals("Sec Total", text(finish, R.id.minTotal));
        assertEquals(View.GONE, finish.findViewById(R.id.totalCalorieLayout).getVisibility());
        assertEquals(View.GONE, finish.findViewById(R.id.totalTimeLayout).getVisibility());
    }

    @Test
    public void shareSendsTheFinishScreenImageWithoutAStoragePermission() throws Exception {
        TestSupport.resetFileProvider();
        // An empty finishedData string stands for a first-ever finish with no earlier entries.
        ExerciseFinishActivity finish = finish(1, "");
        View share = finish.findViewById(R.id.shareCardView);

        share.performClick(); // Android 10 and later: the app's own cache needs no permission
        assertNull(shadowOf(finish).getLastRequestedPermission());
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Take a look at " + finish.getString(R.string.app_name) + " Download the app:sing.songs.learn.singing",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a content URI from the app's FileProvider authority, pointing at a fixed
        // file name under the my_images path.
        assertEquals(Uri.parse("content://sing.songs.learn.singing.my.package.name.provider/my_images/Image_123.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // This is a bit test, not equality, so other flags may be set alongside read permission.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The screen image was actually written to the external cache directory and is not empty.
        assertTrue(new File(finish.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
        // Both cards are checked after the share click, so whatever the capture does to them must
        // leave them visible.
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.VISIBLE, finish.findViewById(R.id.doneCardView).getVisibility());
    }

    @Test
    public void packDetailsShowTitleImageAndItems() {
        // A pack with a null image and two items.
        Pack pack = new Pack("Abs", null, new ArrayList<>(Arrays.asList("Crunches", "Plank")));
        // "itemPremium" is passed as the string "true", not as a boolean extra.
        PackListActivity list = Robolectric.buildActivity(PackListActivity.class,
                new Intent().putExtra("pack_extra", pack).putExtra("itemPremium", "true")).setup().get();
        // Idling lets the RecyclerView lay out its rows before they are counted.
        TestSupport.idleFor(100);

        assertEquals("Abs", ((CollapsingToolbarLayout) list.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        ImageView image = list.findViewById(R.id.collapsing_toolbar_bg);
        // With a null image, the toolbar background is the default diet tile.
        assertEquals(R.drawable.tile_default_diet, shadowOf(image.getDrawable()).getCreatedFromResId());
        RecyclerView items = list.findViewById(R.id.exercisesRecyclerView);
        // Both items fit on screen, so the laid-out child count equals the item count.
        assertEquals(2, items.getChildCount());
        View second = items.getChildAt(1);
        // Item numbers are 1-based: the second row shows "2".
        assertEquals("2", ((TextView) second.findViewById(R.id.packItemNumber)).getText().toString());
        assertEquals("Plank", ((TextView) second.findViewById(R.id.packItemName)).getText().toString());

        // a pack with an image loads it through Glide, the default tile standing in meanwhile
        pack = new Pack("Legs", "https://img.example/legs.png", new ArrayList<>());
        // This launch has no "itemPremium" extra and an empty item list.
        list = Robolectric.buildActivity(PackListActivity.class, new Intent().putExtra("pack_extra", pack)).setup().get();
        image = list.findViewById(R.id.collapsing_toolbar_bg);
        // This is checked right after setup(), before Glide has delivered anything.
        assertEquals(R.drawable.tile_default_diet, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recipeShowsItsLayout() {
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        // The first child of the content root is itself the TextView holding the recipe title.
        View content = ((android.view.ViewGroup) recipe.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(recipe.getString(R.string.recipe_title), ((TextView) content).getText().toString());
    }
}
