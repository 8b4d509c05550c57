/*
 * Robolectric tests of app start-up. The first test resolves the launcher intent to SplashScreen
 * and takes the intent the splash starts. It builds MainActivity from that same intent, then
 * checks its first destination and its visible tab bar. The second test installs Firebase's init
 * provider by hand and starts MainActivity twice. After each start it compares the stored
 * subscription prefs and the library's queued topic operations. FirebaseApp instances are cleared
 * in a finally block, so the next test can initialise Firebase again.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensSplashThenMainActivityOnItsHomeTab() throws Exception {
        // The explicit class name makes resolveActivity look up SplashScreen in the manifest, so
        // the assertion below fails if the activity is not declared there.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(TestSupport.app(), SplashScreen.class.getName());
        assertEquals(SplashScreen.class.getName(),
                TestSupport.app().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();

        // A one-element array, because the lambda can only capture effectively final locals; it
        // stores the intent it pops so the test can still use it after the wait.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, which is why the result is kept in
        // next[0] rather than read a second time.
        TestSupport.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // Building MainActivity from the splash's own intent gives it the extras a real launch
        // would carry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TestSupport.idleFor(500);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
        // Whichever of the two bars is visible is taken; if neither is, the keto bar is taken and
        // the next assertion fails.
        BottomNavigationView tabs = main.findViewById(R.id.nav_view_premium).getVisibility() == View.VISIBLE
                ? main.findViewById(R.id.nav_view_premium) : main.findViewById(R.id.nav_view_keto);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(R.id.newTrackHomeFragment, tabs.getSelectedItemId());
        assertNotNull(main.findViewById(R.id.destinationLabel));
        assertTrue(tabs.getMenu().size() >= 2);
    }

    @Test
    public void aStartSubscribesThePushTopicsOnce() throws Exception {
        // Android creates the manifest's providers when the app's process starts; Robolectric does not
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.idleFor(500);
            assertTrue(TestSupport.prefs().getBoolean("subscribed", false));
            assertEquals("sing.songs.learn.singing_en", TestSupport.prefs().getString("subscribedTopic", ""));
            // the library queues the topic operations until its server takes them (never, here)
            SharedPreferences topics = TestSupport.app().getSharedPreferences("com.google.android.gms.appid", 0);
            String queued = "S!all,S!apppromotion,S!sing.songs.learn.singing_en,U!sing.songs.learn.singing,S!sim_us,S!1,";
            TestSupport.await(() -> topics.getString("topic_operation_queue", "").equals(queued));
            // A second start of the activity; the unchanged queue below shows that it queued no
            // topic operations again.
            Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.idleFor(500);
            assertEquals(queued, topics.getString("topic_operation_queue", ""));
        } finally {
            FirebaseApp.clearInstancesForTest();
        }
    }
}
