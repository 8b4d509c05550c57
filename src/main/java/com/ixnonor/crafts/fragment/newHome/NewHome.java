/*
 * Shows the app's home screen: a local asset page in a WebView, plus a floating search button and
 * an assistant image whose visibility and click target depend on the app's package name and a
 * stored flag. onViewCreated colours the status bar, wires both buttons, then calls
 * initWebViewIfConnected, which loads the page only after a connectivity check and otherwise shows
 * a retry dialog that can repeat itself. initWebView builds the page URL from ApiClient query
 * text, night mode and stored preferences, and afterwards starts fetchRandomCategory, which stores
 * one random category name in SharedPreferences. The prefs field and apiHelper are filled during
 * view setup, and the scroll listener and the category fetch rely on them.
 */
package com.ixnonor.crafts.fragment.newHome;

import ae.HomeWebViewClient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

import helper.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import sing.songs.learn.singing.R;

public class NewHome extends Fragment {

    /**
     * Found and configured only inside initWebView, so it stays null when the device is offline
     * and the user cancels the retry dialog.
     */
    WebView webView;
    HomeWebViewClient webViewClient;
    /**
     * Assigned in initWebView before fetchRandomCategory runs; fetchRandomCategory relies on that
     * order.
     */
    ApiClient apiHelper;
    /**
     * Only the default; initWebView resets it to this base before appending query text, so a
     * second load through the retry dialog does not repeat parameters.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    /**
     * Null until onViewCreated opens the package-named private preferences file; the scroll
     * listener and initWebView read it afterwards.
     */
    SharedPreferences prefs = null;
    ImageView assistantImageView;
    /**
     * Public and null until onViewCreated finds it, which is why the scroll listener checks for
     * null before hiding or showing it.
     */
    public FloatingActionButton voiceFab;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_new_home, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The system-bar flag is set before the colour because setStatusBarColor only takes effect
        // while the window draws its own system bar backgrounds.
        Window window = getActivity().getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(Color.BLUE);

        // The file is named after the package, so this fragment, the search click handler and the
        // category fetch all read and write the same preferences.
        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        // Each of three listed package names picks its own assistant image id; any other package
        // falls through to the default assistantImageView, so the anime package, for example, gets
        // assistantImageViewAnime.
        assistantImageView = (ImageView) view.findViewById(getActivity().getPackageName().equals("com.ixnonor.hairstyles") ? R.id.assistantImageViewHair : getActivity().getPackageName().equals("beauty.skin.care.app") ? R.id.assistantImageViewBeauty : getActivity().getPackageName().equals("learn.all.anime.drawing") ? R.id.assistantImageViewAnime : R.id.assistantImageView);

        try {
            // The assistant shows if the stored showAssistant flag is true or the package is one
            // of two listed names, and is otherwise removed from layout; the scroll listener
            // applies the same test when bringing it back.
            if (prefs.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                assistantImageView.setVisibility(View.VISIBLE);
            } else {
                assistantImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clicks branch by package: the anime package logs an event and opens the generator, two
        // other packages log and open the AI page, and every other package goes through
        // openAssistant with its connectivity check.
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                    try {
                        Bundle bundle = new Bundle();
                        // The language defaults to en when languageset was never stored; the
                        // logging sits in its own try so a failure there still lets the activity
                        // launch below run.
                        bundle.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(requireContext()).logEvent("AnimeGeneratorAssistantOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(getActivity(), AnimeGeneratorActivity.class);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(requireContext()).logEvent("SparkleAssistantOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(requireContext(), NewAIActivity.class);
                        // This extra tells the launched activity which page to open first.
                        intent.putExtra("openAIPage", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        openAssistant(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        try {
            voiceFab = (FloatingActionButton) view.findViewById(R.id.main_fab_voice);
            // Any package containing "kids" starts with the search button hidden; others show it.
            if (getActivity().getPackageName().contains("kids")) {
                voiceFab.hide();
            } else {
                voiceFab.show();
            }

            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        // Reads the same package-named preferences file as the prefs field, opened
                        // again from the current context at click time.
                        bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        bundle.putString("app_id", getContext().getPackageName());
                        FirebaseAnalytics.getInstance(getContext()).logEvent("searchButtonClickHome", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        // The target activity uses this extra to open its search fragment.
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The web content loads only after a connectivity check, and this call comes last, after
        // both buttons are wired.
        initWebViewIfConnected(getContext(), view);
    }


    /**
     * Sends an async GET to catUrl, parses the body as a JSON array of objects and stores one
     * random object's category string under randomCategory; nothing is returned, and the stored
     * value is read elsewhere through preferences.
     */
    void fetchRandomCategory(String catUrl) {
        try {
            apiHelper.getHttpClient().get(getContext(), catUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // This local variable hides the field and opens the same file through the
                        // activity; if the fragment is detached when the response arrives,
                        // getActivity returns null and the outer catch absorbs the error.
                        SharedPreferences prefs = NewHome.this.getActivity().getSharedPreferences(NewHome.this.getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String responseBody = new String(response);
                        JSONArray jsonArray = new JSONArray(responseBody);
                        try {
                            int length = jsonArray.length();
                            // nextInt picks an index from 0 to length minus 1, so a three-item
                            // array yields 0, 1 or 2; an empty array makes nextInt throw and leads
                            // to the fallback below.
                            int randomIndex = new Random().nextInt(length);
                            JSONObject categoryObject = jsonArray.getJSONObject(randomIndex);
                            String categoryName = categoryObject.getString("category");
                            prefs.edit().putString("randomCategory", categoryName).apply();
                        } catch (Exception e) {
                            // Falls back to the first element; on an empty array this also throws,
                            // the outer catch handles it, and the previous randomCategory value
                            // stays.
                            prefs.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failure leaves any earlier randomCategory value untouched.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false when there is no active network or it is not connected, but returns true when
     * the lookup itself throws, so callers go on as if online.
     */
    public boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Online, it opens the onboarding activity tagged as coming from the assistant; offline, it
     * shows the no-internet dialog, whose retry button performs this same check again.
     */
    public void openAssistant(Context ctx) {
        try {
            boolean isConnected = isNetworkAvailable(ctx);
            if (isConnected) {
                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // If the builder failed the dialog is null, and calling show throws into the outer
                // catch, so nothing appears.
                AlertDialog alertDialog = buildNoInternetDialog(ctx);
                alertDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a non-cancelable dialog, or null if building it throws; the back button cannot
     * dismiss it, only its two buttons can.
     */
    private AlertDialog buildNoInternetDialog(Context ctx) {
        AlertDialog dialog = null;
        try {

            dialog = new AlertDialog.Builder(ctx)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                boolean isConnected = isNetworkAvailable(ctx);
                                if (isConnected) {
                                    try {
                                        Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The clicked button has already closed this dialog, so a
                                    // fresh one is built and shown, and retrying repeats until a
                                    // connection is found or the user cancels.
                                    buildNoInternetDialog(ctx).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public void initWebViewIfConnected(Context ctx, View view) {
        try {
            boolean isConnected = isNetworkAvailable(ctx);
            if (isConnected) {
                initWebView(view);
            } else {
                AlertDialog alertDialog = buildRetryDialog(ctx, view);
                alertDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like buildNoInternetDialog, but retry calls initWebView with the same view, and cancel
     * leaves this screen instead of just closing the dialog.
     */
    private AlertDialog buildRetryDialog(Context ctx, View view) {
        AlertDialog dialog = null;
        try {

            dialog = new AlertDialog.Builder(ctx)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                boolean isConnected = isNetworkAvailable(ctx);
                                if (isConnected) {
                                    initWebView(view);
                                } else {
                                    buildRetryDialog(ctx, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            try {
                                dialogInterface.dismiss();
                                // Cancel moves the host's navigation to the track home destination
                                // and selects the matching bottom-navigation item so both stay in
                                // sync; if the host is not MainActivity the cast throws and only
                                // the dialog closes.
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) getActivity().findViewById(R.id.nav_view_keto))
                                            .setSelectedItemId(R.id.newTrackHomeFragment);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Looks up the WebView, attaches a scroll listener, builds the URL, applies settings and cache
     * mode, loads the page, then starts the category fetch and logs an analytics event.
     */
    private void initWebView(View view) {
        try {

            webView = (WebView) view.findViewById(R.id.newHome_webView);
            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // A larger scrollY than before means the user scrolled further down the
                        // page, which hides the search button and slides the assistant out;
                        // scrolling back up restores them.
                        if (scrollY > oldScrollY) {
                            try {
                                if (voiceFab != null) {
                                    voiceFab.hide();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (assistantImageView.getVisibility() == View.VISIBLE) {
                                    // The slide-out animation starts first, then the view is set
                                    // GONE so it no longer takes up space.
                                    Animation animSlideDown = AnimationUtils.loadAnimation(getContext(),
                                            R.anim.push_down_out);
                                    assistantImageView.startAnimation(animSlideDown);
                                    try {
                                        assistantImageView.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (scrollY < oldScrollY) {
                            try {
                                if (voiceFab != null) {
                                    voiceFab.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Scrolling up restores the assistant only under the same rule
                                // that showed it in onViewCreated, so packages that never had it
                                // visible don't get it here.
                                if (prefs.getBoolean("showAssistant", false) || getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                                    assistantImageView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reuses the host activity's client when it is a MainActivity with one set; a null
                // value or a failed cast both fall back to a new ApiClient.
                apiHelper = ((MainActivity) getActivity()).appHelper;
                if (apiHelper == null) {
                    apiHelper = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e) {
                apiHelper = new ApiClient(getActivity(), null, null);
            }
            homeUrl = "file:///android_asset/onboarding/newhome.html";
            // The flags below are added with "&" after whatever getQueryString returns. For example,
            // in night mode with the animation flag on and prefsPlan "x", the URL ends in params +
            // "&dark&showanimation&prefs=x".
            homeUrl += apiHelper.getQueryString(getActivity());
            try {
                // The mask keeps only the night bits of uiMode, so only UI_MODE_NIGHT_YES adds a
                // flag; NIGHT_NO and NIGHT_UNDEFINED leave the URL unchanged.
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        homeUrl += "&dark";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);
            WebSettings webSettings = webView.getSettings();
            try {
                // These settings are applied before loadUrl so the first page load already runs
                // with DOM storage, JavaScript and image loading enabled.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // When the host's navItemsVisible flag is true, this one load bypasses the cache
                // and the flag is reset to false, so later loads go back to cache-first; if the
                // host is not MainActivity, cache-first is used.
                boolean showNavItems = ((MainActivity) getActivity()).navItemsVisible;
                if (showNavItems) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).navItemsVisible = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            // showHomeCardAnimation defaults to false, so the flag is added only once something
            // has stored true.
            boolean showMenuAnimation = prefs.getBoolean("showHomeCardAnimation", false);
            if (showMenuAnimation) {
                homeUrl += "&showanimation";
            }
            Log.d("newhomeopens", "url: " + homeUrl);

            // A blank or missing prefsPlan adds nothing; a non-blank value is appended exactly as
            // stored, without trimming.
            if (!prefs.getString("prefsPlan", "").trim().equals("")) {
                homeUrl += "&prefs=" +prefs.getString("prefsPlan", "");
            }
            Log.d("prefsplan", "url: " + prefs.getString("prefsPlan", ""));
            Log.d("newhomeopens", "url: " + homeUrl);

            webSettings.setAllowContentAccess(true);

            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);

            // For example, a versionCode of 42 gives the homeurl string, then "?versionCode=42",
            // then whatever getQueryParams returns.
            String baseLangUrl = getString(R.string.homeurl);
            int versionCode = ApiClient.versionCode;
            String catUrl = baseLangUrl + "?versionCode=" + versionCode + apiHelper.getQueryParams(getActivity());
            // The category fetch starts only after the page load has been issued and apiHelper is
            // set; any exception earlier in this block skips it.
            fetchRandomCategory(catUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The open event sits outside the main try, so it is logged even when the WebView
            // setup above failed.
            Bundle bundle = new Bundle();
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
