/*
 * Tests SecondMainActivity's web pages and the home page of MainActivity, driving them through
 * SecondMainTest's launch and tap helpers. Every check reads Robolectric shadows: the last loaded
 * URL, the next started activity, the last evaluated JavaScript and the latest AlertDialog. Small
 * static helpers find the page's WebView and its Cookbook fragment. hourIs moves the default time
 * zone so the local hour reads a chosen value, and restoreZone puts the starting zone back after
 * each test. Preferences are shared through TestSupport.prefs.
 */
package com.ixnonor.crafts;

import static com.ixnonor.crafts.SecondMainTest.launch;
import static com.ixnonor.crafts.SecondMainTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import helper.ApiClient;
import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Read when the test instance is created, before any test changes the zone. JUnit makes a new
     * instance for each test, so each test restores the zone it started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static WebView page(SecondMainActivity activity) {
        return activity.findViewById(R.id.webView_main);
    }

    /**
     * The fragment in main_content_fragment2 is a navigation host; the page shown is its child
     * manager's primary navigation fragment. The cast fails if that page is not a
     * CookbookWebViewFragment.
     */
    static CookbookWebViewFragment fragment(SecondMainActivity activity) {
        return (CookbookWebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The local clock reads this hour now (a zone chosen so). */
    static void hourIs(int hour) {
        // Milliseconds divided by 3600000 give hours since the epoch, and % 24 gives the UTC hour
        // of the day.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        // This maps the difference into -12..+11. For example, hour 22 at UTC hour 3:
        // floorMod(22-3+12, 24) = 7, and 7-12 = -5, so GMT-05:00 reads 3-5 = 22 of the day before.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+03d always prints a sign and two digits, so -5 becomes "GMT-05:00" and 7 becomes
        // "GMT+07:00", ids that TimeZone.getTimeZone accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** The Cookbook client routes app links (SecondMainTest follows them), loads the rest, and hides the wheel when a page finishes. */
    @Test
    public void webClientsHandAppLinksToTheirRouterAndLoadTheRest() throws Exception {
        SecondMainActivity second = launch("playercategoryfragment", "category", "knit");
        // A false result means the client left the link to the WebView. A true result means the
        // app handled the link itself.
        assertFalse(tap(second, R.id.webView_main, "https://example.org/recipes"));
        assertTrue(tap(second, R.id.webView_main, "http://thecookbk.com/openurlexternally/example.org/a"));
        assertEquals("http://example.org/a", shadowOf(second).getNextStartedActivity().getDataString());
        View wheel = second.findViewById(R.id.progress_wheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // Robolectric's WebView loads nothing and fires no callbacks, so the test calls the
        // client's onPageFinished itself with the page's last URL.
        shadowOf(page(second)).getWebViewClient().onPageFinished(page(second), shadowOf(page(second)).getLastLoadedUrl());
        assertEquals(View.GONE, wheel.getVisibility());

        // the home page (NewHome in MainActivity): app links reach MainActivity.handleDeeplink and its share helpers
        SecondMainTest.installShareApps();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(TestSupport.app(), MainActivity.class)).setup().get();
        TestSupport.idleFor(500);
        main.navController.navigate(R.id.newHome);
        TestSupport.idleFor(500);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        assertFalse(tap(main, R.id.newHome_webView, "https://example.org/recipes"));
        // deeplink.example matches HomeWebViewClient's check, so the link reaches
        // MainActivity.handleDeeplink. share/whatsapp/Hi is expected to become an intent aimed at
        // com.whatsapp carrying the text Hi.
        assertTrue(tap(main, R.id.newHome_webView, "https://deeplink.example/share/whatsapp/Hi"));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp Hi", share.getPackage() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        tap(main, R.id.newHome_webView, "deeplinkapp://app/share/all/Hi");
        // share/all opens a chooser; the packages it offers are checked in this order.
        assertEquals(List.of("com.android.bluetooth", "com.whatsapp", "com.example.notes"),
                SecondMainTest.chooserPackages(shadowOf(main).getNextStartedActivity()));
        tap(main, R.id.newHome_webView, "https://deeplink.example/openurlexternally/https://example.org/b");
        Intent browser = shadowOf(main).getNextStartedActivity();
        // With a full https URL after openurlexternally, the view intent carries that URL
        // unchanged.
        assertEquals(Intent.ACTION_VIEW + " https://example.org/b", browser.getAction() + " " + browser.getDataString());
    }

    /** The page URL: the app's parameters (unless #noparams), the appname markers, nameinapp from the title. */
    @Test
    public void pageUrlIsBuiltFromItsArguments() {
        // The expected query parameters come from the app's own ApiClient, so the test need not
        // spell them out.
        String params = new ApiClient(TestSupport.app(), null, null).getQueryParams(TestSupport.app());
        String pkg = TestSupport.app().getPackageName();
        SecondMainActivity aerobic = launch("playerAerobicfragment", "category", "dance");
        // Expected layout: the player prefix, the category, the page marker, the tail, the app
        // parameters, then the appname. nameinapp is empty because no title was passed. The
        // aerobic page uses a fixed appname, while shorts uses the package name plus _shorts.
        assertEquals(SecondMainTest.PLAYER + "dance&aerobicdanceforlearn" + SecondMainTest.TAIL + params
                + "&appname=aerobics.workout.weightloss&nameinapp=", shadowOf(page(aerobic)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page(aerobic).getVisibility());
        SecondMainActivity shorts = launch("playerShortsfragment", "category", "reels");
        assertEquals(SecondMainTest.REEL + "reels" + SecondMainTest.TAIL + params + "&appname=" + pkg + "_shorts&nameinapp=",
                shadowOf(page(shorts)).getLastLoadedUrl());
        // Committed before launch, because the lesson page builds its appname from currentCourseId
        // when it loads.
        TestSupport.prefs().edit().putString("currentCourseId", "course7").commit();
        SecondMainActivity lesson = launch("playerLearningfragment", "code", "v1", "title", "L");
        assertTrue(shadowOf(page(lesson)).getLastLoadedUrl().endsWith("&fromLessonModule" + SecondMainTest.TAIL + params + "&appname=course7&nameinapp="));

        // An openurl link loads its target in the same page with the tail and parameters added.
        // nameinapp comes from catdisplayname: Nail%20Art is decoded to Nail Art, form-encoded
        // again as Nail+Art, and also becomes the activity title.
        tap(lesson, R.id.webView_main, "https://nailartrstream.in/openurl/https://app.example/p?catdisplayname=Nail%20Art");
        assertEquals("https://app.example/p?catdisplayname=Nail%20Art" + SecondMainTest.TAIL + params + "&nameinapp=Nail+Art",
                shadowOf(page(lesson)).getLastLoadedUrl());
        assertEquals("Nail Art", lesson.getTitle());
    }

    /** Night (19:00-05:59) darkens the page; the first player page of a day counts the video streak once. */
    @Test
    public void nightBackgroundAndDailyVideoStreak() {
        hourIs(12);
        // Three streak days, the last counted two days ago, so the next player page on this day
        // should add one.
        TestSupport.prefs().edit().putInt("VideoStreakCount", 3).putLong("StreakLastClickTime", System.currentTimeMillis() - 2 * 86400000L).commit();
        // At noon the page keeps a background colour of 0. searchFragment is not a player page, so
        // the streak is not touched.
        assertEquals(0, shadowOf(page(launch("searchFragment"))).getBackgroundColor());
        assertEquals(3, TestSupport.prefs().getInt("VideoStreakCount", 0)); // not a player page
        launch("playercategoryfragment", "category", "knit");
        assertEquals(4, TestSupport.prefs().getInt("VideoStreakCount", 0));
        assertTrue(TestSupport.prefs().getBoolean("streakIncreased", false));
        long clicked = TestSupport.prefs().getLong("StreakLastClickTime", 0);
        // The player page stamps the current time as the streak click, which is checked to within
        // a minute.
        assertTrue(System.currentTimeMillis() - clicked < 60000);

        hourIs(22);
        SecondMainActivity night = launch("playerShortsfragment", "category", "reels");
        // Launching a second player page leaves the count at 4, because the click time was just
        // stamped.
        assertEquals(4, TestSupport.prefs().getInt("VideoStreakCount", 0)); // same day
        // At 22:00 the local clock is inside the night window, so the page takes the night
        // background.
        assertEquals(night.getColor(R.color.night_webview_bg), shadowOf(page(night)).getBackgroundColor());
    }

    /** Back goes back inside the page while it has history, then leaves: the first page finishes the activity. */
    @Test
    public void backGoesBackInThePageThenLeaves() {
        SecondMainActivity activity = launch("playercategoryfragment", "category", "knit");
        assertTrue(fragment(activity).backstackEnabled);
        shadowOf(page(activity)).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // While the page has history, back calls goBack once and the activity stays.
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page(activity)).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With no history left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** screenshotshare sends a PNG of the page through the FileProvider; speech and short links call the page's JS. */
    @Test
    public void screenshotShareAndPageNotifications() throws Exception {
        // Cleared before this test's first share, because the share image is written into a folder
        // the FileProvider must resolve.
        TestSupport.resetFileProvider();
        SecondMainActivity activity = launch("playercategoryfragment", "category", "knit");
        // Robolectric's WebView never takes a size (its setFrame does not run): give it the one a screen would
        ReflectionHelpers.setField(page(activity), "mRight", 320);
        // With mLeft and mTop at 0, these fields give the view 320x480 px, so the screenshot
        // bitmap has a size.
        ReflectionHelpers.setField(page(activity), "mBottom", 480);
        // The link starts a chooser that wraps an ACTION_SEND intent. The intent's image URI uses
        // the package name plus .my.package.name.provider as its authority and carries the
        // read-permission grant. The PNG is written to my_images/Image_123.png in the external
        // cache.
        tap(activity, R.id.webView_main, "nailartrstream://appscreenshotshare");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND + " image/* content://" + activity.getPackageName() + ".my.package.name.provider",
                send.getAction() + " " + send.getType() + " " + image.getScheme() + "://" + image.getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File png = new File(activity.getExternalCacheDir(), "my_images/Image_123.png");
        assertTrue(png.length() > 0);

        ShadowTextToSpeech tts = shadowOf(activity.textToSpeech);
        // The test reports engine start-up as successful before asking the page to speak.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The %20 in the link is decoded before the text is spoken.
        tap(activity, R.id.webView_main, "nailartrstream://appspeakwithcallback/Hello%20there");
        assertEquals("Hello there", tts.getLastSpokenText());
        TestSupport.idleFor(100);
        // After the speech, the page is told through its speechComplete function once the main
        // looper has run.
        assertEquals("javascript:speechComplete()", shadowOf(page(activity)).getLastEvaluatedJavascript());
        tap(activity, R.id.webView_main, "nailartrstream://appstopspeak");
        assertTrue(tts.isStopped());

        // A created short link is passed back to the page through its shortLinkCreated function,
        // posted on the main looper.
        fragment(activity).notifyShortLinkCreated(Uri.parse("https://links.example/abc"));
        TestSupport.idleFor(100);
        assertEquals("javascript:shortLinkCreated()", shadowOf(page(activity)).getLastEvaluatedJavascript());
    }

    /** Offline: no load, the retry dialog; retry offline shows it again, retry online loads the page, cancel leaves. */
    @Test
    public void offlineRetryDialog() {
        TestSupport.setOffline();
        SecondMainActivity activity = launch("playercategoryfragment", "category", "knit");
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
        // Offline the page loads nothing, and the wheel is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_wheel).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retrying while still offline opens a new dialog instead of reusing the first one, and
        // still loads nothing.
        assertTrue(again != dialog && again.isShowing());
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Report a connected Wi-Fi network, so the next retry finds the app online.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertTrue(shadowOf(page(activity)).getLastLoadedUrl().startsWith(SecondMainTest.PLAYER + "knit"));

        // The cancel button of the first dialog still acts after later dialogs have been shown,
        // and it finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        assertTrue(activity.isFinishing());
    }
}
