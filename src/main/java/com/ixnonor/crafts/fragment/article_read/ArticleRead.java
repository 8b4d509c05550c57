/*
 * Shows a list of articles fetched as a JSON array, keeping the last response in shared
 * preferences so the list can be drawn from cache. onViewCreated loads prefs and renders any
 * cached JSON. It also logs an analytics event and calls fetchArticles when nothing is cached or
 * on the first open of a new calendar day. fetchArticles fetches the array with Ion and passes it
 * to parseArticles, which builds ArticleItems with one shared lock flag. parseArticles then hands
 * them to setupRecyclerView, which attaches the adapter only when a network is reported and
 * otherwise shows a retry dialog. The prefs field must be set in onViewCreated before
 * fetchArticles or parseArticles run.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import helper.ApiClient;

import com.koushikdutta.async.future.FutureCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import article.ArticleAdapter;
import article.ArticleItem;

import com.koushikdutta.ion.Ion;

import sing.songs.learn.singing.R;

public class ArticleRead extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Filled from the display metrics in onViewCreated and left at 0 if that step fails. Only the
     * width is used, passed to the adapter.
     */
    int screenHeight=0,screenWidth=0;
    /**
     * Package-named preferences, assigned in onViewCreated. fetchArticles and parseArticles read
     * this field, so calling either one earlier throws, and the error is only logged.
     */
    SharedPreferences prefs;
    View rootView;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_article_read, container, false);

        return rootView ;
    }


    /**
     * Builds the request URL from the article base string plus the ApiClient query string. It then
     * picks one of two paths: with cached JSON it refreshes silently, and without a cache it shows
     * an indefinite snackbar while downloading.
     */
    public void fetchArticles() {

        try {
            // The cast assumes MainActivity hosts this fragment; any other host throws here, and
            // the outer catch logs it without fetching.
            ApiClient apiClient = ((MainActivity) getActivity()).appHelper;
            String urlString = getContext().getString(R.string.app_article_url) + apiClient.getQueryString(getActivity());

            // Language suffixes apply to two specific package names only. The language comes from
            // languageset and defaults to en, which matches no branch and so adds nothing.
            if (getContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (prefs.getString("languageset","en").equals("ar")) {
                    urlString = urlString + "&appname=com.ixnonor.ketorecipes_ar";
                } else if (prefs.getString("languageset","en").equals("ru")) {
                    urlString = urlString + "&appname=com.ixnonor.ketorecipes_ru";
                } else if (prefs.getString("languageset","en").equals("fr")) {
                    urlString = urlString + "&appname=com.ixnonor.ketorecipes_fr";
                } else if (prefs.getString("languageset","en").equals("es")) {
                    urlString = urlString + "&appname=com.ixnonor.ketorecipes_es";
                } else if (prefs.getString("languageset","en").equals("pl")) {
                    urlString = urlString + "&appname=com.ixnonor.ketorecipes_pl";
                }
            }
            else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if (prefs.getString("languageset","en").equals("ar")) {
                    urlString = urlString + "&appname=learn.all.anime.drawing_ar";
                } else if (prefs.getString("languageset","en").equals("fr")) {
                    urlString = urlString + "&appname=learn.all.anime.drawing_fr";
                } else if (prefs.getString("languageset","en").equals("th")) {
                    urlString = urlString + "&appname=learn.all.anime.drawing_th";
                }
            }
            try {
                // This check is independent of the language branches, so its appname is appended
                // after any language suffix.
                if(getActivity().getPackageName().equals("com.ixnonor.kidscrafts")) {
                    urlString = urlString+"&appname=com.ixnonor.crafts";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                // Requests the first page of 60 items, so the URL ends in &rstream&page=1&num=60.
                urlString = urlString + "&rstream&page=" + 1 + "&num=" + 60;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String jsonval = prefs.getString("jsonval", "");
            // With a cached array, the refresh runs in the background, and the list changes only
            // when the response differs in size from the last one.
            if (jsonval!=null && !jsonval.trim().equals("")) {
                Ion.with(getContext()).load(urlString).asJsonArray().setCallback(new FutureCallback<com.google.gson.JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, com.google.gson.JsonArray result) {
                        if (result != null) {
                            try {
                                // The day stamp uses dd-MMM-yyyy and changes once per calendar
                                // day, so the cached JSON text is replaced at most once a day, by
                                // that day's first response. It is stored under articleSeed, a key
                                // separate from the articleDataSeed gate in onViewCreated.
                                Date c = Calendar.getInstance().getTime();
                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                String seed = df.format(c);
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                String storedSeed = sharedPreferences.getString("articleSeed", "");
                                if (!storedSeed.equals(seed)) {
                                    getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed", seed).apply();
                                    prefs.edit().putString("jsonval", result + "").apply();

                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Redrawing is keyed on size alone. A 60-item response after a stored
                            // 58 is re-parsed, while a same-size response with changed contents is
                            // not redrawn. The new size is stored on every response.
                            int currentJsonLength = prefs.getInt("jsonvalLength", 0);
                            if (currentJsonLength != result.size()) {
                                parseArticles(result+"");
                            }
                            prefs.edit().putInt("jsonvalLength", result.size()).apply();
                        }
                    }
                });

            } else {
                // The snackbar text depends on whether mobile or Wi-Fi is connected. When no
                // mobile network info exists, only Wi-Fi is checked.
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                Snackbar snackbar =null;
                if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) !=null) {
                    if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                            || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                        snackbar= Snackbar.make(rootView, getResources().getString(R.string.downloading_content), Snackbar.LENGTH_INDEFINITE);
                    } else {
                        snackbar= Snackbar.make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);

                    }
                }
                else{
                    if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
                    {
                        snackbar= Snackbar.make(rootView, getResources().getString(R.string.downloading_content), Snackbar.LENGTH_INDEFINITE);
                    }
                    else{
                        snackbar= Snackbar.make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);

                    }
                }
                // This final copy lets the callback update or dismiss the same snackbar.
                final Snackbar finalSnackbar = snackbar;
                snackbar.show();

                Ion.with(getContext()).load(urlString).asJsonArray().setCallback(new FutureCallback<com.google.gson.JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, com.google.gson.JsonArray result) {
                        if (result != null) {
                            // With no cache, the first response is stored and rendered without any
                            // check, and its size becomes the baseline for the cached path.
                            prefs.edit().putInt("jsonvalLength",result.size()).apply();
                            prefs.edit().putString("jsonval",result+"").apply();
                            parseArticles(result+"");
                            // The snackbar is dismissed only if it is still on screen; one the
                            // user has already swiped away is left alone.
                            if(finalSnackbar.isShown())
                            {
                                finalSnackbar.dismiss();
                            }
                        } else {
                            // the request failed: the snackbar says so and offers to load again
                            finalSnackbar.setText(R.string.no_connection).setAction(R.string.retry, v -> fetchArticles());
                        }
                    }
                });


            }
        } catch (Exception e) { e.printStackTrace();
        }

    }

    /**
     * Same check as elsewhere: a missing active network gives false, and any exception counts as
     * connected.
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
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // prefs must be assigned here first, because every later step in this fragment reads
            // the field.
            prefs = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            String jsonval = prefs.getString("jsonval", "");
            // Cached JSON is drawn immediately, before any network request.
            if (jsonval!=null && !jsonval.trim().equals("")) {
                parseArticles(jsonval);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            Bundle bundleNew=new Bundle();
            SharedPreferences prefs=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
            String language_set=prefs.getString("languageset","en");
            bundleNew.putString("language",language_set);
            bundleNew.putString("app_id",getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ArticleTabClicked",bundleNew);

        } catch (Exception e) { e.printStackTrace();
        }
        // An empty cache always triggers a fetch. Otherwise a fetch happens at most once per
        // calendar day, tracked by articleDataSeed, so reopening the tab on the same day shows
        // only cached data.
        if(prefs.getString("jsonval","").equals(""))
        {
            fetchArticles();
        }
        else{
            try {
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String seed = df.format(c);

                String storedSeed = prefs.getString("articleDataSeed", "");
                if (!storedSeed.equals(seed)) {
                    prefs.edit().putString("articleDataSeed", seed).apply();
                    fetchArticles();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Builds, without showing, a non-cancelable dialog and returns null if building fails. Retry
     * attaches the adapter if online or shows a fresh dialog. Cancel switches to
     * newTrackHomeFragment in both the nav controller and the bottom bar so the two stay in sync.
     */
    private AlertDialog buildArticleNoConnectionDialog(Context context, final RecyclerView recyclerView
    , ArticleAdapter articleAdapter) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(articleAdapter);
                                } else {
                                    showArticleNoConnectionDialogFor(ArticleRead.this,context,recyclerView,articleAdapter).show();
                                }
                            } catch (Exception e1) { e1.printStackTrace();
                            }

                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                                try {
                                    ((MainActivity)getActivity()).navController
                                            .navigate(R.id.newTrackHomeFragment,null);
                                    ((BottomNavigationView) ((MainActivity)getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }


                            } catch (Exception e) { e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
    /**
     * Static bridge that lets the retry listener build a new dialog through the private builder.
     */
    static AlertDialog showArticleNoConnectionDialogFor(ArticleRead articleRead, Context context, RecyclerView recyclerView, ArticleAdapter articleAdapter) {
        return articleRead.buildArticleNoConnectionDialog(context,recyclerView,articleAdapter);
    }

    /**
     * Even cached articles are attached only when a connection is reported. Offline, the new
     * adapter waits behind the retry dialog, and any earlier adapter stays in place.
     */
    public void loadArticleAdapter(Context context,RecyclerView recyclerView ,ArticleAdapter adapter)
    {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                buildArticleNoConnectionDialog(context,recyclerView,adapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON text into ArticleItems in array order and passes them to setupRecyclerView.
     * Invalid JSON, or an element that is not an object, aborts the whole parse, and the list is
     * not updated.
     */
    public void parseArticles(final String jsonval) {

        try {
            ArrayList<ArticleItem> arrayList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonval);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String author = "";
                    int id = 0;
                    String title = "";
                    String description = "";
                    String imageUrl="";
                    boolean isPurchased=false;

                    // Each field is optional: a missing key or wrong type keeps the default of an
                    // empty string or 0, and the error is only logged.
                    try {
                        if (item.has("Author")) {
                            author = item.getString("Author");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (item.has("id")) {
                            id = item.getInt("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (item.has("Title")) {
                            title = item.getString("Title");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only the first element of the img and decsription arrays is used; an empty
                    // array throws, so the default is kept.
                    try {
                        if (item.has("img")) {
                            JSONArray imgArray = item.getJSONArray("img");
                            imageUrl = imgArray.getString(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        if (item.has("decsription")) {
                            JSONArray descriptionArray = item.getJSONArray("decsription");
                            description= descriptionArray.getString(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The unlock flag depends only on preferences, so it is the same for every
                    // item. Any one of the four purchase or subscription flags unlocks them all.
                    if (prefs.getBoolean("purchased", false) || prefs.getBoolean
                            ("monthlySubscribed", false)
                            || prefs.getBoolean("sixMonthSubscribed", false) ||
                            prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                        isPurchased = true;
                    }
                    try {
                        // Fewer than 2 recorded article clicks also unlocks everything, so a count
                        // of 0 or 1 is enough.
                        if (prefs.getInt("articleClickNumber",0)<2)
                        {
                            isPurchased = true;

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try {
                        // Articles stay unlocked for 14 days after the stored purchase date
                        String articlePurchasedDate = prefs.getString("articlePurchaseDate", "");
                        // Example: a date stored 10 days ago gives diff / 86,400,000 = 10, which
                        // is below 14, so items unlock. At 14 days or more, or if the date fails
                        // to parse, the flag is left as it was.
                        if (!articlePurchasedDate.equals("")) {
                            Locale locale = Locale.getDefault();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
                            Date articlePurchaseDateObject = format.parse(articlePurchasedDate);
                            long currentTimestamp = System.currentTimeMillis();
                            long articleTimestamp = 0;
                            if (articlePurchaseDateObject != null) {
                                articleTimestamp = articlePurchaseDateObject.getTime();
                            }
                            long diff = currentTimestamp - articleTimestamp;
                            long minutes = diff / (60 * 1000);
                            long days = diff / (24 * 60 * 60 * 1000);
                            if (days < 14) {
                                isPurchased = true;
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    ArticleItem articleItem = new ArticleItem(author,title,id,imageUrl,description,isPurchased);
                    // Inserting at i appends to the end, because the list size equals i at this
                    // point on every pass.
                    arrayList.add(i,articleItem);

                }


            setupRecyclerView(arrayList);
        } catch (Exception e) { e.printStackTrace();
        }



    }

    /**
     * Rebuilds the layout manager and adapter on each call, so a newly attached adapter replaces
     * the earlier one. The view cache keeps up to 20 off-screen rows before they are recycled.
     */
    public void setupRecyclerView(ArrayList<ArticleItem> articleItemArrayList)
    {

        try {
            recyclerView=rootView.findViewById(R.id.articleRecyclerView);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // screenWidth is still 0 here if the metrics step in onViewCreated failed.
            ArticleAdapter articleAdapter=new ArticleAdapter(getActivity(),getActivity(),articleItemArrayList,screenWidth);
            loadArticleAdapter(getContext(),recyclerView,articleAdapter);

        } catch (Exception e) { e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
