/*
 * Tests which navigation MainActivity shows and what it contains. On a phone that is one of six
 * bottom bars; at sw600dp it is one of six side navigation views, and stored prefs decide which
 * menu items stay. shown() asserts that exactly one view of a set is visible and returns it, so
 * the tests hold whichever variant the activity picked. Taps go through the item view or the menu
 * and are checked against the NavController's destination. Back handling is checked from each tab
 * and on home.
 */
package com.ixnonor.crafts;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sing.songs.learn.singing.R;

/** MainActivity's tabs (phone) or side navigation (tablet) of its variant, a tap, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String GROUPS = "{\"home\":{\"groups\":[{\"name\":\"Fitness\"}]}}";
    /**
     * BARS and SIDES list the variants in the same order, six ids each.
     */
    private static final int[] BARS = {R.id.nav_view, R.id.nav_view_keto, R.id.nav_view_premium, R.id.nav_view_athul,
            R.id.nav_view_baby, R.id.nav_view_sparkle};
    private static final int[] SIDES = {R.id.navigation_view, R.id.navigation_view_keto, R.id.navigation_view_premium,
            R.id.navigation_view_athul, R.id.navigation_view_baby, R.id.navigation_view_sparkle};

    @Before
    public void workManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(TestSupport.app());
    }

    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(500);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(MainActivity main, int[] ids) {
        List<View> shown = new ArrayList<>();
        for (int id : ids) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE) shown.add(main.findViewById(id));
        }
        assertEquals(1, shown.size());
        return (T) shown.get(0);
    }

    /**
     * Menu ids in menu order, so comparing lists also checks item order.
     */
    private static List<Integer> ids(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    private static int destination(MainActivity main) {
        return main.navController.getCurrentDestination().getId();
    }

    @Test
    public void phoneShowsTheTabsOfItsVariantAndATapOpensTheDestination() {
        MainActivity main = launch();
        BottomNavigationView tabs = shown(main, BARS);
        for (int id : SIDES) assertEquals(View.GONE, main.findViewById(id).getVisibility());
        // unpaid: the premium variant unless the random draw gave 0; this package drops articles and search, and
        // apps, courses and community without their stored data
        assertEquals(tabs.getId() == R.id.nav_view_premium
                ? asList(R.id.newTrackHomeFragment, R.id.newHome, R.id.onBoardingMainActivity)
                : asList(R.id.newTrackHomeFragment, R.id.newHome), ids(tabs.getMenu()));

        // A bottom bar's item views carry their menu ids, so findViewById reaches the tab to tap.
        tabs.findViewById(R.id.newHome).performClick();
        TestSupport.idleFor(200);
        assertEquals(R.id.newHome, destination(main));
        assertEquals(R.id.newHome, tabs.getSelectedItemId());
    }

    @Test
    public void storedDataKeepsAppsCoursesAndCommunityTabs() {
        // a test's own purchase flag: the paid user always gets the default (keto) variant
        TestSupport.prefs().edit().putBoolean("purchased", true).putString("groupingDatas", GROUPS)
                .putString("courseLangs", "en,fr").putBoolean("showNewAndHot", true).commit();
        // With purchased set, the visible bar must be the keto one.
        BottomNavigationView tabs = shown(launch(), BARS);
        assertEquals(R.id.nav_view_keto, tabs.getId());
        // All five tabs stay, in this order, when groups, an "en" course language and
        // showNewAndHot are stored.
        assertEquals(asList(R.id.newTrackHomeFragment, R.id.newHome, R.id.groupingFragment, R.id.dietListFragment,
                R.id.communityFragment), ids(tabs.getMenu()));

        // No groups, no "en" course language and showNewAndHot off remove the grouping, course and
        // community tabs.
        TestSupport.prefs().edit().putString("groupingDatas", "{\"home\":{\"groups\":[]}}").putString("courseLangs", "fr")
                .putBoolean("showNewAndHot", false).commit();
        tabs = shown(launch(), BARS);
        assertEquals(asList(R.id.newTrackHomeFragment, R.id.newHome), ids(tabs.getMenu()));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheSideNavigationInsteadOfTabs() {
        MainActivity main = launch();
        NavigationView side = shown(main, SIDES);
        for (int id : BARS) assertEquals(View.GONE, main.findViewById(id).getVisibility());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        // the same rules remove the side items
        assertEquals(side.getId() == R.id.navigation_view_premium
                ? asList(R.id.newTrackHomeFragment, R.id.newHome, R.id.onBoardingMainActivity)
                : asList(R.id.newTrackHomeFragment, R.id.newHome), ids(side.getMenu()));

        // performIdentifierAction fires the item as a tap would, running the view's selection
        // listener.
        side.getMenu().performIdentifierAction(R.id.newHome, 0);
        TestSupport.idleFor(200);
        assertEquals(R.id.newHome, destination(main));
        assertTrue(side.getMenu().findItem(R.id.newHome).isChecked());
    }

    @Test
    public void backReturnsHomeFromOtherTabsAndAsksBeforeExitingOnHome() {
        // GROUPS makes the groupingFragment tab exist for the loop below.
        TestSupport.prefs().edit().putString("groupingDatas", GROUPS).commit();
        MainActivity main = launch();
        BottomNavigationView tabs = shown(main, BARS);
        // From each non-home tab, back must return to home and reselect the home tab.
        for (int tab : new int[] {R.id.newHome, R.id.groupingFragment}) {
            tabs.findViewById(tab).performClick();
            TestSupport.idleFor(200);
            assertEquals(tab, destination(main));
            main.onBackPressed();
            TestSupport.idleFor(200);
            assertEquals(R.id.newTrackHomeFragment, destination(main));
            assertEquals(R.id.newTrackHomeFragment, tabs.getSelectedItemId());
        }

        // Back on home exits nothing at once; it shows the exit question.
        main.onBackPressed();
        TestSupport.idleFor(100);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // The negative button only closes the dialog; the activity keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed(); // asked again at once
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Each back press builds a new dialog rather than showing the old one again.
        assertNotSame(exit, again);
        // The positive button finishes the activity.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertTrue(main.isFinishing());
    }
}
