/*
 * Exercises the article reader that SecondMainActivity hosts, fed by a local ContentServer started
 * once for the class. Each test builds the activity from an intent, and open() polls until the
 * reader fragment has its pager filled with the expected page count and a laid-out page with the
 * expected title. The reader fragment is nested in the host fragment's child manager. Tests cover
 * page order, image requests, the swipe hint, the end-of-page snackbar, text-to-speech playback
 * and its controls, a failed load with its retry action, and the share bar's chooser intents and
 * clipboard text.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.ArticleSlidingFragment;
import com.ixnonor.crafts.server.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import sing.songs.learn.singing.R;

/** The article reader (ArticleSlidingFragment in SecondMainActivity): pages, swipe hint, listen, share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * Holds whichever activity open() built last; the listen test uses it to run that activity to
     * destroy and check the speech engine is released.
     */
    private static ActivityController<SecondMainActivity> screen;

    /** SecondMainActivity as MainActivity.openArticle starts it; waits until the reader's pages are built. */
    private static ArticleSlidingFragment open(Intent intent, int pages, String firstTitle) throws Exception {
        // setup() runs the activity through create, start and resume, so the fragments exist while
        // the feed still arrives asynchronously.
        screen = Robolectric.buildActivity(SecondMainActivity.class, intent).setup();
        SecondMainActivity second = screen.get();
        // A one-element array lets the polling lambda hand the found fragment out, since a lambda
        // can only capture effectively final locals.
        ArticleSlidingFragment[] reader = new ArticleSlidingFragment[1];
        TestSupport.await(() -> {
            Fragment host = second.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
            // The reader sits inside the host fragment, so the host's child fragments are scanned;
            // if several match, the last one wins.
            for (Fragment f : host.getChildFragmentManager().getFragments())
                if (f instanceof ArticleSlidingFragment) reader[0] = (ArticleSlidingFragment) f;
            // The wait ends only when the adapter count matches and a page with the title is laid
            // out, so callers can look up views on it straight away.
            return reader[0] != null && reader[0].viewPager.getAdapter().getCount() == pages
                    && page(reader[0], firstTitle) != null;
        });
        return reader[0];
    }

    /**
     * Builds the extras the reader is opened with; the offline test passes a null id through here
     * unchanged.
     */
    private static Intent articleIntent(String id) {
        return new Intent(TestSupport.app(), SecondMainActivity.class)
                .putExtra("articlefragment", true).putExtra("id", id).putExtra("push", false);
    }

    /** the page the pager holds for the article with this title, or null */
    private static View page(ArticleSlidingFragment reader, String title) {
        // Walks only the pager's current child views, so a page the pager has not laid out yet
        // comes back as null.
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            View child = reader.viewPager.getChildAt(i);
            // contentEquals compares with the CharSequence the TextView holds without converting
            // it to a String first.
            if (title.contentEquals(((TextView) child.findViewById(R.id.main_title)).getText())) return child;
        }
        return null;
    }

    @Test
    public void readerLoadsAllArticlesOnePagePerArticleWithSwipeHint() throws Exception {
        Glide.tearDown(); // no images kept from an earlier test: each one is asked for
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty id opens the whole feed; the intent that was started is then picked out of
        // everything the activity launched.
        main.openArticle("", false);
        TestSupport.idleFor(50);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Skips any other activity started first, stopping at the first SecondMainActivity intent
        // or when the queue runs dry.
        while (started != null && !SecondMainActivity.class.getName().equals(started.getComponent().getClassName()))
            started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);

        // Two pages are expected because the feed served here holds two articles.
        ArticleSlidingFragment reader = open(started, 2, "Breathing for Singers");
        // The feed request is found by its path suffix, because the log also holds image fetches.
        ContentServer.Request feed = ContentServer.requests.stream()
                .filter(r -> r.path.endsWith("article_json.php")).findFirst().get();
        assertEquals("sing.songs.learn.singing", feed.param("appname"));
        // the feed is reversed: its last article is the first page
        View first = page(reader, "Breathing for Singers");
        // Index 0 among the pager's children confirms the reversed order.
        assertEquals(0, reader.viewPager.indexOfChild(first));
        ViewGroup paragraphs = first.findViewById(R.id.recyclerView);
        // Three paragraph rows are expected; the second row's body text is checked as a sample.
        assertEquals(3, paragraphs.getChildCount());
        assertEquals("Count to four while breathing in and to eight while singing out.",
                ((TextView) paragraphs.getChildAt(1).findViewById(R.id.main_title1)).getText().toString());
        // Images load asynchronously, so both the cover image and a paragraph image are awaited
        // rather than asserted at once.
        TestSupport.await(() -> ContentServer.requests.stream().anyMatch(r -> r.path.equals("/images/102-cover.png"))
                && ContentServer.requests.stream().anyMatch(r -> r.path.equals("/images/102-3.png")));

        // the swipe hint shows while the user has never scrolled, and goes with the first swipe
        View hint = reader.getView().findViewById(R.id.tutorialOverlay);
        // The hint is checked only after 1600 ms of idling, the span this test allows for it to
        // appear.
        TestSupport.idleFor(1600);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Moving to page 1 is the first swipe; 500 ms later the hint must be gone.
        reader.viewPager.setCurrentItem(1);
        TestSupport.idleFor(500);
        assertEquals(View.GONE, hint.getVisibility());

        // reading to the end of a page brings the snackbar
        ScrollView scroll = page(reader, "Warm Up Your Voice").findViewById(R.id.mainscroll);
        // Scrolling by the full content height reaches the bottom of the page, whatever its
        // length.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // what the window does on its next frame after a scroll (Robolectric draws no frames)
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        TestSupport.idleFor(100);
        // The snackbar is placed in the activity's view tree, so it is looked up from the activity
        // by Material's id.
        TextView snack = reader.getActivity().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Swipe to read more articles", snack.getText().toString());
    }

    @Test
    public void articleAskedForByIdIsTheOnlyPage_hintStaysHiddenOnceScrolled_offlineLoadsNothing() throws Exception {
        // With scrolled already true, the hint must stay hidden for the whole run.
        TestSupport.prefs().edit().putBoolean("scrolled", true).apply();
        ArticleSlidingFragment reader = open(articleIntent("101"), 1, "Warm Up Your Voice");
        // The feed request must carry the asked-for id 101 as its id parameter.
        assertTrue(ContentServer.requests.stream().anyMatch(r -> r.path.endsWith("article_json.php") && "101".equals(r.param("id"))));
        TestSupport.idleFor(1600);
        assertEquals(View.GONE, reader.getView().findViewById(R.id.tutorialOverlay).getVisibility());

        // Clearing the log first makes the later isEmpty check cover only the offline activity.
        ContentServer.requests.clear();
        TestSupport.setOffline();
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, articleIntent(null)).setup().get();
        TestSupport.idleFor(2000);
        Fragment host = second.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
        // get(0) takes the host's first child fragment, which here is the reader, present even
        // though nothing loaded.
        ArticleSlidingFragment offline = (ArticleSlidingFragment) host.getChildFragmentManager().getFragments().get(0);
        // Offline leaves the adapter empty, keeps the progress view showing and sends nothing to
        // the server.
        assertEquals(0, offline.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, offline.getView().findViewById(R.id.progressView).getVisibility());
        assertTrue(ContentServer.requests.isEmpty());
    }

    @Test
    public void listenSpeaksThePageSentenceBySentenceWithControls_stopHidesThem() throws Exception {
        ArticleSlidingFragment reader = open(articleIntent("102"), 1, "Breathing for Singers");
        // The shadow records every utterance, so the spoken order can be asserted as a list.
        ShadowTextToSpeech tts = shadowOf(reader.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine's answer once it is bound
        View page = page(reader, "Breathing for Singers");
        View controls = page.findViewById(R.id.ttsControlView);
        String s0 = "Breathe low into your belly, not your shoulders.";
        String s1 = "Count to four while breathing in and to eight while singing out.";
        String s2 = "Keep the ribs open as the phrase ends.";

        // Listen shows the controls and speaks the first sentence at once; the later sentences
        // wait for each utterance to end.
        page.findViewById(R.id.listen_button).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(s0, tts.getLastSpokenText());
        TestSupport.idleFor(100); // each utterance ends (onDone) and the next sentence follows
        assertEquals(Arrays.asList(s0, s1, s2), tts.getSpokenTextList());
        assertEquals(View.GONE, controls.getVisibility()); // the article is read out
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());

        // again, now moving with the controls (no utterance ends in between)
        tts.clearLastSpokenText();
        // The spoken list still holds s0, s1, s2 from the first run, so this run's entries start
        // at index 3.
        page.findViewById(R.id.listen_button).performClick();
        // Trace for the expected list: listen speaks s0, next speaks s1, next speaks s2, previous
        // speaks s1, and play with nothing speaking repeats s1.
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipPrevious).performClick();
        page.findViewById(R.id.playAndPause).performClick(); // not speaking: plays the current sentence again
        assertEquals(Arrays.asList(s0, s1, s2, s0, s1, s2, s1, s1), tts.getSpokenTextList());
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Stop hides the controls and brings back the listen button at once, without waiting for
        // an utterance to end.
        page.findViewById(R.id.stopTtsBtn).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());

        // the engine ends the last sentence on its own thread: the controls reset on the main thread
        page.findViewById(R.id.listen_button).performClick();
        // Two skips leave the reader on s2, the last sentence.
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipNext).performClick();
        UtteranceProgressListener engine = tts.getUtteranceProgressListener();
        // The listener captured just before is still the reader's own, and it is called by hand
        // below.
        reader.tts.setOnUtteranceProgressListener(null); // no ends from the shadow meanwhile
        TestSupport.idleFor(500);
        // onDone runs on a fresh thread with the utterance id, and join waits for it, so the next
        // check sees only what that thread did.
        Thread ended = new Thread(() -> engine.onDone("article_speak"));
        ended.start();
        ended.join();
        // The controls are still visible right after the join, because the reset is posted to the
        // main thread and runs only when it idles.
        assertEquals(View.VISIBLE, controls.getVisibility());
        TestSupport.idleFor(100);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());

        // leaving the reader releases the engine
        screen.pause().stop().destroy();
        // Shutdown is read from the shadow captured before the activity was destroyed.
        assertTrue(tts.isShutdown());
    }

    @Test
    public void aFailedLoadOffersToLoadAgain() throws Exception {
        // Cleared so the count of id-999 requests below starts at zero.
        ContentServer.requests.clear();
        // The load for id 999 is expected to fail, which the no-connection snackbar text confirms.
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, articleIntent("999")).setup().get();
        TestSupport.await(() -> second.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(second.getString(R.string.no_connection),
                ((TextView) second.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The snackbar action repeats the request, so exactly two id-999 requests must reach the
        // server: the first one and the retry.
        second.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestSupport.await(() -> ContentServer.requests.stream().filter(r -> "999".equals(r.param("id"))).count() == 2);
    }

    @Test
    public void shareBarSendsThePageImageWithTheFallbackLink() throws Exception {
        TestSupport.resetFileProvider();
        ArticleSlidingFragment reader = open(articleIntent("101"), 1, "Warm Up Your Voice");
        View bar = page(reader, "Warm Up Your Voice").findViewById(R.id.BottomNavigation);
        // The expected share text is a fixed lead-in, a link to article 101 and the article's tags
        // as a JSON array string.
        String text = "Read full article. Download app. \n"
                + "https://applinks.example/?link=https://articles.example/article/101&apn=com.ixnonor.beautyvideos&amv=13"
                + " \n[\"#warmup\",\"#voice\"]";
        // Parallel arrays: the generic share item sets no package, and each of the other two
        // targets one app package.
        String[] apps = {null, "com.whatsapp", "com.twitter.android"};
        int[] items = {R.id.share11, R.id.whatsapp, R.id.twitter};
        for (int i = 0; i < items.length; i++) {
            bar.findViewById(items[i]).performClick();
            TestSupport.idleFor(100);
            // Each click starts a chooser that wraps the ACTION_SEND intent, read back from
            // EXTRA_INTENT.
            Intent chooser = shadowOf(reader.getActivity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
            Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The image goes out as a content URI whose authority is the app id plus a suffix and
            // whose path points into the shared files root.
            assertEquals("sing.songs.learn.singing.my.package.name.provider", image.getAuthority());
            assertEquals("/app_files/Article_share_image.jpg", image.getPath());
            // The same file is read straight from external storage to check that it was written.
            File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/sing.songs.learn.singing/Files/Article_share_image.jpg");
            assertEquals(0x89, Files.readAllBytes(saved.toPath())[0] & 0xff); // the page drawn to a PNG
            // Deleted after each item, so each pass checks a freshly written file.
            saved.delete();
        }
        // the share item, already selected, copies the text too
        ClipboardManager clipboard = (ClipboardManager) TestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
