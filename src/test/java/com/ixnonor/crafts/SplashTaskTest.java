/*
 * Tests MainActivity's server-driven splash popup and the background fetches of the language list
 * and the course list, against the local ContentServer. setUp() puts the test WorkManager and
 * Picasso's content provider in place before each test builds MainActivity. popup() clears the
 * static splashShown flag and recreates MainActivity, then idles until splashDialog is showing; a
 * message already shown is skipped, so each call shows the next one. drain() discards the intents
 * started so far, so that after a click getNextStartedActivity returns only what that click
 * started, and asked() checks ContentServer's recorded request paths.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.server.ContentServer;
import com.squareup.picasso.PicassoProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sing.songs.learn.singing.R;

/** The server's splash popup (SplashTask) and the background fetches of languages and courses. */
@RunWith(RobolectricTestRunner.class)
public class SplashTaskTest {
    /**
     * Captured when the test instance is built; the French case changes the default locale through
     * languageset, and restoreLocale puts it back.
     */
    private final Locale initial = Locale.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Before
    public void setUp() {
        // Work that MainActivity enqueues then runs on the test WorkManager rather than an
        // uninitialized one.
        WorkManagerTestInitHelper.initializeTestWorkManager(TestSupport.app());
        Robolectric.setupContentProvider(PicassoProvider.class); // what the manifest's provider does at app start
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(initial);
    }

    /** The popup is asked for when MainActivity is created on the Discover tab: here it is recreated there. */
    private static Dialog popup(ActivityController<MainActivity> controller) throws Exception {
        // The flag is static, so set(null, false) clears it without an instance.
        java.lang.reflect.Field shown = MainActivity.class.getDeclaredField("splashShown");
        shown.setAccessible(true);
        shown.set(null, false); // once per process
        // Recreating runs onCreate again on the Discover tab chosen earlier, which asks for the
        // popup.
        controller.recreate();
        MainActivity main = controller.get();
        TestSupport.await(() -> { // the clock moves on for Picasso's delayed batches
            TestSupport.idleFor(100);
            return main.splashDialog != null && main.splashDialog.isShowing();
        });
        // The dialog is the activity's own field, so a test can read its views and click its
        // buttons directly.
        return main.splashDialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** forgets the screens started so far (the opening may start the premium screen) */
    private static void drain(ActivityController<MainActivity> controller) {
        while (shadowOf(controller.get()).getNextStartedActivity() != null) continue;
    }

    private static boolean asked(String path) {
        // A prefix match, so a request counts whatever follows the given path.
        return ContentServer.requests.stream().anyMatch(r -> r.path.startsWith(path));
    }

    @Test
    public void popupShowsTheServersMessageAndImageAndItsButtonActsByType() throws Exception {
        TestSupport.prefs().edit().putInt("appOpenedtime", 10).commit(); // not the second opening (no popup then)
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The popup is only asked for on the Discover tab, so the test moves there and idles
        // before calling popup().
        controller.get().navController.navigate(R.id.newHome);
        TestSupport.idleFor(200);

        Dialog inapp = popup(controller);
        assertEquals("New: daily warm ups", text(inapp, R.id.textFlash));
        assertEquals("Start", text(inapp, R.id.buttonText));
        assertNotNull(((ImageView) inapp.findViewById(R.id.imageFlash)).getDrawable());
        // The popup's image was fetched from the server by Picasso.
        assertTrue(asked("/images/splash-warmups.png"));
        drain(controller);
        inapp.findViewById(R.id.flashButton).performClick(); // inapp: the app's link deeplink.example/articles
        TestSupport.idleFor(100);
        assertFalse(inapp.isShowing());
        Intent articles = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), articles.getComponent().getClassName());
        // The inapp link opens SecondMainActivity on its article fragment.
        assertTrue(articles.getBooleanExtra("articlefragment", false));

        Dialog url = popup(controller); // a message shown before is not shown again: the next one
        assertEquals("Sing along in premium", text(url, R.id.textFlash));
        drain(controller);
        url.findViewById(R.id.flashButton).performClick(); // url: opens deeplink.example/premium
        // The url popup starts both a system view intent and the onboarding screen; the two are
        // read one after the other.
        assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction()); // also to the system
        assertEquals(OnBoardingMainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // With languageset fr, the next popup is the French message.
        TestSupport.prefs().edit().putString("languageset", "fr").commit();
        Dialog display = popup(controller);
        assertEquals("Nouveau : échauffements", text(display, R.id.textFlash));
        drain(controller);
        // The display type only closes the dialog; no screen is started.
        display.findViewById(R.id.imageFlash).performClick(); // display: only closes
        assertFalse(display.isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backgroundFetchesStoreTheLanguagesAndTheCourseList() throws Exception {
        // Creating MainActivity starts both background fetches.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls until both keys are stored, whichever fetch ends first.
        TestSupport.await(() -> TestSupport.prefs().contains("appLanguages") && TestSupport.prefs().contains("courseVisibility"));
        assertEquals("[\"en\",\"fr\"]",
                new JSONObject(TestSupport.prefs().getString("appLanguages", "")).getJSONArray("languages").toString());
        // Two languages are listed, so multiplelanguages is turned on.
        assertTrue(TestSupport.prefs().getBoolean("multiplelanguages", false));
        assertEquals("Learn Singing", new JSONObject(TestSupport.prefs().getString("courseVisibility", ""))
                .getJSONArray("courses").getJSONObject(0).getString("title"));

        // a course list stored and checked today is not fetched again
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // Setting CourseVisibleSeed to today makes the app skip the course fetch. The "{}" marker
        // would be replaced by a refetch, and removing appLanguages means its return shows the
        // fetch round has run.
        TestSupport.prefs().edit().putString("courseVisibility", "{}").putString("CourseVisibleSeed", today)
                .remove("appLanguages").commit();
        // Cleared so asked() sees only the requests of this second opening.
        ContentServer.requests.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.await(() -> TestSupport.prefs().contains("appLanguages"));
        // No request under /app-console/ was made, so the course list was not fetched again.
        assertFalse(asked("/app-console/"));
        assertEquals("{}", TestSupport.prefs().getString("courseVisibility", ""));
    }
}
