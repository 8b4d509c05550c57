/*
 * Shows a web page in a WebView, with the page address taken from the fragment arguments and
 * decorated before loading. onViewCreated builds the final URL step by step: optional tracking
 * query parameters, extra appname values chosen from URL markers and shared preferences, a daily
 * video streak counter for player pages, and flags parsed from URL substrings. It then loads the
 * page when the network is up or offlineMode is set, and otherwise shows a retry dialog. Back
 * presses reach handleBackPress through a callback registered in onCreate, which lets the page go
 * back first and otherwise leaves the screen. Public methods run page JavaScript functions through
 * webView.post, and onDestroyView destroys and nulls the WebView.
 */
package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import helper.ApiClient;
import helpers.CookbookWebViewClient;
import sing.songs.learn.singing.R;

/**
 * Navigation fragment displaying contents from the given URL.
 */
public class CookbookWebViewFragment extends Fragment {

    /**
     * backstackEnabled is switched on when the URL contains "backstack=true" and is what lets
     * goBackInWebView consume a back press; cookingMode is copied from the "cookingmode" argument.
     */
    public boolean backstackEnabled = false, cookingMode = false;

    /**
     * Taken from the host activity's appAnalytics when the host is a SecondMainActivity, otherwise
     * a fresh ApiClient; supplies query parameters and is handed to the web view client.
     */
    ApiClient urlHelper;
    WebView webView;
    ProgressWheel progressWheel;
    /**
     * Holds the fully decorated address once onViewCreated finishes, so the retry button reloads
     * the same URL, parameters included.
     */
    String url;
    String title;
    /**
     * These flags are set only by substring matches on the URL in onViewCreated.
     */
    boolean saveInstanceState = false;
    boolean hideToolbar = false;
    /**
     * When true, loading and retry go ahead without checking for a network connection.
     */
    boolean offlineMode = false;
    /**
     * tabbed suppresses the no-connection dialog and leaves the progress wheel as it is.
     */
    Boolean video = false, tabbed = false;
    public boolean backPressEnabled = true;
    boolean bannerAd = false;
    private SharedPreferences sharedPreferences;

    /**
     * The web view gets the first chance at the press; only when goBackInWebView reports it did
     * nothing does the fragment stop speech and pop the navigation stack, or finish the activity
     * when that stack is empty.
     */
    private void handleBackPress() {
        Throwable backPressError;
        NavHostFragment navHostFragment;
        try {
            Log.e("webviewbackpress", "backpress start");
            this.backPressEnabled = false;

            if (goBackInWebView()) {
                Log.e("webviewbackpress", "backpress 1");

                try {
                    // A missing or wrongly typed nav host throws here and ends in the catch below,
                    // which finishes the activity instead of navigating.
                    navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                    // Stopping speech has its own try so a missing TextToSpeech does not block the
                    // navigation that follows.
                    try {
                        ((SecondMainActivity) getActivity()).textToSpeech.stop();

                    } catch (Exception e ) {
                        e.printStackTrace();
                    }
                    if (navHostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        ((SecondMainActivity) getActivity()).navController.navigateUp();
                    } else getActivity().finish();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    getActivity().finish();
                    return;
                }
            } else return;
        } catch (Exception e3) {
            backPressError = e3;
            Log.e("webviewbackpress", "error is : " + backPressError.getMessage());
            backPressError.printStackTrace();
        }
    }

    /**
     * Applied after JavaScript is enabled; any failure while changing settings is swallowed, and
     * the page then loads with default settings.
     */
    private void configureWebView(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);
        } catch (Exception e) {
        }

    }

    /**
     * The same day is the same DAY_OF_YEAR in the same YEAR.
     */
    private boolean isSameDay(long lastCheckTime) {
        // Both day-of-year and year must match, so the same day-of-year in two different years
        // counts as a different day; a lastCheckTime of 0, the preference default, never matches
        // today.
        Calendar today = Calendar.getInstance();
        int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);

        Calendar lastCheckDate = Calendar.getInstance();
        lastCheckDate.setTimeInMillis(lastCheckTime);
        int lastCheckDayOfYear = lastCheckDate.get(Calendar.DAY_OF_YEAR);

        return todayDayOfYear == lastCheckDayOfYear && today.get(Calendar.YEAR) == lastCheckDate.get(Calendar.YEAR);
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so the user must pick retry or
     * cancel; cancel goes through the activity's back handling and so reaches this fragment's
     * callback.
     */
    private AlertDialog createErrorDialog(String message) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(message)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // When the network is still down, a new dialog is built and shown, so
                            // retry keeps offering itself until a connection appears or the user
                            // cancels.
                            if (ApiClient.isNetworkAvailable(getActivity(), true) ||
                                    offlineMode) {
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                            } else {
                                createErrorDialog(getString(R.string.no_internet)).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
    }

    /**
     * createBitmap copies the drawing cache, so the returned bitmap stays valid after the cache is
     * turned off again on the next line.
     */
    private Bitmap captureWebView(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the WebView and progress wheel are looked up later in
        // onViewCreated.
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Speech is stopped both in the activity and in the page before the WebView is torn down.
        try {
            ((SecondMainActivity) getActivity()).stopSpeech();
            stopSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Nulling the field makes the null checks in stopSpeech and goBackInWebView skip the
            // destroyed view afterwards.
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        try {

            ((SecondMainActivity) getActivity()).stopSpeech();
            stopSpeech();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();

    }

    @Override
    public void onResume() {
        try {

            // Resumes the WebView and restores the activity title from the value chosen in
            // onViewCreated, so the title is right again when returning to this screen.
            webView.onResume();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getActivity().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        video.booleanValue();

        super.onResume();
        try {
            Log.e("onResume", "webviewfragment");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Speech output is prepared on the host first, since the page can later ask for speech and
        // be told when it completes.
        try {
            ((SecondMainActivity) getActivity()).initTextToSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getActivity() instanceof SecondMainActivity) {
                urlHelper = ((SecondMainActivity) getActivity()).appAnalytics;
            } else {
                urlHelper = new ApiClient(getActivity(), null, null);

            }
        } catch (Exception e) {
            urlHelper = new ApiClient(getActivity(), null, null);
        }

        try {
            // With no "url" argument the field stays null, and the later contains calls throw
            // inside their own try blocks, so the page load is skipped.
            url = getArguments().getString("url");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cookingMode = getArguments().getBoolean("cookingmode");

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // When "params" is true, getQueryParams is used if the URL already has a "?" and
            // getQueryString otherwise; packages whose name contains "thaiRecipesNew" never get
            // these parameters.
            boolean urlParams = getArguments().getBoolean("params");
            if (!(getContext().getPackageName().contains("thaiRecipesNew"))) {
                if (urlParams) {
                    if (url.contains("?"))
                        url += urlHelper.getQueryParams(getActivity());
                    else
                        url += urlHelper.getQueryString(getActivity());
                }
            }

            // Each marker is checked on its own, so a URL carrying several markers gets several
            // appname parameters appended in this order.
            try {
                if (url.contains("&aerobicdanceforlearn")) {
                    url+="&appname=aerobics.workout.weightloss";
                }
                if (url.contains("&babyLedRecipeVideo")) {
                    url+="&appname=baby.led.weaning.cookbook_ingredients";
                }
                if (url.contains("fromVideoPlan")) {
                    // Read from the shared preferences file named after the package; when nothing
                    // is stored the result is "&appname=" with an empty value.
                    String appName =getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentAppName", "");
                    url+="&appname="+appName;

                }

                // Only applied when a non-empty course id is stored, so an empty id adds nothing.
                if (url.contains("fromLessonModule") && !(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "").equals("")) ) {
                    String courseId =getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "");
                    url+="&appname="+courseId;

                }



                // Opening any of the three player pages updates the video streak. Example: a
                // stored count of 4 with the last open on an earlier day becomes 5 and sets
                // streakIncreased; a second open the same day keeps 4. Any earlier day counts,
                // consecutive or not.
                if ( url.contains("playVertical.html") || url.contains("playUnified.html") || url.contains("playRstream.html")) {

                    SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                    int count = sharedPref.getInt("VideoStreakCount", 0);
                    long lastCheckTime = sharedPref.getLong("StreakLastClickTime", 0);


                    if (!isSameDay(lastCheckTime)) {

                        count++;
                        // Written through its own editor; this class only ever sets the flag to
                        // true.
                        sharedPref.edit().putBoolean("streakIncreased", true).apply();
                    }

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("VideoStreakCount", count);
                    // The timestamp is rewritten on every player open, so later opens the same day
                    // do not add to the count.
                    editor.putLong("StreakLastClickTime", System.currentTimeMillis());

                    editor.apply();
                }

                // Vertical player pages also get the package name with "_shorts" as their appname.
                if (url.contains("playVertical.html")) {
                 url+="&appname="+getActivity().getPackageName()+"_shorts";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("afewfawaw", "url_passed: " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = (WebView) view.findViewById(R.id.webView_main);
        try {
            // Hours 19 through 23 and 0 through 5 count as night; at hour 6 the default background
            // stays.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 19 || hour < 6) { // night
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressWheel = view.findViewById(R.id.progress_wheel);
        try {
            sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // JavaScript has to be on for the page functions called by notifyShortLinkCreated,
            // notifySpeechComplete and stopSpeech; this chrome client is replaced further down.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView webView, int i) {

                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return true;
                }
            });
            configureWebView(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without a "title" argument the app name is used, and it feeds both the activity
            // title and the nameinapp parameter.
            if (getArguments().containsKey("title")) {
                title = getArguments().getString("title");
            } else {
                title = getString(R.string.app_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getArguments().containsKey("video")) {
                video = getArguments().getBoolean("video");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getArguments().containsKey("tabbed")) {
                tabbed = getArguments().getBoolean("tabbed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                // Matches anywhere in the URL, so "saveinstance=true" inside any parameter value
                // also sets the flag; the three checks below work the same way.
                if (url.contains("saveinstance=true")) {
                    saveInstanceState = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                try {
                    if (url.contains("hidetoolbar=true")) {
                        hideToolbar = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    if (url.contains("backstack=true")) {
                        backstackEnabled = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

               try {
                    if (url.contains("bannerad=true")) {
                        bannerAd = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // The client receives the final URL, the progress wheel and offlineMode, so every
                // URL change above must be done before this point.
                webView.setWebViewClient(new CookbookWebViewClient(getActivity(), getActivity(),
                        url, webView, progressWheel, offlineMode, urlHelper));

                try {
                    // Returning true marks console messages as handled, which keeps them out of
                    // the system log.
                    webView.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            return true;
                        }
                    });
                    // Lets page media start playing without a user tap.
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Appended only when the URL already has an "&", meaning it already carries
                    // parameters. Example: title "My Recipes" becomes "&nameinapp=My+Recipes"; a
                    // null title throws and is caught, leaving the URL as it was.
                    String urlAppName = "&nameinapp=" + URLEncoder.encode(title);
                    if (url.contains("&"))
                        url += urlAppName;
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // Without a network and without offlineMode the page is not loaded at all; a
                // tabbed fragment shows neither the dialog nor a change to the wheel.
                if (ApiClient.isNetworkAvailable(getActivity(), true) || offlineMode) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);

                } else {
                    if (!tabbed) {
                        progressWheel.setVisibility(View.INVISIBLE);
                        createErrorDialog(getString(R.string.no_internet)).show();
                    }
                }
            } catch (Exception e) {
                try {
                    // Any failure while setting up or loading the page leaves the screen through
                    // the activity's back handling.
                    getActivity().onBackPressed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetWorldReadable")
    public void shareImage() {
        // Writes a PNG of the visible page to my_images/Image_123.png in the external cache dir,
        // replacing the file each time, then shares it through a FileProvider URI. The authority
        // built here must match a provider declared by the app, or getUriForFile throws and the
        // error is only logged.
        if (captureWebView(webView) != null) {
            try {
                Bitmap bitmap = captureWebView(webView);
                File file = new File(getContext().getExternalCacheDir(), "my_images/");
                file.mkdirs();
                File image = new File(file, "Image_123.png");
                try (FileOutputStream outputStream = new FileOutputStream(image)) {
                    if (bitmap != null) {
                        // PNG is lossless, so the quality value 90 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                    }
                    outputStream.flush();
                }
                image.setReadable(true, false);
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", image);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the app chosen in the chooser open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Exception e) {
                Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }

        }
    }



    /**
     * Posted to the view's thread because evaluateJavascript must run there; the uri argument is
     * not passed on, and the page only learns that a link was made.
     */
    public void notifyShortLinkCreated(Uri uri) {
        try {

            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:" + "shortLinkCreated()", null);
                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Tells the page through speechComplete() that speech output has finished, using the same
     * posting pattern as notifyShortLinkCreated.
     */
    public void notifySpeechComplete() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:" + "speechComplete()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Unlike the two methods above it checks for null first, since onPause and onDestroyView may
     * call it when the WebView is missing.
     */
    public void stopSpeech() {
        try {
            if (webView != null)
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.evaluateJavascript("javascript:" + "stop()", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Goes back inside the web view when back stack navigation is enabled.
     * Returns false if the web view handled the back press, true otherwise.
     */
    public boolean goBackInWebView() {
        // The view must be on screen and have history; a hidden WebView never consumes the press.
        try {
            if (backstackEnabled && webView != null) {
                if (webView.isShown() && webView.canGoBack()) {
                    webView.goBack();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // Enabled from creation, so it takes every back press while registered instead of the
            // default behaviour.
            OnBackPressedCallback onBackPressedCallback =new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            try {
                // Registered with the fragment as lifecycle owner, so the callback is active only
                // while the fragment is started and is removed when it is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this,onBackPressedCallback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
