/*
 * Starts SecondMainActivity with each launch flag and checks the navigation destination and the
 * arguments built from the intent and prefs. It then feeds links through the WebView client
 * installed by the player page and checks the intent or navigation each link produces. Launch
 * extras are passed as alternating keys and values, typed by the value's class. Share routing is
 * checked against text share targets registered on the shadow package manager, with the chooser's
 * targets read back in order.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import helper.ApiClient;
import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class SecondMainTest {
    /**
     * Expected URL parts: the unified and the vertical player pages, each followed by the encoded
     * category. TAIL is the suffix that ends every expected url in the rows below.
     */
    static final String PLAYER = "file:///android_asset/player/playUnified.html?lurl=";
    static final String REEL = "file:///android_asset/reel/playVertical.html?lurl=";
    static final String TAIL = "&rstream&videos&backstack=true";

    /**
     * extras alternate key and value. An Integer or a Boolean is put as int or boolean, and
     * anything else is cast to String, so an odd count or another value type throws. The flag
     * itself is put as boolean true.
     */
    static SecondMainActivity launch(String flag, Object... extras) {
        Intent intent = new Intent(TestSupport.app(), SecondMainActivity.class).putExtra(flag, true);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (boolean) (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        SecondMainActivity activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        TestSupport.idleFor(200);
        return activity;
    }

    /** Each launch flag opens its destination with the URL (or arguments) built from the intent and prefs. */
    @Test
    public void launchFlagsOpenTheirDestinationWithTheBuiltUrl() {
        // commit writes synchronously, so the prefs are in place before the first launch.
        // randomCategory supplies cat1 to the plain player, and currentPlanName supplies Plan A to
        // the learning player.
        TestSupport.prefs().edit().putString("randomCategory", "cat1").putString("currentPlanName", "Plan A").commit();
        // Computed from ApiClient here instead of hard-coded, so the reader, babyLedDetails and
        // search rows match whatever query ApiClient produces.
        String query = new ApiClient(TestSupport.app(), null, null).getQueryString(TestSupport.app());
        // Each row holds the launch flag, its extras and the expected url argument. Values are
        // form-encoded: code a b becomes ycode=a+b, and title T&1 becomes ytitle=T%261, so an
        // ampersand in a title cannot split the query.
        Object[][] rows = {
                {"playerfragment", new Object[]{"code", "a b", "title", "T&1", "channel", "C"}, PLAYER + "cat1&ycode=a+b&ytitle=T%261&ypub=C" + TAIL},
                {"playerAerobicfragment", new Object[]{"category", "Aero Dance"}, PLAYER + "Aero+Dance&aerobicdanceforlearn" + TAIL},
                {"playerBabyLedfragment", new Object[]{"category", "puree"}, PLAYER + "puree&babyLedRecipeVideo" + TAIL},
                {"playercategoryfragment", new Object[]{"category", "knit"}, PLAYER + "knit" + TAIL},
                {"playerShortsfragment", new Object[]{"category", "reels"}, REEL + "reels" + TAIL},
                {"playerShortsFavfragment", new Object[]{"category", "reels", "code", "v9"}, REEL + "reels&ycode=v9" + TAIL},
                {"playerLearningfragment", new Object[]{"code", "v1", "title", "Lesson", "videoPos", 3},
                        PLAYER + "Plan+A&ycode=v1&ytitle=Lesson&ypos=3&learnSeries&autoPlay&fromLessonModule" + TAIL},
                {"playerYogafragment", new Object[]{"category", "yoga"},
                        "file:///android_asset/player/playLoop.html?lurl=yoga&workoutSeries&learnSeries&autoPlay&noCalories" + TAIL},
                {"readerfragment", new Object[]{"articlereader", "https://articles.example/read/7"}, "https://articles.example/read/7" + query + TAIL},
                {"babyLedDetails", new Object[]{}, "file:///android_asset/babyled/babyLedDetails.html" + query + TAIL},
                {"searchFragment", new Object[]{}, "file:///android_asset/player/searchUniversal.html" + query + TAIL},
                {"botArticles", new Object[]{"botArticleUrl", "https://articles.example/bot?id=2"}, "https://articles.example/bot?id=2" + TAIL},
        };
        // Every row lands on the same web-view fragment; only the url argument differs between
        // rows.
        for (Object[] row : rows) {
            SecondMainActivity activity = launch((String) row[0], (Object[]) row[1]);
            assertEquals(row[0].toString(), R.id.webviewSecondMainactivityFragment, activity.navController.getCurrentDestination().getId());
            assertEquals(row[0].toString(), row[2], activity.navController.getCurrentBackStackEntry().getArguments().getString("url"));
        }
        // videofragment and articlefragment go to their own fragments, with the extras copied in
        // as arguments instead of a URL.
        SecondMainActivity video = launch("videofragment", "code", "crafts", "name", "Crafts", "tag", false);
        assertEquals(R.id.videoSlidingFragment, video.navController.getCurrentDestination().getId());
        Bundle args = video.navController.getCurrentBackStackEntry().getArguments();
        assertEquals("crafts Crafts false", args.getString("code") + " " + args.getString("name") + " " + args.getBoolean("tag"));
        SecondMainActivity article = launch("articlefragment", "id", "42");
        assertEquals(R.id.articleSlidingFragment, article.navController.getCurrentDestination().getId());
        assertEquals("42", article.navController.getCurrentBackStackEntry().getArguments().getString("id"));
    }

    /** A link tapped in the page shown by the activity: handed to the web client the screen installed. */
    static boolean tap(android.app.Activity activity, int webViewId, String url) {
        // The anonymous request reports a main-frame GET with a user gesture and no headers, as a
        // tap on a link in the page would.
        WebView view = activity.findViewById(webViewId);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Calls the page's installed client as the WebView would. The result tells whether the
        // client took over the link, and the idle lets any navigation it started finish.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
        TestSupport.idleFor(100);
        return handled;
    }

    /** Installs text share targets; the translate app is one the chooser leaves out. */
    static void installShareApps() throws Exception {
        // Each package gets a Share activity matching ACTION_SEND, text/plain and the default
        // category, so a query for text share targets finds all four.
        for (String pkg : new String[]{"com.example.notes", "com.whatsapp", "com.android.bluetooth", "com.google.android.apps.translate"}) {
            ComponentName component = new ComponentName(pkg, pkg + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(TestSupport.app().getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(TestSupport.app().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** The chooser's own target first, then its other entries, as package names. */
    static List<String> chooserPackages(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<String> packages = new ArrayList<>();
        // The wrapped intent's explicit component comes first, and EXTRA_INITIAL_INTENTS supplies
        // the rest in their stored order.
        packages.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
        for (Parcelable extra : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            packages.add(((Intent) extra).getComponent().getPackageName());
        }
        return packages;
    }

    /** A page's app links reach handleDeepLink through the Cookbook client and open what each names. */
    @Test
    public void pageLinksRouteThroughHandleDeepLink() throws Exception {
        installShareApps();
        SecondMainActivity activity = launch("playercategoryfragment", "category", "knit");
        // Links on this host are app commands: the path after the host names the command and
        // carries its arguments.
        String host = "https://nailartrstream.in/";

        // referralurl opens MainActivity's webview fragment with the URL after the marker. The
        // #noparams ending turns params off, and the referral flag is set.
        assertTrue(tap(activity, R.id.webView_main, host + "referralurl/https://app.example/refer#noparams"));
        Intent referral = shadowOf(activity).getNextStartedActivity();
        Bundle args = referral.getBundleExtra("args");
        assertEquals(MainActivity.class.getName() + " webview https://app.example/refer#noparams false true",
                referral.getComponent().getClassName() + " " + referral.getStringExtra("fragment") + " " + args.getString("url")
                        + " " + args.getBoolean("params") + " " + args.getBoolean("referal"));

        // share/whatsapp targets that package directly, with the last path segment as the text.
        tap(activity, R.id.webView_main, host + "share/whatsapp/Hi");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp Hi", share.getPackage() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        // share/all builds a chooser from the installed targets, puts bluetooth first and leaves
        // the translate app out.
        tap(activity, R.id.webView_main, host + "share/all/Hi");
        assertEquals(List.of("com.android.bluetooth", "com.whatsapp", "com.example.notes"), // bluetooth first, messengers next
                chooserPackages(shadowOf(activity).getNextStartedActivity()));

        // This app-scheme link carries percent-encoded JSON. Its text field becomes the share text
        // with a newline appended.
        tap(activity, R.id.webView_main, "nailartrstream://appnewshare/%7B%22text%22%3A%22Look%22%7D");
        Intent newShare = shadowOf(activity).getNextStartedActivity();
        assertEquals("Look\n", ((Intent) newShare.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        tap(activity, R.id.webView_main, host + "premium");
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));
        assertEquals("PremiumBuyFromArticleReader", TestSupport.prefs().getString("PremiumBuyFrom", ""));

        tap(activity, R.id.webView_main, host + "openurlexternally/example.org/page");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://example.org/page", browser.getAction() + " " + browser.getDataString());

        // review opens the store listing through a market URI and shows a toast.
        tap(activity, R.id.webView_main, host + "review");
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(activity.getString(R.string.review_on_play), ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.webView_main, host + "feedback");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBundleExtra("args").getBoolean("feedback"));

        // Both domains route category links to the video fragment with the code from the path.
        // Popping after each tap restores the player page for the next one.
        for (String web : new String[] {host, "http://thecookbk.com/"}) { // the web domain's links route the same
            tap(activity, R.id.webView_main, web + "category/knit/Knitting");
            assertEquals(R.id.videoSlidingFragment, activity.navController.getCurrentDestination().getId());
            assertEquals("knit", activity.navController.getCurrentBackStackEntry().getArguments().getString("code"));
            activity.navController.popBackStack();
            TestSupport.idleFor(100);
        }
        // The id in the article path is passed to the article fragment.
        tap(activity, R.id.webView_main, host + "article/123/some-title");
        assertEquals(R.id.articleSlidingFragment, activity.navController.getCurrentDestination().getId());
        assertEquals("123", activity.navController.getCurrentBackStackEntry().getArguments().getString("id"));
        activity.navController.popBackStack();
        TestSupport.idleFor(100);

        // openurl / openurl2 open the target after the marker (with the page title from catdisplayname)
        tap(activity, R.id.webView_main, host + "openurl/https://app.example/page?catdisplayname=Nail%20Art");
        // catdisplayname is decoded into the title, turning Nail%20Art into Nail Art, while the
        // url keeps its encoded form with TAIL appended and params left on.
        args = activity.navController.getCurrentBackStackEntry().getArguments();
        assertEquals("https://app.example/page?catdisplayname=Nail%20Art" + TAIL + " Nail Art true",
                args.getString("url") + " " + args.getString("title") + " " + args.getBoolean("params"));
        tap(activity, R.id.webView_main, host + "openurl2/https://app.example/two#noparams");
        args = activity.navController.getCurrentBackStackEntry().getArguments();
        assertEquals("https://app.example/two#noparams" + TAIL + " false", args.getString("url") + " " + args.getBoolean("params"));

        // goback: the page's back handling leaves the top page for the one below
        tap(activity, R.id.webView_main, host + "goback");
        // The top page is now the openurl target, so goback removed only the page opened by
        // openurl2, and the activity stays open.
        assertTrue(activity.navController.getCurrentBackStackEntry().getArguments().getString("url").startsWith("https://app.example/page"));
        assertFalse(activity.isFinishing());
    }
}
