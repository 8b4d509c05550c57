/*
 * Shows a swipeable pager of articles fetched as a JSON array, renders each article's paragraphs
 * and images, and can read an article aloud sentence by sentence. onCreateView builds the view
 * once, wires the pager and starts loadArticles. A successful response fills the articles list,
 * reverses it and runs PostLoadTask on the main thread, which refreshes the pager, shows a swipe
 * hint and requests a short link. ArticlePagerAdapter reads the same articles list for every page,
 * and all pages share the tts engine, ttsSentenceIndex and currentArticleIndex. Sharing draws the
 * page into a bitmap, writes it to a file and sends it with a link and hashtags through an
 * ACTION_SEND intent.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article;

import cz.msebera.android.httpclient.Header;

import helper.ApiClient;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

import sing.songs.learn.singing.R;

public class ArticleSlidingFragment extends Fragment {
    /**
     * Pages come from pagerAdapter. The page-change listener in onCreateView keeps the speech
     * state and the tutorial overlay in step with the selected page.
     */
    public CustomViewPager viewPager;

    ArticlePagerAdapter pagerAdapter;
    ApiClient helper;
    View rootView;
    /**
     * Fragment-wide rather than per page, so the end-of-article snackbar appears at most once for
     * each fragment instance.
     */
    boolean hasShownSwipeHint = false;
    boolean isLoaded= false;
    boolean isReady= false;
    /**
     * Mirrors the "scrolled" preference. It is read in onCreateView and set once the user reaches
     * the third page (index 2). PostLoadTask shows the tutorial overlay only while it is false.
     */
    boolean hasScrolled= false;
    View tutorialOverlay;
    /**
     * Backing list for the adapter. loadArticles appends to it and reverses it, and the page,
     * speech and share callbacks all index into it by pager position.
     */
    private ArrayList<Article> articles;
    /**
     * Empty or null means the general feed is loaded; otherwise loadArticles requests only this
     * id.
     */
    String articleId= "";
    private View progressView;
    /**
     * Static, so every instance shares it; it is set true whenever onCreateView runs.
     */
    public static boolean isShown = false;
    /**
     * One engine serves all pages. It is created in initTts, stopped on pause and on page scroll,
     * and shut down in onDestroy.
     */
    public TextToSpeech tts = null;
    /**
     * Index of the next sentence to speak, not of the one playing, because each speak call uses
     * the value and then increments it. With sentences 0 to 4 and sentence 2 playing, it holds 3.
     */
    int ttsSentenceIndex= 0;
    /**
     * Page whose sentences onDone keeps reading. It is set on page selection and again when a
     * listen button is tapped.
     */
    int currentArticleIndex= 0;
    /**
     * Builds the view only on the first call. Later calls, such as after a return from the back
     * stack, get the cached rootView with its listeners and loaded pages intact. Each setup step
     * has its own try, so one failing step does not stop the rest.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try{
            // Opts the fragment into options-menu callbacks so that onOptionsItemSelected below
            // receives menu items.
            setHasOptionsMenu(true);
        } catch(Exception e){
            e.printStackTrace();
        }
        // Set on every call, including the calls that reuse the cached view.
        isShown=true;
        if(rootView==null) {

            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);

            try{
                // Reuses the host's client when the host is a SecondMainActivity with a non-null
                // appAnalytics. Any other host throws ClassCastException, and a null field falls
                // to the check below; both paths end with a fresh ApiClient.
                helper=((SecondMainActivity)getActivity()).appAnalytics;

                if(helper==null)
                    helper = new ApiClient(getActivity(),null,null);
            } catch (Exception e){
                helper = new ApiClient(getActivity(),null,null);

            }

            try{
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
                // Attaching a click listener makes the progress view clickable, so it swallows
                // taps while loading instead of letting them reach the pager beneath it.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
            } catch(Exception e){
                e.printStackTrace();
            }
            try{
                // Engine creation starts here, before any article loads, because initialisation
                // completes later in onInit.
                initTts();

            } catch(Exception e){e.printStackTrace();}

            try {
                Bundle bundle = new Bundle();
                // The language code comes from the "languageset" preference, default "en". The
                // same key later picks the speech locale and the feed's appname suffix.
                bundle.putString("language",
                        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                // Logged only on the first view creation, because calls that reuse the cached view
                // skip this whole block.
                mFirebaseAnalytics.logEvent("articlePageLoaded", bundle);
            } catch(Exception e){e.printStackTrace();}

            try{
                // Missing arguments throw here and leave articleId as the empty string, while a
                // missing key gives null. loadArticles treats both as a request for the full feed.
                articleId = getArguments().getString("id");
            } catch (Exception e){e.printStackTrace();}
            try{
                // The list must exist before the adapter is attached, because setAdapter calls
                // getCount, which reads articles.size().
                articles = new ArrayList<Article>();
            } catch(Exception e){e.printStackTrace();}

            try{
                pagerAdapter =  new ArticlePagerAdapter(getContext());
            } catch(Exception e){e.printStackTrace();}

            try{
                ApiClient.sendEvent("Articles page", "Loaded", ApiClient.tracker, true);
            } catch(Exception e){e.printStackTrace();}

            try{

                // Persisted, so a user who has once reached the third page does not see the
                // tutorial overlay on later launches.
                hasScrolled = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getBoolean("scrolled",false);
            } catch(Exception e){e.printStackTrace();}

            viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
            try{
                tutorialOverlay = rootView.findViewById(R.id.tutorialOverlay);
                // Hidden until PostLoadTask decides, after the articles arrive, whether to show
                // it.
                tutorialOverlay.setVisibility(View.GONE);
            } catch (Exception e){
                e.printStackTrace();
            }

            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    try{
                        // onPageScrolled fires on every frame of a drag, even a short one that
                        // settles back on the same page. So any drag stops current speech and
                        // makes the next reading start from the first sentence.
                        ttsSentenceIndex = 0;

                    } catch (Exception e){ e.printStackTrace();   }
                    try{
                        if(tts!=null){
                            if(tts.isSpeaking()){
                                tts.stop();
                            }
                        }

                    } catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void onPageScrollStateChanged(int state) {



                }

                @Override
                public void onPageSelected(int position) {
                    try{
                        // Set before the link requests, so reading that continues through onDone
                        // uses this page.
                        currentArticleIndex= position;
                    } catch (Exception e){e.printStackTrace();}
                    try{

                        // generate short links for this and the next article
                        try{
                            // Links are requested for the current and the following page so that
                            // sharing usually finds a short link ready. On the last page,
                            // position+1 is past the list; the IndexOutOfBoundsException lands in
                            // this catch after the current page has already been handled.
                            if(articles.get(position).getShortLink() == null || articles.get(position).getShortLink().isEmpty()){
                                createShortLink(position, getActivity());
                            }
                            if(articles.get(position+1).getShortLink() == null || articles.get(position+1).getShortLink().isEmpty()){
                                createShortLink(position+1, getActivity());
                            }

                        } catch (Exception e){e.printStackTrace();}
                        // Index 2 is the third article, so this fires only after at least two
                        // forward swipes. Both the field and the stored preference are set, for
                        // PostLoadTask and for later launches.
                        if(position > 1){
                            hasScrolled=true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).edit().putBoolean("scrolled",true).apply();

                            try{
                                Bundle bundle = new Bundle();
                                bundle.putString("language",
                                        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                mFirebaseAnalytics.logEvent("articlePageSwipedforNext", bundle);
                            } catch (Exception e){e.printStackTrace();}
                        }

                        // Any move off the first page hides the overlay, even before the saved
                        // threshold of index 2 is reached.
                        if(position > 0){
                            try{
                                tutorialOverlay.setVisibility(View.GONE);
                            } catch (Exception e){e.printStackTrace();}
                        }
                    } catch(Exception e){e.printStackTrace();}
                }
            });
            // Without a network nothing is requested, so the progress view stays on screen.
            if(ApiClient.isNetworkAvailable(getContext(),true)) {
                loadArticles();

            }

        }
        return rootView;
    }
    /**
     * Runs after onPause has already stopped speech. Shutdown also releases the engine, so tts
     * cannot speak again in this instance.
     */
    @Override
    public void onDestroy() {

        try {
            // Speech is stopped and the engine released before the superclass call, so it does not
            // continue once the fragment leaves the screen.
            if (tts != null) {

                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returning true marks the item as handled so it is not dispatched further; any other id goes
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.twitter) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds each page from articles at its position. The pager creates and destroys pages as the
     * user swipes, so state that must outlive a page is kept in fragment fields instead.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Zero until loadArticles adds items, so the pager shows nothing until PostLoadTask
            // calls notifyDataSetChanged.
            return articles.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the inflated layout itself as the page key, so an identity
            // comparison is enough.
            return v == o;
        }
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every page as gone, so notifyDataSetChanged rebuilds all live pages from the
            // current list.
            return POSITION_NONE;
        }
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {

            try{
                // These events are sent on every page build. The pager builds neighbouring pages
                // ahead of time and rebuilds pages after notifyDataSetChanged, so one article can
                // be reported more than once.
                ApiClient.sendEvent("Article loaded", articles.get(position).getId(), ApiClient.tracker, true);
            } catch(Exception e){e.printStackTrace();}

            try{
                ApiClient.sendEvent("Article loaded name", articles.get(position).getTitle(), ApiClient.tracker, true);
            } catch(Exception e){e.printStackTrace();}
            if(position > 0){
                try{
                    ApiClient.sendEvent("Article swiped", articles.get(position).getId(), ApiClient.tracker, true);
                } catch(Exception e){e.printStackTrace();}

            }


            // Stays null if inflation throws. If a later step throws, the partly built layout,
            // already attached to the container, is returned by the final return.
            ViewGroup layout = null;

            try {
                layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.article_layout_new, container, false);


                // The page must be added to the container here; destroyItem removes this same
                // view.
                container.addView(layout);
                TextView author = (TextView) layout.findViewById(R.id.authorText);
                TextView date = (TextView) layout.findViewById(R.id.dateText);
                TextView title = (TextView) layout.findViewById(R.id.main_title);
                ImageView mainImage = (ImageView) layout.findViewById(R.id.main_image);
                LinearLayout mainLayout;
                LinearLayout listen_button, listen_button_on;

                listen_button = (LinearLayout) layout.findViewById(R.id.listen_button);
                listen_button_on = (LinearLayout) layout.findViewById(R.id.listen_button_on);
                CardView ttsControlView = (CardView) layout.findViewById(R.id.ttsControlView);
                ImageView skipPrevious = (ImageView) layout.findViewById(R.id.skipPrevious);
                ImageView playAndPause = (ImageView) layout.findViewById(R.id.playAndPause);
                View stopTtsBtn = (ImageView) layout.findViewById(R.id.stopTtsBtn);
                ImageView skipNext = (ImageView) layout.findViewById(R.id.skipNext);

                try{
                    // With no engine, the buttons are still wired, but listen_button carries no
                    // tag and the speech calls are skipped.
                    if(tts!=null){
                        // Each page keeps its listener on its listen button; the tap that starts
                        // reading hands it to the shared engine, so reading's end resets that page's
                        // buttons and control bar. The sentence text is taken from currentArticleIndex.
                        listen_button.setTag(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {


                            }

                            @Override
                            public void onDone(String utteranceId) {
                                // the engine calls back on its own thread: go on on the main thread
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    new Handler(Looper.getMainLooper()).post(() -> onDone(utteranceId));
                                    return;
                                }

                                // read the next sentence until the article ends
                                try{
                                    if(tts != null) {
                                        // Reads through currentArticleIndex, not the page
                                        // position, so chained reading continues the article whose
                                        // listen button was tapped. For example, with four
                                        // sentences the index is 4 once the last one starts; its
                                        // onDone finds 4 not less than 4 and takes the reset
                                        // branch.
                                        if (ttsSentenceIndex < articles.get(currentArticleIndex).getDescription().size()) {
                                            speak(articles.get(currentArticleIndex).getDescription().get(ttsSentenceIndex++));
                                        } else {
                                            try {
                                                if (tts != null) {
                                                    if (tts.isSpeaking()) {
                                                        tts.stop();
                                                    }
                                                }
                                                // These are the views of the page that created this
                                                // listener. If the pager has since destroyed that
                                                // page, the calls change detached views.
                                                listen_button.setVisibility(View.VISIBLE);
                                                listen_button_on.setVisibility(View.INVISIBLE);

                                                Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                                listen_button.startAnimation(animationFadeIn);
                                                Log.d("articleTtsPos", "1 bottom: ");
                                            } catch (Exception e) {
                                                Log.d("articleTtsPos", "error one: "+e.getMessage());

                                                e.printStackTrace();
                                            }
                                            try {

                                                // close tts sound control bar
                                                Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                                ttsControlView.startAnimation(animationFadeIn);

                                                ttsControlView.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Reset so that the next listen tap starts from the
                                            // first sentence.
                                            ttsSentenceIndex = 0;
                                        }
                                    }
                                }catch(Exception e){
                                    Log.d("articleTtsPos", "main error: "+e.getMessage());

                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos", "tts ended");
                            }

                            // An error does not queue a next sentence, so chained reading ends
                            // there.
                            @Override
                            public void onError(String utteranceId) {

                            }
                        });
                    }
                } catch (Exception e){e.printStackTrace();}

                // The placeholder shows until the header image, the first "img" entry, loads, and
                // stays if loading fails.
                Glide.with(context).load(articles.get(position).getImage()).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null)).
                        into(mainImage);

                // ttsSentenceIndex is one past the playing sentence, so going back one sentence
                // means subtracting two. Example: sentence 3 playing, index 4; two decrements give
                // 2, sentence 2 is spoken and the index becomes 3. With index 1 the first sentence
                // restarts, and with index 0 nothing happens.
                skipPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // go to previous/upper sentence
                            if(ttsSentenceIndex > 1){
                                ttsSentenceIndex--;
                                ttsSentenceIndex--;

                                if(tts != null){

                                    // Uses this page's position, unlike onDone, which uses
                                    // currentArticleIndex.
                                    if(ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                        speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                        // The button now shows the pause icon because speech has
                                        // just started.
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).
                                                into(playAndPause);
                                    }
                                }
                            } else if(ttsSentenceIndex == 1) { // restart first sentence
                                ttsSentenceIndex = 0;
                                if(tts != null){
                                    if(articles.get(position).getDescription().size() > 0) {
                                        speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).
                                                into(playAndPause);
                                    }
                                }
                            }
                        } catch(Exception e){e.printStackTrace();}
                    }
                });
                // Stops speech and closes the bar at once, with no closing animation, and leaves
                // ttsSentenceIndex where it was.
                stopTtsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(tts!=null){
                                if(tts.isSpeaking()){
                                    tts.stop();
                                }
                            }


                            listen_button.setVisibility(View.VISIBLE);
                            listen_button_on.setVisibility(View.INVISIBLE);
                            Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                            listen_button.startAnimation(animationFadeIn);
                        } catch (Exception e){
                            e.printStackTrace();}
                        try{
                            // close tts sound control bar
                            ttsControlView.setVisibility(View.GONE);

                        } catch (Exception e){
                            e.printStackTrace();}
                    }
                });
                // Speaks the sentence at the current index, which is the one after the playing
                // sentence; QUEUE_FLUSH in speak cuts off the current one. At the end of the list
                // nothing happens.
                skipNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(tts != null){
                                if(ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                    speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                    Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).
                                            into(playAndPause);
                                }
                            }
                        } catch(Exception e){e.printStackTrace();}
                    }
                });

                try{
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                if(tts != null){

                                    // Pause is a full stop, and resuming repeats the interrupted
                                    // sentence. Example: sentence 2 playing, index 3; stop, then
                                    // play decrements to 2, speaks sentence 2 and leaves the index
                                    // at 3.
                                    if(tts.isSpeaking()){
                                        tts.stop();
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null)).
                                                into(playAndPause);
                                    } else {
                                        Glide.with(context).load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).
                                                into(playAndPause);
                                        if(ttsSentenceIndex > 0){
                                            ttsSentenceIndex--;
                                            if(tts != null){
                                                if(ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                    speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                                }
                                            }
                                        } else if(ttsSentenceIndex == 0) {
                                            if(tts != null){

                                                if(ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                    speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                                }
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e){e.printStackTrace();}
                        }
                    });
                } catch (Exception e){e.printStackTrace();}

                try{
                    listen_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                if(tts!=null){
                                    // Installs this page's listener on the shared engine,
                                    // replacing the one set by any page read before. onDone then
                                    // updates this page's views.
                                    tts.setOnUtteranceProgressListener((UtteranceProgressListener) listen_button.getTag());
                                    // If the index has already passed the end, or the description
                                    // list is empty, nothing is spoken and the buttons are not
                                    // swapped. The control bar below still opens.
                                    if(ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                        speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                        Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                                        listen_button.startAnimation(animationFadeIn);
                                        // The 470 ms delay lets the slide-out animation finish
                                        // before the button is hidden and the active button
                                        // replaces it. The no-argument Handler posts to the looper
                                        // of this click, the main thread.
                                        new Handler().postDelayed(new Runnable()
                                        {
                                            public void run()
                                            {
                                                listen_button.setVisibility(View.INVISIBLE);
                                                listen_button_on.setVisibility(View.VISIBLE);
                                            }
                                        }, 470);
                                    }
                                }

                                try {
                                    // Set after speaking starts. onDone reads it only when the
                                    // first sentence finishes, by which time it holds this page.
                                    currentArticleIndex= position;
                                } catch (Exception e){e.printStackTrace();}
                            } catch (Exception e){
                                e.printStackTrace();}
                            try{
                                // Runs even when tts is null; only a missing animation resource is
                                // caught here.
                                ttsControlView.setVisibility(View.VISIBLE);
                                Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                                ttsControlView.startAnimation(animationFadeIn);
                            } catch (Resources.NotFoundException e){
                                e.printStackTrace();}
                        }

                    });
                } catch (Exception e){e.printStackTrace();}

                try{
                    // Stops reading and restores the listen button like stopTtsBtn, but hides the
                    // bar only after a 470 ms delay so the push-down animation can play.
                    listen_button_on.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{

                                if(tts!=null){
                                    if(tts.isSpeaking()){
                                        tts.stop();
                                    }
                                }
                                listen_button.setVisibility(View.VISIBLE);
                                listen_button_on.setVisibility(View.INVISIBLE);

                                Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listen_button.startAnimation(animationFadeIn);
                            } catch (Exception e){
                                e.printStackTrace();}
                            try{

                                Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                ttsControlView.startAnimation(animationFadeIn);
                                new Handler().postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        ttsControlView.setVisibility(View.GONE);
                                    }
                                }, 470);
                            } catch (Resources.NotFoundException e){
                                e.printStackTrace();}
                        }

                    });
                } catch (Exception e){e.printStackTrace();}

                // The author text is set and styled, then hidden below. The date view gets a font
                // but no text here.
                author.setText(articles.get(position).getAuthor());

                title.setText(articles.get(position).getTitle());
                title.setLineSpacing(0.1f, 1f);

                Typeface custom_font = Typeface.createFromAsset(context.getAssets(),  "Roboto-Light.ttf");
                author.setTypeface(custom_font);

                Typeface custom_font2 = Typeface.createFromAsset(context.getAssets(),  "Roboto-Regular.ttf");
                date.setTypeface(custom_font2);
                author.setVisibility(View.GONE);
                mainLayout = (LinearLayout) layout.findViewById(R.id.recyclerView);
                // One child layout per description sentence, so the shown paragraphs and the
                // spoken sentences share indexes. A null description list throws here, and the
                // outer catch returns the page unfinished.
                for (int i = 0; i < articles.get(position).getDescription().size(); i++) {
                    LinearLayout childLayout = (LinearLayout) View.inflate(getContext(),R.layout.para_article_layout,null);

                    try{
                        TextView main_title1 = (TextView) childLayout.findViewById(R.id.main_title1);
                        Typeface custom_font4 = Typeface.createFromAsset(context.getAssets(),  "Roboto-Regular.ttf");
                        main_title1.setTypeface(custom_font4);

                        // Example: "hello world" becomes "Hello world" with the H drawn 2.5 times
                        // larger. An empty first sentence makes substring throw, and the catch
                        // leaves that paragraph without text.
                        if(i==0){
                            // capitalise the first letter and enlarge it
                            String updatedString = new StringBuilder().append(articles.get(position).getDescription().get(i).substring(0, 1).toUpperCase())
                                    .append(articles.get(position).getDescription().get(i).substring(1)).toString();

                            Spannable word;
                            word = new SpannableString(updatedString);

                            word.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            main_title1.setText(word, TextView.BufferType.SPANNABLE);
                        } else
                            main_title1.setText(articles.get(position).getDescription().get(i));

                        Log.d("articledata",articles.get(position).getDescription().get(i));
                    } catch(Exception e){e.printStackTrace();}

                    try{
                        // getImages holds the "img" entries after the first, so paragraph i shows
                        // entry i+1 of the server array. Example: three entries give the header
                        // plus images under paragraphs 0 and 1 only.
                        if(articles.get(position).getImages().size()>i) {
                            ImageView mainImage1 = (ImageView) childLayout.findViewById(R.id.main_image1);

                            Glide.with(context).load(articles.get(position).getImages().get(i)).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null)).
                                    into(mainImage1);

                        }
                    } catch(Exception e){e.printStackTrace();}
                    mainLayout.addView(childLayout);

                }


                final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.mainscroll);
                final BottomNavigation navigation
                        = (BottomNavigation) layout.findViewById(R.id.BottomNavigation);
                // the page's own listener: it goes with the page when the pager drops it
                scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        try{
                            if (scrollView != null) {
                                // The page counts as at the bottom once the content's bottom edge
                                // is inside the visible window. Example: content 3000 px tall,
                                // view 1000 px high, scrollY 2000 gives 3000 <= 3000, so the hint
                                // shows.
                                if ((scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY()))) {
                                    if(!hasShownSwipeHint){
                                        Snackbar.make(navigation, "Swipe to read more articles", Snackbar.LENGTH_SHORT)
                                                .show();
                                        hasShownSwipeHint = true;
                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });


                // Select and reselect run the same steps. Both first build the screenshot file and
                // the link and return early if that fails; reselect also copies the share text to
                // the clipboard for the general share item.
                navigation.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {
                    @Override
                    public void onMenuItemSelect(int itemId, int itemPosition, boolean fromUser) {
                        try{
                            ApiClient.sendEvent("Article share clicked", articles.get(position).getId(), ApiClient.tracker, true);
                        } catch(Exception e){e.printStackTrace();}
                        Uri uri; Bitmap b=null;
                        String link = null, hashtags = null;
                        try{
                            // convert view to bitmap and take screenshot
                            int scviewHeight= scrollView.getChildAt(0).getHeight();
                            // Caps the capture at 1650 px tall, while the width follows the
                            // content. Example: a width of 1080 gives at most 1080 x 1650 x 4 =
                            // 7,128,000 bytes for the ARGB_8888 bitmap.
                            if(scviewHeight>1650) scviewHeight=1650;
                            b= drawViewToBitmap(scrollView, scviewHeight, scrollView.getChildAt(0).getWidth());

                            // saveBitmapToFile returns null when the folder cannot be created;
                            // getUriForFile then throws, and the catch below ends the share.
                            File imageFile = saveBitmapToFile(b);
                            // The authority must match that of a FileProvider the app declares, or
                            // getUriForFile throws IllegalArgumentException.
                            uri = FileProvider.getUriForFile(context, context.getPackageName()+".my.package.name.provider", imageFile);


                            try{
                                // Hashtags hold the raw JSON array text stored by loadArticles and
                                // are appended to the share text as they are.
                                hashtags = articles.get(position).getHashtags();
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                link = articles.get(position).getShortLink();
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                // Used while createShortLink has not yet stored a short link, for
                                // example when sharing right after a page opens. It is a long form
                                // built from the article id.
                                if(link == null || link.isEmpty()){
                                    link ="https://applinks.example/?link=https://articles.example/article/"+articles.get(position).getId()+"&apn=com.ixnonor.beautyvideos&amv=13";

                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            return;
                        }
                        Intent shareIntent;

                        // The general item lets the user pick any app. The other two set a target
                        // package first, and any exception from starting the chooser shows the
                        // not-installed toast.
                        if(itemId == R.id.share11){
                            try{
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "Read full article. Download app. \n"+link+" \n"+hashtags);
                                shareIntent.setType("image/jpeg");
                                startActivity(Intent.createChooser(shareIntent, "Share to"));
                            }  catch(Exception e){
                                try{
                                    // If even the toast fails, the handler returns; otherwise the
                                    // trace is printed after the toast.
                                    Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                } catch(Exception r){
                                    r.printStackTrace();
                                    return;
                                }
                                e.printStackTrace();
                            }

                        } else if(itemId == R.id.whatsapp) {
                            try{
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setPackage("com.whatsapp");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "Read full article. Download app. \n"+link+" \n"+hashtags);
                                shareIntent.setType("image/jpeg");
                                startActivity(Intent.createChooser(shareIntent, "Share to"));
                            }  catch(Exception e){
                                try{
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                } catch(Exception r){
                                    r.printStackTrace();
                                    return;
                                }
                                e.printStackTrace();
                            }
                        }else if(itemId == R.id.twitter) {
                            try{
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setPackage("com.twitter.android");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "Read full article. Download app. \n"+link+" \n"+hashtags);
                                shareIntent.setType("image/jpeg");
                                startActivity(Intent.createChooser(shareIntent, "Share to"));
                            }  catch(Exception e){
                                try{
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                } catch(Exception r){
                                    r.printStackTrace();
                                    return;
                                }
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onMenuItemReselect(int itemId, int itemPosition, boolean fromUser) {
                        try{
                            ApiClient.sendEvent("Article share clicked", articles.get(position).getId(), ApiClient.tracker, true);
                        } catch(Exception e){e.printStackTrace();}
                        Uri uri; Bitmap b=null;
                        String link = null, hashtags = null;
                        try{
                            // convert view to bitmap and take screenshot
                            int scviewHeight= scrollView.getChildAt(0).getHeight();
                            if(scviewHeight>1650) scviewHeight=1650;
                            b= drawViewToBitmap(scrollView, scviewHeight, scrollView.getChildAt(0).getWidth());

                            File imageFile = saveBitmapToFile(b);
                            uri = FileProvider.getUriForFile(context, context.getPackageName()+".my.package.name.provider", imageFile);


                            try{
                                hashtags = articles.get(position).getHashtags();
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                link = articles.get(position).getShortLink();
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            try{
                                if(link == null || link.isEmpty()){
                                    link ="https://applinks.example/?link=https://articles.example/article/"+articles.get(position).getId()+"&apn=com.ixnonor.beautyvideos&amv=13";

                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            return;
                        }
                        Intent shareIntent;

                        if(itemId == R.id.share11){
                            try{
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "Read full article. Download app. \n"+link+" \n"+hashtags);
                                shareIntent.setType("image/jpeg");
                                startActivity(Intent.createChooser(shareIntent, "Share to"));
                                // also copy the share text to the clipboard
                                try{
                                    // Only this branch of the reselect handler copies the text;
                                    // the clipboard label is "readmore".
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setPrimaryClip(ClipData.newPlainText("readmore", "Read full article. Download app. \n"+link+" \n"+hashtags));
                                    Toast.makeText(getActivity(), "Paste anywhere to get Article link", Toast.LENGTH_LONG).show();
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }  catch(Exception e){
                                try{
                                    Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                } catch(Exception r){
                                    r.printStackTrace();
                                    return;
                                }
                                e.printStackTrace();
                            }

                        } else if(itemId == R.id.whatsapp) {
                            try{
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setPackage("com.whatsapp");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "Read full article. Download app. \n"+link+" \n"+hashtags);
                                shareIntent.setType("image/jpeg");
                                startActivity(Intent.createChooser(shareIntent, "Share to"));
                            }  catch(Exception e){
                                try{
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                } catch(Exception r){
                                    r.printStackTrace();
                                    return;
                                }
                                e.printStackTrace();
                            }
                        }else if(itemId == R.id.twitter) {
                            try{
                                shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setPackage("com.twitter.android");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "Read full article. Download app. \n"+link+" \n"+hashtags);
                                shareIntent.setType("image/jpeg");
                                startActivity(Intent.createChooser(shareIntent, "Share to"));
                            }  catch(Exception e){
                                try{
                                    Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                } catch(Exception r){
                                    r.printStackTrace();
                                    return;
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                });

                return layout;
            } catch(Exception e){ e.printStackTrace();}

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem, which is also the page key.
            container.removeView((View) object);
        }

    }

    /**
     * Works in two steps. It builds a long dynamic link whose deep link is the article URL and
     * whose Android parameters require app version 13, then asks the service to shorten a link
     * that wraps this long URI. An index outside the list throws from articles.get before any
     * request is made.
     */
    void createShortLink(final int index, final Activity activity) {
        final String link = "https://articles.example/article/"+articles.get(index).getId();

        Uri deepLink = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink((Uri.parse(link)))
                .setDynamicLinkDomain("applinks.example")
                // Set the parameters for the link before creating it.
                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder()
                        .setMinimumVersion(13 /* amv */)
                        .build())
                .buildDynamicLink()
                .getUri();

        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(deepLink)
                .setDynamicLinkDomain("applinks.example")
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        try{
                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                // Concatenating with an empty string turns the Uri into its string
                                // form.
                                articles.get(index).setShortLink(shortLink+"");
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Always uses the same file name, so each share overwrites the previous image. Returns null
     * when the folder is missing and mkdirs fails.
     */
    private File createShareImageFile() {
        File file;

        file = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+getActivity()
                .getPackageName()+"/Files");
        if(!file.exists()){
            if(!file.mkdirs()){
                return null;
            }
        }
        String fname="Article_"+"share_image"+".jpg";
        return new File(file.getPath()+File.separator+fname);
    }
    /**
     * Draws the view onto a bitmap of the given size.
     */
    private Bitmap drawViewToBitmap(View currentView, int height,
                                    int width) {
        // Create a bitmap backed Canvas to draw the view into
        Bitmap b = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent. A zero width or height makes
        // createBitmap above throw IllegalArgumentException, which the share handlers' catch turns
        // into an early return.
        Canvas c = new Canvas(b);

        // Get the background and draw it on the canvas
        Drawable bgDrawable = currentView.getBackground();
        // Painting the background or white first means transparent parts of the view come out
        // opaque in the saved image.
        if (bgDrawable != null)
            bgDrawable.draw(c);
        else
            c.drawColor(Color.WHITE);
        // Draw the view on the canvas
        currentView.draw(c);

        return b;
    }
    /**
     * Every call flushes the queue and reuses one utterance id, so the newest sentence replaces
     * whatever was playing. onDone receives the same id for every sentence and does not inspect
     * it.
     */
    private void speak(String text ){
        try{
            Log.e("tts callback text", text);
            if(tts!=null&&(text!=null && !text.isEmpty())) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");

            } else if(tts!=null){
                // an empty sentence is a moment of silence, whose onDone goes on to the next one
                tts.playSilentUtterance(1, TextToSpeech.QUEUE_FLUSH, "article_speak");
            } else{
                // Without an engine nothing plays and no onDone arrives, so chained reading stops.
                Log.e("tts", "tts is null");
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Write errors are only logged, and the file is returned either way.
     */
    private File saveBitmapToFile(Bitmap chosenBitmap) {
        File file= createShareImageFile();
        if (file == null) {
            Log.d("Articles", "Error creating media file, check storage permissions: "
            );
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            chosenBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Articles", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Articles", "Error accessing file: " + e.getMessage());
        }
        return file;
    }
    /**
     * Stops speech but keeps the engine, so reading can start again after the fragment resumes.
     */
    @Override
    public void onPause() {

        try {
            if (tts != null) {

                tts.stop();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        super.onPause();
    }
    /**
     * Adds nothing to the default behaviour; reading does not restart on resume.
     */
    @Override
    public void onResume() {


        super.onResume();
    }

/**
 * Used only for its onPostExecute, which runs on the main thread after the empty background step.
 * loadArticles starts it on the thread pool executor once the list is filled.
 */
public class PostLoadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPostExecute(Void aVoid) {
        try{
            // Removes the loading cover, so taps now reach the pager.
            progressView.setVisibility(View.GONE);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
            // list.
            pagerAdapter.notifyDataSetChanged();

            (new CountDownTimer(1500, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                // Runs once, about 1.5 s after the pager refresh. Users who have not yet reached
                // the third page (hasScrolled false) get the tutorial overlay. Others get a toast
                // with a 1 in 5 chance, since nextInt(5) yields 0 to 4 and only 1 matches.
                public void onFinish() {
                    try{
                        Random r= new Random();
                        if(!hasScrolled){
                            tutorialOverlay.setVisibility(View.VISIBLE);
                        } else {
                            int result = r.nextInt(5);
                            if(result == 1){
                                Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();

            try{
                // Only the first page's link is requested here; onPageSelected requests the others
                // as pages are reached.
                createShortLink(0, getActivity());
            } catch (Exception e){e.printStackTrace();}

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // No background work; the task exists only to run onPostExecute.
        return null;
    }
}

    /**
     * Builds the feed URL, requests it asynchronously, and turns the JSON array into Article
     * objects on success. Each call appends to articles, including calls made from the retry
     * snackbar.
     */
    public void loadArticles() {
        String urlLink = "";
        try{
            // Without an id, the query part comes entirely from getQueryString. With an id, the
            // URL starts the query with "?id=" and appends getQueryParams.
            if(articleId==null || articleId.isEmpty())  {
                try{
                    // Two listed package names request the feed under a fixed appname, and any
                    // other package uses the helper's parameters alone. The catch rebuilds the
                    // plain form if the package check throws.
                    if(getActivity().getPackageName().equals("com.ixnonor.kidscrafts")
                            ||getActivity().getPackageName().equals("rstream.diy.papercrafts"))
                        urlLink ="https://articles.example/otherapps/videoFeeds/article_json.php"+helper.getQueryString(getActivity())+"&appname=com.ixnonor.crafts";
                    else
                        urlLink ="https://articles.example/otherapps/videoFeeds/article_json.php"+ helper.getQueryString(getActivity());
                } catch (Exception e){
                    urlLink ="https://articles.example/otherapps/videoFeeds/article_json.php"+ helper.getQueryString(getActivity());
                    e.printStackTrace();
                }

            } else {
                try{
                    if(getActivity().getPackageName().equals("com.ixnonor.kidscrafts")
                            ||getActivity().getPackageName().equals("rstream.diy.papercrafts"))
                        urlLink ="https://articles.example/otherapps/videoFeeds/article_json.php?id="+ URLEncoder.encode(articleId)+helper.getQueryParams(getActivity())+"&appname=com.ixnonor.crafts";
                    else
                        urlLink ="https://articles.example/otherapps/videoFeeds/article_json.php?id="+ URLEncoder.encode(articleId) + helper.getQueryParams(getActivity());


                } catch (Exception e){
                    urlLink ="https://articles.example/otherapps/videoFeeds/article_json.php?id="+ URLEncoder.encode(articleId) + helper.getQueryParams(getActivity());
                    e.printStackTrace();
                }
            }

            // For one listed package, the appname gains a suffix for the languages ar, ru, fr, es
            // and pl. Example: language "fr" appends that package's appname ending in "_fr". Any
            // other language, including the default "en", leaves the URL unchanged.
            if(getActivity().getPackageName().equals("com.ixnonor.ketorecipes")){
                if(getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).getString("languageset","en").equals("ar")){
                    urlLink += "&appname=com.ixnonor.ketorecipes_ar";

                } else if(getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).getString("languageset","en").equals("ru")){
                    urlLink += "&appname=com.ixnonor.ketorecipes_ru";

                } else if(getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).getString("languageset","en").equals("fr")){
                    urlLink += "&appname=com.ixnonor.ketorecipes_fr";

                } else if(getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).getString("languageset","en").equals("es")){
                    urlLink += "&appname=com.ixnonor.ketorecipes_es";

                } else if(getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).getString("languageset","en").equals("pl")){
                    urlLink += "&appname=com.ixnonor.ketorecipes_pl";

                }
            } else if(getContext().getPackageName().equals("learn.all.anime.drawing")){
                // A second listed package does the same for ar, fr and th only.
                if(getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).getString("languageset","en").equals("ar")){
                    urlLink += "&appname=learn.all.anime.drawing_ar";

                } else if(getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).getString("languageset","en").equals("fr")){
                    urlLink += "&appname=learn.all.anime.drawing_fr";

                } else if(getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).getString("languageset","en").equals("th")){
                    urlLink += "&appname=learn.all.anime.drawing_th";

                }
            }
            helper.getHttpClient().get(getActivity(),
                    urlLink, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // called when response HTTP status is "200 OK"
                            JSONArray articleArray;
                            try{
                                // Decodes with the platform default charset. A body that is not a
                                // JSON array goes to onFailure, so the user sees the retry
                                // snackbar instead of an empty pager.
                                String responseString= new String(response);
                                articleArray= new JSONArray(responseString);
                            } catch(Exception e){
                                e.printStackTrace();
                                onFailure(statusCode, headers, response, e);
                                return;
                            }
                            try{
                                // Title, Author, id, the first "img" entry and "hastags" are
                                // required. A missing one throws and ends the loop in the outer
                                // catch, which also skips the reverse and PostLoadTask: earlier
                                // items stay in the list, but the progress view remains.
                                for(int i=0;i<articleArray.length();i++){
                                    Article article = new Article();
                                    article.setTitle(articleArray.getJSONObject(i).getString("Title"));


                                    article.setAuthor(articleArray.getJSONObject(i).getString("Author"));

                                    article.setId(articleArray.getJSONObject(i).getString("id"));


                                    article.setImage(articleArray.getJSONObject(i).getJSONArray("img").getString(0));
                                    // Stores the whole array's JSON text, brackets and quotes
                                    // included. Example: ["#a","#b"] is kept exactly as that text.
                                    article.setHashtags(articleArray.getJSONObject(i).getJSONArray("hastags").toString());
                                    JSONArray jArray, jArray1;
                                    ArrayList<String> desc_array = null;
                                    // A missing "decsription" array leaves the description null,
                                    // and the page builder then fails on size() and shows no
                                    // paragraphs.
                                    try{
                                        jArray = articleArray.getJSONObject(i).getJSONArray("decsription");
                                        desc_array = new ArrayList<String>();
                                        for (int k = 0; k < jArray.length(); k++) {
                                            desc_array.add(jArray.getString(k));
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    ArrayList<String> image_array2 = null;
                                    try{
                                        jArray1 = articleArray.getJSONObject(i).getJSONArray("img");
                                        image_array2 = new ArrayList<String>();
                                        // Starts at 1 because entry 0 is the header image set
                                        // above. Example: ["a","b","c"] gives header a and
                                        // paragraph images b and c.
                                        for (int k = 1; k < jArray1.length(); k++) {
                                            image_array2.add(jArray1.getString(k));
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    // Either list may be null here if its array was missing or
                                    // malformed.
                                    article.setDescription(desc_array);
                                    article.setImages(image_array2);


                                    articles.add((article));
                                }
                                // Reverses the whole list, so the last article of the response
                                // becomes the first page. Example: response [A, B, C] gives pages
                                // C, B, A.
                                Collections.reverse(articles);
                                new PostLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } catch(Exception e){
                                e.printStackTrace();
                            }

                        }

                        // On failure the progress view stays and a snackbar offers to load again.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                            try{
                                // The progress view is the anchor, and LENGTH_INDEFINITE keeps the
                                // snackbar up until it is dismissed or its action is tapped.
                                Snackbar.make(progressView, R.string.no_connection, Snackbar.LENGTH_INDEFINITE)
                                        .setAction(R.string.retry, v -> loadArticles()).show();
                            } catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts engine creation. The engine is ready only after onInit reports SUCCESS.
     */
    public void initTts() {

        try {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {

                    if (status == TextToSpeech.SUCCESS) {

                        // Stays 0 if setLanguage throws, and 0 is LANG_AVAILABLE, so the log then
                        // reports success.
                        int result=0;
                        try {
                            // The language "en" follows the device locale. Any other code becomes
                            // a Locale of that code lowercased, for example "FR" becomes "fr".
                            if(getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").equals("en")) {
                                result = tts.setLanguage(Locale.getDefault());
                            }else {
                                result = tts.setLanguage(new Locale(getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en").toLowerCase()));
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        // An unsupported or missing language is only logged; no speech is blocked
                        // because of it.
                        String logMessage =  ((result == TextToSpeech.LANG_MISSING_DATA) ||
                                (result == TextToSpeech.LANG_NOT_SUPPORTED)) ?
                                "This Language is not supported" : "Initilization Success!";
                        try{
                            Log.e("TTS", logMessage);
                        }   catch(Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        try{
                            String logMessage = "Initilization Failed!";
                            Log.e("TTS", logMessage);
                        } catch(Exception e){
                            e.printStackTrace();
                        }

                    }

                }
            });
        }catch (Exception e){
            try{
                e.printStackTrace();
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }

    }
}
