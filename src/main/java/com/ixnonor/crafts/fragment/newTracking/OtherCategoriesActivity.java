/*
 * Shows one app's categories and, below them, matching articles in a single RecyclerView, taking
 * the app's package name and display name from the launching intent. Categories come from a
 * preferences cache keyed by package and language when one exists, and a network fetch then
 * refreshes that cache for the next visit; with no cache, the fetched JSON is both shown and
 * stored. Articles are searched by the display name and may arrive before or after the categories,
 * so they wait in pendingArticles until populateCategories creates the adapter. Section labels and
 * indices build up in two parallel lists that the category step and then the article step append
 * to. When offline, a dialog offers a retry or closes the screen.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.OtherCategoriesAdapter;
import article.ArticleItem;
import categories.CategoryItem;
import helper.ApiClient;
import sing.songs.learn.singing.R;

public class OtherCategoriesActivity extends AppCompatActivity {

    /**
     * Holds the category cache, the extras copied in onCreate, the purchase and subscription flags
     * and the free-click counter read by parseArticles.
     */
    SharedPreferences prefs;
    RecyclerView recyclerView;
    /**
     * Parallel to sectionIndices: entry k is the section label paired with entry k of that list,
     * one of "topImage", "catName" or "articles".
     */
    ArrayList<String> sectionNames;
    /**
     * Index within each section; with three categories plus articles the lists end as [topImage,
     * catName, catName, catName, articles] and [0, 0, 1, 2, 0].
     */
    ArrayList<Integer> sectionIndices;

    ProgressBar progressBar;
    ApiClient apiClient;
    /**
     * Stays null until populateCategories runs; null is read as "categories not shown yet" when
     * choosing to hold articles, to show the retry dialog or to show the spinner.
     */
    OtherCategoriesAdapter adapter = null;
    /**
     * Raw article search JSON that arrived before the adapter existed; parsed and cleared at the
     * end of populateCategories.
     */
    String pendingArticles = null;
    /**
     * Read from the is_phone boolean resource, keeping true if that lookup throws, and handed to
     * the adapter when it is built.
     */
    boolean isPhone=true;


    /**
     * Requests the category JSON for packageName: the endpoint plus the package, ApiClient's query
     * string, then an appname parameter repeating the package. The response is shown only when
     * nothing is cached, because otherwise the cache already filled the list, and in both cases it
     * overwrites the cache.
     */
    void fetchCategories(final String packageName) {
        try {
            String tempUrl = "https://videos.example/videos_api/cdn/"+packageName;
            tempUrl = tempUrl+apiClient.getQueryString(OtherCategoriesActivity.this);
            tempUrl += "&appname="+packageName;
            final String baseUrl = tempUrl;

            Log.d("premiumidUrl", baseUrl);

            // A failed request with nothing shown yet brings the retry dialog over the progress bar.
            apiClient.getHttpClient().get(OtherCategoriesActivity.this, baseUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    try {
                        String responseStr = new String(response);
                        try {
                            // Key is package, underscore, language, then "_cat"; with languageset
                            // unset and package "pkg" it is "pkg_en_cat".
                            if (prefs.getString(packageName + "_" + prefs.getString("languageset", "en") + "_cat", "").equals("")) {
                                populateCategories(responseStr);
                            }

                            // Written after the check above, so that check sees the cache as it
                            // was before this response.
                            prefs.edit().putString(packageName + "_" + prefs.getString("languageset", "en") + "_cat", responseStr).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    try {
                        if (adapter == null) buildNoConnectionDialog(OtherCategoriesActivity.this, packageName, getIntent().getStringExtra("name")).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            Log.d("premiumidUrl", baseUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when there is no active network or it is not connected; if the service
     * lookup throws, the default true is returned and callers still try the requests.
     */
    public boolean isNetworkAvailable(Context context){
        boolean isConnected = true;
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e){
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Online, fetches categories only when nothing is cached, because onCreate shows and refetches
     * a cached list itself, and always starts the article search by display name. Offline, it
     * shows the retry dialog instead.
     */
    public void loadCategories(Context context, String packageName, String name){
        try{
            if(isNetworkAvailable(context)){
                if(prefs.getString(packageName+"_"+prefs.getString("languageset", "en")+"_cat", "").equals("")){
                    fetchCategories(packageName);
                }
                searchArticles(name);
            } else{
                buildNoConnectionDialog(context, packageName, name).show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static bridge that lets the retry listener inside buildNoConnectionDialog build a new dialog
     * of the same kind while the device is still offline.
     */
    static AlertDialog createNoConnectionDialog(OtherCategoriesActivity otherCategoriesActivity, Context context, String packageName, String name){
        return otherCategoriesActivity.buildNoConnectionDialog(context, packageName, name);
    }

    /**
     * Builds a non-cancelable dialog, so back or an outside touch cannot dismiss it and the user
     * must pick Retry or Cancel. Returns null if building throws; each caller's show() then throws
     * inside that caller's own try block.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final String packageName, final String name) {
        AlertDialog alertDialog = null;
        try{
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false).
                            setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        // Repeats the steps of loadCategories; while still offline
                                        // a new dialog follows each retry, so retries can go on
                                        // indefinitely.
                                        if(isNetworkAvailable(context)){
                                            if(prefs.getString(packageName+"_"+prefs.getString("languageset", "en")+"_cat", "").equals("")){
                                                fetchCategories(packageName);
                                            }
                                            searchArticles(name);
                                        } else{
                                            createNoConnectionDialog(OtherCategoriesActivity.this, context, packageName, name).show();
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the screen; the context must be an Activity, and every
                            // caller here passes this activity.
                            try{
                                ((Activity)context).finish();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e){
            e.printStackTrace();
        }

        return alertDialog;
    }

    /**
     * Searches articles by the URL-encoded query with ApiClient's query parameters appended; a
     * failed request is ignored, and the list then has no article section.
     */
    public void searchArticles(String query){
        try{
            String searchURL = "https://articles.example/blog-editing-console/blogs-search-api.php?query=" + URLEncoder.encode(query, "UTF-8");
            searchURL += apiClient.getQueryParams(this);
            final String urlToPass = searchURL;

            apiClient.getHttpClient().get(OtherCategoriesActivity.this, urlToPass, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    try{
                        String responseStr = new String(response);
                        // The articles follow the categories: an answer that comes first waits for populateCategories.
                        if (adapter == null) pendingArticles = responseStr; else parseArticles(responseStr);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns the search JSON array into ArticleItems, each marked unlocked or not, then appends one
     * "articles" section and gives both to the adapter. An empty array adds nothing, and a
     * response that is not an array throws and is caught, also adding nothing. Each field has its
     * own try, so a bad field falls back to 0 or an empty string and the article is still kept.
     */
    public void parseArticles(String responseStr){
        try{
            JSONArray jsonBlogResponseArray = new JSONArray(responseStr);

            if(jsonBlogResponseArray.length() > 0){
                ArrayList<ArticleItem> articleItems = new ArrayList<>();

                for(int i=0; i<jsonBlogResponseArray.length(); i++){
                    JSONObject blogJson = jsonBlogResponseArray.getJSONObject(i);

                    int id = 0;
                    try{
                        if(blogJson.has("id")){
                            id = blogJson.getInt("id");
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    String title = "";
                    try{
                        if(blogJson.has("title")){
                            title = blogJson.getString("title");
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    String image = "";
                    try{
                        if(blogJson.has("image")){
                            image = blogJson.getString("image");
                            // Only the first entry of a comma-separated value is kept:
                            // "a.jpg,b.jpg" becomes "a.jpg".
                            if(image.contains(",")){
                                String[] parts = image.split(",");
                                String part1 = parts[0];
                                if(part1!=null){
                                    image = part1;
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    String decsription = "";
                    try{
                        if(blogJson.has("decsription")){
                            // The key is spelled this way in the response being read; only the
                            // array's first element is used.
                            JSONArray decsriptionArray = blogJson.getJSONArray("decsription");
                            decsription = decsriptionArray.getString(0);
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    boolean isUserSubscribed = false;
                    // Any one of the four purchase flags unlocks every article.
                    if(prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false)){
                        isUserSubscribed = true;
                    }

                    // the first two article clicks are free
                    int firstClickCount = 0;
                    try{
                        firstClickCount = prefs.getInt("articleClickNumber", 0);
                        // The counter is only read here; while it is 0 or 1, every article in this
                        // list is unlocked.
                        if(firstClickCount<2){
                            isUserSubscribed = true;
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }

                    try{
                        // if user have purchased the article before - and its under 2 weeks - then treat it as purchased
                        String purchaseDateStr = prefs.getString("articlePurchaseDate", "");

                        if(!purchaseDateStr.equals("")){
                            Locale mLocale = Locale.getDefault();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", mLocale);
                            Date myDate1_d = dateFormat.parse(purchaseDateStr);
                            long timeInMilliseconds = 0;
                            if(myDate1_d != null){
                                timeInMilliseconds = myDate1_d.getTime();
                            }

                            long diffMillis = System.currentTimeMillis() - timeInMilliseconds;

                            // Integer division floors the days: a purchase 13 days 23 hours ago
                            // gives 13 and still unlocks, while one exactly 14 days ago gives 14
                            // and does not. If parsing throws, this block is skipped and the
                            // earlier decision stands.
                            long diffDays = diffMillis / (24 * 60 * 60 * 1000);

                            long diffMinutes = diffMillis / (60 * 1000);

                            if(diffDays < 14){
                                isUserSubscribed = true;
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    articleItems.add(i, new ArticleItem("", title, id, image, decsription, isUserSubscribed));
                }

                // A single "articles" entry with index 0 follows the category entries, so the
                // articles come after the top image and all categories.
                sectionNames.add("articles");
                sectionIndices.add(0);

                // Reached only with adapter set: the success handler parses directly only when
                // adapter is non-null, and populateCategories calls this only after creating it.
                adapter.addArticles(articleItems, sectionNames, sectionIndices);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
            setContentView(R.layout.activity_other_categories);
            // the new layout's views take the list and the spinner's state
            recyclerView = (RecyclerView) findViewById(R.id.subCatDataListRV);
            progressBar = (ProgressBar) findViewById(R.id.catProgressBar);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(adapter == null ? View.VISIBLE : View.GONE);
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            // A new value reaches only an adapter built after this point; an existing adapter
            // keeps the value it was given.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_categories);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        apiClient = new ApiClient(this, null, null);

        try{
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e){
            e.printStackTrace();
        }

        recyclerView = (RecyclerView) findViewById(R.id.subCatDataListRV);
        progressBar = (ProgressBar) findViewById(R.id.catProgressBar);
        sectionNames = new ArrayList<>();
        sectionIndices = new ArrayList<>();

        String name = "";
        try{
            name = getIntent().getStringExtra("name");
        } catch (Exception e){
            e.printStackTrace();
        }

        String img = "";
        try{
            img = getIntent().getStringExtra("image");
        } catch (Exception e){
            e.printStackTrace();
        }

        String desc = "";
        try{
            desc = getIntent().getStringExtra("desc");
        } catch (Exception e){
            e.printStackTrace();
        }

        String packageName = "";
        try{
            packageName = getIntent().getStringExtra("package_name");
        } catch (Exception e){
            e.printStackTrace();
        }

        // None of these four keys is read back in this file.
        prefs.edit().putString("otherCatTopImage", img).apply();
        prefs.edit().putString("otherCatTopName", name).apply();
        prefs.edit().putString("currentAppName", packageName).apply();
        prefs.edit().putString("otherCatTopDesc", desc).apply();


        // Loading categories
        loadCategories(this, packageName, name);


        // With an empty cache, loadCategories has already started the fetch, and its success
        // handler will fill the list. With a cache, the list is filled now, and the refetch only
        // updates the cache because its handler then finds the cache non-empty.
        if(prefs.getString(packageName+"_"+prefs.getString("languageset", "en")+"_cat", "").equals("")){
            progressBar.setVisibility(View.VISIBLE);
        } else{
            populateCategories(prefs.getString(packageName+"_"+prefs.getString("languageset", "en")+"_cat", ""));

            if(isNetworkAvailable(this)){
                fetchCategories(packageName);
            }
        }

        Log.d("safefa", "name: "+name);
        Log.d("safefa", "package_name: "+packageName);
    }

    /**
     * Builds the adapter from category JSON: appends "topImage" with index 0, then one "catName"
     * entry per category with its position, and empty strings stand in for missing category or
     * imgurl keys. The lists are appended to, not cleared; in the call paths shown it runs at most
     * once, since fetchCategories fills the list only on an empty cache and onCreate only on a
     * full one. If the JSON fails to parse, the spinner is already hidden and no adapter is built.
     */
    public void populateCategories(String prefsCat) {
        try {
            progressBar.setVisibility(View.GONE);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Screen width in pixels is passed to the adapter.
            int screenWidth = displaymetrics.widthPixels;

            sectionNames.add("topImage");
            sectionIndices.add(0);

            JSONArray categoryArray = new JSONArray(prefsCat);
            ArrayList<CategoryItem> categoryItems = new ArrayList<>();
            for(int i = 0; i<categoryArray.length(); i++){
                String catName = categoryArray.getJSONObject(i).has("category") ? categoryArray.getJSONObject(i).getString("category") : "";

                String imgUrl = categoryArray.getJSONObject(i).has("imgurl") ? categoryArray.getJSONObject(i).getString("imgurl") : "";

                categoryItems.add(i, new CategoryItem(catName, imgUrl));
                sectionNames.add("catName");
                sectionIndices.add(i);

            }

            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


            // use a linear layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);


            // The adapter receives the same sectionNames and sectionIndices objects that
            // parseArticles later appends to and passes again.
            adapter = new OtherCategoriesAdapter(this, OtherCategoriesActivity.this, categoryItems, apiClient, sectionNames, sectionIndices, screenWidth, isPhone);
            recyclerView.setAdapter(adapter);
            // Articles that arrived first are parsed now that adapter is set, then cleared so they
            // are not added twice.
            if (pendingArticles != null) parseArticles(pendingArticles);
            pendingArticles = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
