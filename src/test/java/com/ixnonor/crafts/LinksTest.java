/*
 * Tests that give MainActivity a link, either as the intent's data with ACTION_VIEW or as the
 * "link" extra, and then check where it led. The result is read from three places: the
 * NavController's current destination, the latest dialog, or the intents the activity started,
 * which started() pops from Robolectric's queue. When a link leads on to another screen, the
 * started intent is built into the next activity, so each hop is checked. That hop may be
 * MainActivity restarting itself, then SecondMainActivity. The last test calls handleDeeplink
 * directly, as pages and the splash popup do, and every test first installs a test WorkManager.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.aravind.onetimepurchase.PremiumOneTime;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sing.songs.learn.singing.R;

/** Links given to MainActivity: intent data, the `link` extra, and the routes of handleDeeplink. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * The class names that started() matches against the components of started intents.
     */
    private static final String MAIN = MainActivity.class.getName(), SECOND = SecondMainActivity.class.getName();

    @Before
    public void workManager() {
        // Runs before each test, so each MainActivity built here gets a test WorkManager instance
        // in place of the default initialisation.
        WorkManagerTestInitHelper.initializeTestWorkManager(TestSupport.app());
    }

    /**
     * setup() takes the activity through create, start and resume; the 500 ms idle lets posted
     * work and navigation finish before the caller reads the result.
     */
    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idleFor(500);
        return main;
    }

    private static MainActivity link(String url) {
        TestSupport.prefs().edit().putInt("appOpenedtime", 0).commit(); // no premium screen on top of the link's
        return open(new Intent(TestSupport.app(), MainActivity.class).putExtra("link", url));
    }

    /** the latest intent the activity started for this class name or action (others, such as offers, are skipped) */
    private static Intent started(Activity activity, String what) {
        // Robolectric returns started intents newest first. The loop drops each one that does not
        // match, so a second call only sees intents older than the last match. It throws once the
        // queue runs empty.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + what);
    }

    /**
     * The id of the NavController's current destination, compared with navigation ids from R.
     */
    private static int destination(MainActivity main) {
        return main.navController.getCurrentDestination().getId();
    }

    @Test
    public void intentDataOpensTheOneTimeOfferOrThePrivacyPage() {
        // The open count starts at 4 with introductoryshow set; after the restart the count read
        // back is 5.
        TestSupport.prefs().edit().putInt("appOpenedtime", 4).putBoolean("introductoryshow", true).commit();
        Intent promo = new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/promoOneTime"));
        MainActivity first = open(promo);
        // The promo link makes this instance finish and start MainActivity again with
        // fromPromoOneTime set.
        assertTrue(first.isFinishing());
        Intent restart = started(first, MAIN);
        assertTrue(restart.getBooleanExtra("fromPromoOneTime", false));
        // the restarted screen takes back the open count kept aside and shows the offer
        started(open(restart), PremiumOneTime.class.getName());
        assertEquals(5, TestSupport.prefs().getInt("appOpenedtime", 0));

        // The privacyPage link opens PrivacyAndTerms with the "privacy" extra set to "privacy".
        Intent privacy = started(open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/privacyPage"))),
                PrivacyAndTerms.class.getName());
        assertEquals("privacy", privacy.getStringExtra("privacy"));
    }

    @Test
    public void linkOpensTheTabOrScreenItNames() {
        TestSupport.prefs().edit().putString("courseLangs", "en").putString("monthlyPrice", "$1.99").commit();
        assertEquals(R.id.dietListFragment, destination(link("https://deeplink.example/courses/12")));
        // Links without a scheme reach their routes just as the https form does.
        assertEquals(R.id.articleRead, destination(link("deeplink.example/PageArticle")));
        assertEquals(R.id.newTrackHomeFragment, destination(link("deeplink.example/homePage")));
        started(link("deeplink.example/hotAndNew"), CommunityActivity.class.getName());
        // This link shows a dialog instead of navigating; the dialog holds the premium card view.
        link("deeplink.example/fullAppConsumable");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.premiumcardview));
        // courses in another language only: home instead
        TestSupport.prefs().edit().putString("courseLangs", "fr").commit();
        assertEquals(R.id.newTrackHomeFragment, destination(link("https://deeplink.example/courses/12")));
    }

    @Test
    public void linkOpensArticlesAndCategoryVideosInSecondMainActivity() throws Exception {
        // "true||true" means articlefragment is true, push is true, and the id extra is an empty
        // string; a missing id would print as "null".
        Intent articles = started(link("deeplink.example/articles"), SECOND);
        assertEquals("true||true", articles.getBooleanExtra("articlefragment", false) + "|" + articles.getStringExtra("id")
                + "|" + articles.getBooleanExtra("push", false));
        assertEquals("42", started(link("deeplink.example/article/42"), SECOND).getStringExtra("id"));

        // The JSON is URL-encoded into a single path segment; the route decodes it into the code,
        // title and channel extras.
        Intent video = started(link("deeplink.example/video/" + URLEncoder.encode(
                "{\"code\":\"v1\",\"title\":\"Scales\",\"channel\":\"Vox\",\"image\":\"\"}", "UTF-8")), SECOND);
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("v1|Scales|Vox", video.getStringExtra("code") + "|" + video.getStringExtra("title") + "|"
                + video.getStringExtra("channel"));

        // tags and categories: no interstitial loads here, so the video list opens at once
        Intent tag = started(link("https://deeplink.example/tags/warm%20ups"), SECOND);
        // %20 is decoded to a space; code and name both get "warm ups", sliding is a String "true"
        // and tag is a boolean true.
        assertTrue(tag.getBooleanExtra("videofragment", false));
        assertEquals("warm ups|warm ups|true|true", tag.getStringExtra("code") + "|" + tag.getStringExtra("name") + "|"
                + tag.getStringExtra("sliding") + "|" + tag.getBooleanExtra("tag", false));
        Intent category = started(link("https://deeplink.example/category/Pop"), SECOND);
        // The default of true makes this prove that the category route sets tag to false
        // explicitly.
        assertFalse(category.getBooleanExtra("tag", true));

        // SecondMainActivity built from the category intent navigates to the sliding video list
        // and hands the extras on as destination arguments.
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, category).setup().get();
        TestSupport.idleFor(500);
        assertEquals(R.id.videoSlidingFragment, second.navController.getCurrentDestination().getId());
        Bundle args = second.navController.getCurrentBackStackEntry().getArguments();
        assertEquals("Pop|Pop|true|false", args.getString("code") + "|" + args.getString("name") + "|"
                + args.getString("sliding") + "|" + args.getBoolean("tag"));
    }

    @Test
    public void pageLinksOpenTheirPageInSecondMainActivity() {
        // Everything after referralurl/ is taken as the page URL; MainActivity restarts itself
        // with fragment "webview" and an args bundle in which referal and params are both true.
        Intent referral = started(link("deeplink.example/referralurl/https://app.example/wellness/terms.php"), MAIN);
        Bundle args = referral.getBundleExtra("args");
        // One expected string serves both hops, since the page reaches SecondMainActivity with its
        // arguments unchanged.
        String expected = "webview|https://app.example/wellness/terms.php|true|true";
        assertEquals(expected, referral.getStringExtra("fragment") + "|" + args.getString("url") + "|"
                + args.getBoolean("referal") + "|" + args.getBoolean("params"));
        // MainActivity hands the page on to SecondMainActivity, whose page screen reads these arguments
        Intent page = started(open(referral), SECOND);
        args = page.getBundleExtra("args");
        assertEquals(expected, page.getStringExtra("fragment") + "|" + args.getString("url") + "|"
                + args.getBoolean("referal") + "|" + args.getBoolean("params"));
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, page).setup().get();
        TestSupport.idleFor(500);
        assertEquals(R.id.webviewSecondMainactivityFragment, second.navController.getCurrentDestination().getId());
        // Only the prefix of the loaded URL is checked.
        String loaded = shadowOf((WebView) second.findViewById(R.id.webView_main)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://app.example/wellness/terms.php"));

        // With #noparams in the URL, params is false and the URL keeps its fragment.
        args = started(link("deeplink.example/openurl/https://app.example/wellness/privacy.php#noparams"), MAIN)
                .getBundleExtra("args");
        assertEquals("https://app.example/wellness/privacy.php#noparams|false", args.getString("url") + "|" + args.getBoolean("params"));
        assertEquals("https://app.example/x", started(link("deeplink.example/openurl2/https://app.example/x"),
                MAIN).getBundleExtra("args").getString("url"));
        // The feedback route also restarts MainActivity, with feedback true in its args.
        assertTrue(started(link("deeplink.example/feedback"), MAIN).getBundleExtra("args").getBoolean("feedback"));
    }

    @Test
    public void linksExampleFormReachesItsRoute() {
        // An http link on another host reaches the same openurl2 route as the deeplink host.
        assertEquals("https://app.example/wellness/terms.php", started(link(
                "http://links.example/openurl2/https://app.example/wellness/terms.php"), MAIN).getBundleExtra("args").getString("url"));
    }

    @Test
    public void outsideLinksOpenTheirAppOrStore() {
        // The share route sends ACTION_SEND to the named app's package, with the last segment,
        // spaces kept, as the text.
        Intent share = started(link("deeplink.example/share/whatsapp/Sing with me"), Intent.ACTION_SEND);
        assertEquals("com.whatsapp|Sing with me", share.getPackage() + "|" + share.getStringExtra(Intent.EXTRA_TEXT));
        // The review route opens the store's details page for the app's package.
        assertEquals("market://details?id=sing.songs.learn.singing",
                started(link("deeplink.example/review"), Intent.ACTION_VIEW).getDataString());
        assertEquals("https://www.example.com/a",
                started(link("deeplink.example/openurlexternally/https://www.example.com/a"), Intent.ACTION_VIEW).getDataString());
        // buypremium opens OnBoardingMainActivity with fromCardView set to "fromCardView".
        MainActivity main = link("deeplink.example/buypremium");
        assertEquals("fromCardView", started(main, OnBoardingMainActivity.class.getName()).getStringExtra("fromCardView"));

        // routes reached through handleDeeplink from pages and the splash popup
        main.handleDeeplink("deeplink.example/category/Pop/1", "", main);
        main.handleDeeplink("deeplink.example/article/42/x", "", main);
        TestSupport.idleFor(100);
        // The article link was handled second, so it pops before the category.
        assertEquals("42", started(main, SECOND).getStringExtra("id")); // the latest first
        assertEquals("Pop", started(main, SECOND).getStringExtra("code"));
        // goback leaves the home screen showing, so back there raises the exit dialog.
        main.handleDeeplink("deeplink.example/goback", "", main);
        TestSupport.idleFor(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // back on home: the exit question
    }
}
