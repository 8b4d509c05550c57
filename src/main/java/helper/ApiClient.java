/*
 * Holds app-wide state in static fields, filled by start() from the package info, the SIM or
 * locale country and stored preferences. getQueryString and getQueryParams turn that state plus
 * preferences into URL parameters. logEvent sends Firebase events with sanitised names, and
 * FavoritesDatabase reads favourites from the same preferences file. Call start() before building
 * query strings, or versionCode is still 0 and countryCode empty.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.others.FavoriteItem;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import sing.songs.learn.singing.R;

/**
 * The app's helper: its parameters for the server URLs, the shared HTTP client, analytics events,
 * the network check, a per-session storage and the favourites store.
 */
public class ApiClient {

    /**
     * Static and shared by every instance; start() fills it.
     */
    public static int versionCode = 0;
    public static String appVersion = "";
    public static String countryCode = "";
    public static int topicId = 0;
    public static String defaultTitle = "";
    public static String premiumUrl = "";
    public static boolean premiumUnlocked = false;
    public static String monthlyPrice = "";
    public static String priceMacro = "";
    public static String premiumProductId = "";
    /**
     * Replaced by each constructed instance, even when the new value is null.
     */
    public static Tracker tracker;

    /**
     * Replaced only by a non-null value, so a later instance built without analytics keeps the
     * earlier one.
     */
    private static FirebaseAnalytics analytics;

    private final Context context;
    /**
     * Belongs to this instance, so it lasts only as long as the object does.
     */
    public final HashMap<String, String> storage = new HashMap<>();
    public final FavoritesDatabase database;

    public ApiClient(Context context, Tracker tracker, FirebaseAnalytics analytics) {
        // An Activity context is kept as is; any other context is swapped for the application
        // context.
        this.context = context instanceof Activity ? context : context.getApplicationContext();
        ApiClient.tracker = tracker;
        if (analytics != null) {
            ApiClient.analytics = analytics;
        }
        database = new FavoritesDatabase(this.context);
    }

    /** Sets up what the statics hold: version, country, title, topic and the known price (as MainActivity stored it). */
    public void start() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the lookup fails, versionCode stays 0 and appVersion stays empty.
            versionCode = info.versionCode;
            appVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied after the version lookup, so topicId matches versionCode.
        topicId = versionCode;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM country comes first; if it is null or empty, the default locale's country is
            // used, and the result is lowercased, so "US" becomes "us".
            countryCode = telephony.getSimCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = Locale.getDefault().getCountry();
        }
        countryCode = countryCode.toLowerCase(Locale.ROOT);
        defaultTitle = context.getString(R.string.app_name);
        // A stored value wins; the current static value is only the fallback.
        monthlyPrice = prefs(context).getString("monthlyPrice", monthlyPrice);
        priceMacro = prefs(context).getString("price_macro", priceMacro);
    }

    private static SharedPreferences prefs(Context context) {
        // One private preferences file, named after the package, holds every key this class reads.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The app's parameters beginning a query: "?appname=...&...". */
    public String getQueryString(Context context) {
        // Drops the leading "&", so "&appname=x&versionCode=5…" becomes
        // "?appname=x&versionCode=5…".
        return "?" + getQueryParams(context).substring(1);
    }

    /** The app's parameters following an existing query: "&appname=...&...". */
    public String getQueryParams(Context context) {
        SharedPreferences prefs = prefs(context);
        // Values are URI-encoded. The language defaults to "en", and the premium preference is
        // sent as 1 or 0.
        return "&appname=" + Uri.encode(context.getPackageName())
                + "&versionCode=" + versionCode
                + "&lang=" + Uri.encode(prefs.getString("languageset", "en"))
                + "&country=" + Uri.encode(countryCode)
                + "&premium=" + (prefs.getBoolean("premiumapp", false) ? 1 : 0);
    }

    /** A client for one request: loopj keeps its request state in the client, so requests at once don't share one. */
    public AsyncHttpClient getHttpClient() {
        // A new client is returned on each call.
        return new AsyncHttpClient();
    }

    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        // Events are dropped until an instance has been given non-null analytics.
        if (analytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putBoolean("non_interaction", nonInteraction);
        // Characters other than letters, digits and underscores become underscores, so "Video
        // Play-1" is logged as "Video_Play_1".
        analytics.logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), bundle);
    }

    public static void sendEvent(String category, String action, Tracker tracker, boolean nonInteraction) {
        // Logs the event with an empty label.
        logEvent(category, action, "", nonInteraction);
    }

    public static boolean isNetworkAvailable(Context context, boolean log) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network (no connection at all) counts as not connected.
        boolean connected = info != null && info.isConnected();
        if (log) {
            Log.d("ApiClient", "network connected: " + connected);
        }
        return connected;
    }

    /** The favourites: the JSON array in pref "favorites", one object per video. */
    public static class FavoritesDatabase {
        private final Context context;

        FavoritesDatabase(Context context) {
            this.context = context;
        }

        public ArrayList<FavoriteItem> getFavorites() throws Exception {
            ArrayList<FavoriteItem> favorites = new ArrayList<>();
            // A missing key parses as "[]", which gives an empty list; malformed JSON throws to
            // the caller.
            JSONArray array = new JSONArray(prefs(context).getString("favorites", "[]"));
            for (int i = 0; i < array.length(); i++) {
                FavoriteItem item = new FavoriteItem();
                // Each object is turned back into text and handed to FavoriteItem.parse, in stored
                // order.
                item.parse(array.getJSONObject(i).toString());
                favorites.add(item);
            }
            return favorites;
        }
    }
}
