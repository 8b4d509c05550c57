/*
 * Shows a local HTML home page in a WebView once the device reports a network connection;
 * otherwise it shows a blocking dialog that retries or closes the activity. onViewCreated colors
 * the status bar and calls loadWhenConnected, which either runs setupWebView or shows the dialog.
 * Each failed retry builds and shows a new dialog, so the prompt repeats until the network is up
 * or the user cancels. setupWebView builds the page URL from the asset path, the ApiClient query
 * string, an app name and an optional dark flag, and loads it with a HomeWebViewClient. It then
 * starts fetchRandomCategory, which stores one randomly picked category in shared preferences.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import helper.ApiClient;
import sing.songs.learn.singing.R;
import ae.HomeWebViewClient;

public class AerobicsFragment extends Fragment {

    SharedPreferences prefs=null;
    /**
     * Created in setupWebView together with prefs, webView and apiClient, so all four stay null
     * until a connected setup runs.
     */
    HomeWebViewClient webViewClient;
    WebView webView;
    ApiClient apiClient;
    /**
     * setupWebView resets this to the same base path before appending parameters, so repeated
     * setups never stack query strings.
     */
    String homeUrl="file:///android_asset/onboarding/newhome.html";

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_aerobic,container,false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The status bar can only be colored while the window draws system bar backgrounds, so the
        // flag is added before the color is set.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);
        loadWhenConnected(getContext(),view);
    }

    /**
     * A null active network (no connection at all) gives false. Any exception is logged and
     * treated as connected, so the page load is still attempted.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Only the first check happens here; later checks run from the dialog's retry button. If the
     * dialog builder returned null, show() throws and the catch below logs it.
     */
    public void loadWhenConnected(Context context,final View view) {

        try {
            if (isNetworkAvailable(context)) {
                setupWebView(view);
            } else {
                buildNoConnectionDialog(context, view).show();
            }
        } catch (Exception e) { e.printStackTrace();
        }

    }
    /**
     * Builds but does not show a non-cancelable dialog; callers must call show(). If building
     * fails, the error is logged and null is returned.
     */
    private AlertDialog buildNoConnectionDialog(Context context, final View view) {
        AlertDialog dialog = null;
        try {
            //noinspection ConstantConditions
            dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // Retry re-checks the network. On success it loads the page into
                                // the same view. On failure it shows a brand-new dialog, because
                                // the button click has already dismissed this one.
                                if (isNetworkAvailable(context)) {
                                    setupWebView(view);
                                } else {
                                    buildNoConnectionDialogFor(AerobicsFragment.this,context,view).show();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                ((Activity)context).finish();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
    /**
     * Static bridge that lets the anonymous listener reach the private builder on a given fragment
     * instance.
     */
    static AlertDialog buildNoConnectionDialogFor(AerobicsFragment aerobicsFragment, Context context, View view) {

        return aerobicsFragment.buildNoConnectionDialog(context,view);
    }
    private void setupWebView(View view) {

        try {
            webView=view.findViewById(R.id.newHome_webView);
            try {
                // The host is cast to MainActivity to reuse its ApiClient. Under AerobicActivity
                // or any other host the cast throws, and a new ApiClient with null extra arguments
                // is created instead, as it is when appHelper is null.
                apiClient=((MainActivity)getActivity()).appHelper;
                if(apiClient==null)
                {
                    apiClient=new ApiClient(getActivity(),null,null);
                }
            }
            catch (Exception e)
            {
                apiClient=new ApiClient(getActivity(),null,null);
            }
            // Example: if getQueryString returned ?a=1, the URL would become
            // newhome.html?a=1&appname=aerobics.workout.weightloss, with &dark added in night
            // mode.
            homeUrl = "file:///android_asset/onboarding/newhome.html" + apiClient.getQueryString(getActivity());
            homeUrl = homeUrl + "&appname=aerobics.workout.weightloss";
            try {
                // The masked night bits equal UI_MODE_NIGHT_YES only when the system dark theme is
                // on. If reading the configuration fails, the flag is simply skipped.
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    homeUrl += "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is the same package-named preferences file that fetchRandomCategory writes to
            // and the analytics block below reads.
            prefs=getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE);
            webViewClient=new HomeWebViewClient(getActivity(),getActivity(),prefs);

            WebSettings webSettings = webView.getSettings();
            try {
                // The local page needs JavaScript and DOM storage. If enabling them throws, the
                // error is logged and the load continues.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // navItemsVisible works as a one-shot flag. When it is set, this load uses normal
                // caching and the flag is cleared, so later loads prefer the cache. A
                // non-MainActivity host lands in the catch and also prefers the cache.
                if(((MainActivity)getActivity()).navItemsVisible)
                {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity)getActivity()).navItemsVisible =false;
                }
                else{
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                e.printStackTrace();

            }

            Log.d("newhomeopena", "url: " + homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);
            // The category URL carries the static version code and the ApiClient's extra
            // parameters. The response only updates preferences and does not touch the loaded
            // page.
            fetchRandomCategory("https://api.example/videos_api/cdn/aerobics.workout.weightloss?versionCode="+ApiClient.versionCode+ apiClient.getQueryParams(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // This block has its own try, so the event is logged even when the setup above failed.
            // The language defaults to en when none is stored.
            Bundle bundleNew=new Bundle();
            SharedPreferences prefs=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
            String language_set=prefs.getString("languageset","en");
            bundleNew.putString("language",language_set);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened",bundleNew);

        } catch (Exception e) { e.printStackTrace();
        }

    }

    /**
     * Asynchronous GET through the ApiClient's HTTP client. The failure handler does nothing, so
     * any previously stored category stays in place.
     */
    void fetchRandomCategory(String url) {
        try {
            apiClient.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // If the fragment has detached before the response arrives, getActivity()
                        // is null. The exception is then caught and logged, and no category is
                        // saved.
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String jsonString = new String(bytes);
                        JSONArray responseArray = new JSONArray(jsonString);
                        try {
                            int urlsPerCat = responseArray.length();
                            Random rand = new Random();
                            // Picks a uniformly random entry; for example, with 5 entries
                            // nextInt(5) yields 0 to 4. An empty array makes nextInt(0) throw, the
                            // fallback then fails on index 0 as well, and the outer catch logs it
                            // without storing anything. If the picked entry lacks a category, the
                            // fallback uses the first entry's.
                            int index = rand.nextInt(urlsPerCat);
                            JSONObject entry = responseArray.getJSONObject(index);
                            prefs.edit().putString("randomAerobicCategory",entry.getString("category")).apply();
                        } catch (Exception e) {
                            prefs.edit().putString("randomAerobicCategory",responseArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge that runs the private setupWebView for a given fragment and view.
     */
    static void setupWebViewFor(AerobicsFragment aerobicsFragment, View view) {

         aerobicsFragment.setupWebView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
