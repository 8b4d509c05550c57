/*
 * Runs the app's main screen and the work that starts with it. onCreate applies the stored theme
 * and language, refreshes purchase flags, schedules reminder work and picks one of several
 * bottom-bar or side-drawer menus by package name, purchase state and a random draw. It then
 * routes any incoming link or intent extra to a tab, article, category, paywall or web page.
 * Almost all state lives in the preferences file named after the package, plus static flags here
 * and on helper.ApiClient that last for the process. Network fetches, billing queries and ad loads
 * run asynchronously and write back to those stores, so showPremiumDialog, the splash dialog and
 * the purchase dialogs depend on earlier fetches having finished. handleDeeplink is the central
 * link dispatcher; openArticle, openVideoList and showAdThenOpenCategory hand off to
 * SecondMainActivity after a short delay.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocaleManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.aravind.onetimepurchase.OneTimeCallbacks;
import com.aravind.onetimepurchase.OneTimePurchaseSetup;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.others.FavoriteItem;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.StreakDialog;
import he.PurchaseHelper;
import pd.LocaleHelper;
import td.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import sing.songs.learn.singing.R;

/**
 * Implements PurchasesUpdatedListener so the billing client built in onCreate, which registers
 * this activity as its listener, delivers new purchases straight to onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Built by SplashTask once a remote splash qualifies; onPause dismisses it while it is
     * showing. Stays null when no splash was fetched.
     */
    public Dialog splashDialog;

    /**
     * Found in onCreate from the main_content_fragment host. Tab switches, deep-link navigation
     * and back handling all call navigate on it, so if the lookup fails those calls throw into
     * their own catch blocks and do nothing.
     */
    public NavController navController;
    public boolean navItemsReady = true;
    public boolean navItemsVisible = true;

    /**
     * Shared by every instance. openArticle and openVideoList test it modulo 3 to set adShowFlag
     * and then add one: starting at 2, the first call sees 2 % 3 = 2 and sets the flag, the next
     * sees 3 and clears it, then 4 and 5 set it again.
     */
    public static int articleClickCount = 2;
    /**
     * Static, so once one interstitial has been dismissed showAdThenOpenCategory shows none for
     * the rest of the process, even in a new MainActivity instance.
     */
    private static boolean firstTimeAdsShown = false;
    /**
     * Becomes true when an interstitial load succeeds and false when one fails; loadInterstitialAd
     * only requests an ad while it is false.
     */
    private boolean interstitialLoaded = false;
    /**
     * A loaded interstitial can be shown once; showAdThenOpenCategory sets this back to null after
     * it is dismissed or fails to show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Written by openArticle and openVideoList from articleClickCount; static so the screens they
     * open can read it.
     */
    public static boolean adShowFlag = false;
    /**
     * Static and true when the class loads, so the first onCreate of a process considers the
     * one-time offer. onCreate clears it once introductoryshow is true, and the one-time
     * notification, article or promo extras set it again.
     */
    public static boolean introPending = true;
    /**
     * Static, so onCreate starts SplashTask at most once per process however many times this
     * activity is recreated.
     */
    static boolean splashShown = false;

    /**
     * Holds the Runnable most recently posted by openArticle, openVideoList or onBackPressed.
     */
    Runnable pendingRunnable;
    /**
     * Assigned part-way through onCreate; everything earlier reads preferences through
     * getSharedPreferences directly. SplashTask, fetchAppLanguages, loadPremiumPrice and the
     * purchase code use this field and so must run after that assignment.
     */
    SharedPreferences prefs;
    public boolean pendingFlag = false;
    public ArrayList<String> pendingItems = new ArrayList<String>();

    /**
     * Created once in onCreate with the analytics tracker and the analytics instance. The fetch
     * methods and SplashTask build their URLs from its query strings and fetchLanguages and
     * fetchCourseList use its HTTP client, so while it is null they throw into their catch blocks.
     */
    public helper.ApiClient appHelper = null;
    public JsonObject remoteConfig = null;
    private FirebaseAnalytics analytics;
    /**
     * Copied from the launching intent's link extra. The dispatch near the end of onCreate and the
     * paywall check after it both read it; an empty value means no link arrived.
     */
    public String deeplinkUrl = "";
    /**
     * Set by SplashTask from the chosen splash's unlimited field; the text "true" lets a splash
     * show again even after its message has been recorded as clicked.
     */
    String unlimitedFlag = "false";
    String packageNameCache = "";

    boolean destroyed = false;
    String appLanguage = "";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navView;
    String selectedCourse = "";
    String selectedCategory = "";
    String selectedTag = "";
    String selectedArticle = "";
    String selectedVideo = "";

    public String premiumPrice = "0";

    /**
     * Read from the is_phone boolean resource. True means the bottom bar is the visible menu,
     * false the side drawer; onResume and onConfigurationChanged read it again because resource
     * qualifiers can give a different value after a configuration change.
     */
    boolean isPhone = true;
    /**
     * Points at whichever of the several bottom bars onCreate chose, and navView at the matching
     * drawer; every branch that picks one also picks the other. Menu edits go to the one matching
     * isPhone, and setupNavigation hides the other, yet later checks read selection state from
     * both.
     */
    BottomNavigationView bottomNav;

    /**
     * Built and connected in onCreate; loadPremiumPrice checks for null because it can be called
     * before the builder has run.
     */
    private BillingClient billingClient =null;

    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        }
    };

    /**
     * Set in onPause and cleared in onResume. The splash image callback can fire after the user
     * has left this screen, and it shows the dialog only while this is false.
     */
    private boolean isPaused = false;

    /**
     * Created only when the installed version code differs from the stored updateVersionCode;
     * onResume uses a non-null value as the signal to resume an update that is already in
     * progress.
     */
    AppUpdateManager appUpdateManager = null;

    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
    });

    /**
     * Set on the first back press from the root tab; nothing in this class sets it back to false,
     * so later presses on the root tab go through the branches that call confirmExit directly.
     */
    boolean exitAttempted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Seeds the theme choice from premiumapp; the consumable expiry check further down may
        // change that flag, but the theme for this launch is already fixed by then.
        boolean isPremium = false;

        try {
            // setTheme has to come before super.onCreate and setContentView, otherwise the views
            // would inflate with the default theme.
            isPremium = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false);
            if (isPremium){
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The stored language code defaults to "en". A non-English code is pushed into the
            // resources here, before super.onCreate, so the first inflation already uses
            // translated strings; applyLocale itself only acts when the current configuration is
            // English.
            String languageToLoad  = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset","en");
            Locale locale = new Locale(languageToLoad);
            if(!languageToLoad.equals("en")){
                applyLocale(this,locale);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs only after the theme and locale are set, as both must be in place before any view
        // is created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragmented);

        try {
            // Compares the installed version code with updateVersionCode. That key is written only
            // in onUpdateAvailable and only when an update is offered, so launches on a given
            // version keep checking until one has been offered; after installing a newer version
            // the codes differ again and checking restarts.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            int oldVersion = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("updateVersionCode", 0);
            if(oldVersion!=versionCode){
                appUpdateManager = AppUpdateManagerFactory.create(this);
                // The update query is asynchronous; onUpdateAvailable receives the current version
                // code so it can store it after starting the update flow.
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onUpdateAvailable(versionCode, appUpdateInfo));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Reset to false on every launch, whatever the previous session stored.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumFromSettings",false).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // One-time split of existing users: the flag defaults to true and is set false straight
        // away, so this runs on one launch only. A user holding any of the four purchase flags
        // gets assistantNewPremium, anyone else gets newAssistantParameter.
        if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("makeOldUserPurchaseCheck",true)){
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("makeOldUserPurchaseCheck",false).apply();
            if((getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased",false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed",false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed",false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp",false))){
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("assistantNewPremium",true).apply();
            }else {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("newAssistantParameter",true).apply();
            }
        }


        try {
            // The tablet and phone layouts differ, so the later menu selection depends on reading
            // this before any bar is chosen.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // MobileAds.initialize runs on a separate thread so it does not hold up onCreate;
            // loadInterstitialAd starts its own asynchronous load right away.
            new Thread(() -> initMobileAds()).start();

            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d("notifyreceive",getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("notifyreceive","abc"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The seven-day consumable stores its purchase time as yyyy-MM-dd HH:mm:ss text, and
            // whole days since then decide whether it still counts. Bought three days ago gives
            // 259,200,000 ms / 86,400,000 = 3, below 7, so ConsumablePremiumFullApp and premiumapp
            // stay true; at 7 or more both are turned off. An empty string skips the check, and an
            // unparsable date throws into the catch below and changes nothing.
            String consumablePurchaseDate = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("fullAppConsumablePurchaseDate", "");
            if(!consumablePurchaseDate.equals("")){
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date purchasedDate = dateformat.parse(consumablePurchaseDate);
                long purchaseSeconds = purchasedDate!=null ? purchasedDate.getTime() : 0;
                long difference = System.currentTimeMillis() - purchaseSeconds;
                // Integer division rounds down, so 6 days and 23 hours still counts as 6 and keeps
                // the pass active.
                long diffDays = difference / (24 * 60 * 60 * 1000);
                long diffMinutes = difference / (60 * 1000);
                if (diffDays < 7) {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumapp", true).apply();
                } else {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumapp", false).apply();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Each scheduler checks its own preference guard, so calling all three on every launch
            // only enqueues work when that guard allows.
            scheduleNewPremiumNotify();
            schedulePremiumEveningNotify();
            scheduleStreakNotify();
            // premiumTaken is recomputed on every launch as the OR of the four purchase flags,
            // after the consumable expiry above has had the chance to clear one of them.
            if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)){
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken",true).apply();
            }else {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken",false).apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A nonzero TempAppOpenedtime means an earlier promo link stashed the real open count. It
        // is copied back into appOpenedtime and the stash set to 0; a stashed count of 0 cannot be
        // told apart from no stash and is skipped.
        if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("TempAppOpenedtime", 0) != 0){
            Log.d("deeplinkCheck", "fromPromoOneTime- appOpenedTime "+getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));
            int appOpenedtime = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("TempAppOpenedtime", 1);
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", appOpenedtime).apply();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("TempAppOpenedtime", 0).apply();

        }
        // Only two URI paths in the intent data are acted on here; links passed in the link extra
        // are handled further down.
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String host = uri.getHost();
            String path = uri.getPath();
            Log.d("deeplinkCheck", "host: " + host + " , path: " + path);

            // Stashes the current open count, forces the count to 1 and relaunches this activity
            // with fromPromoOneTime. finish() only marks this instance for closing, so the rest of
            // onCreate still runs here, and the increment below turns the forced 1 into 2, inside
            // the one-time offer range. The next instance restores the stash.
            if (path != null && path.equals("/promoOneTime")) {
                Log.d("deeplinkCheck", "deeplink path matches: " );
                int appOpenedtime = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 1);
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", 1).apply();
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("TempAppOpenedtime", appOpenedtime).apply();
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("fromPromoOneTime", true);
                startActivity(intent);
                finish();
            } else if (path != null && path.equals("/privacyPage")) {
                Log.d("deeplinkCheck", "deeplink path matches: " );
                Intent intent = new Intent(MainActivity.this, PrivacyAndTerms.class);
                intent.putExtra("privacy","privacy");
                startActivity(intent);
            }
        }
        Log.d("deeplinkCheck", "appOpenedtime "+getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));


        try {
            // Marks appOpened when the launch came from the free onboarding path.
            if(getIntent().getBooleanExtra("enterFreeOnboarding",false)){
                getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().putBoolean("appOpened",true).apply();
            }
            // Each of these two extras logs the same analytics event with a different
            // fromEnterPremium value, so reports can tell which notification opened the app.
            if (getIntent().getBooleanExtra("fromEnterPremiumIntro", false)) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", Locale.getDefault().getLanguage());
                    bundle.putString("fromEnterPremium", "Intro");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("NotificationfromPremium", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage","fromEnterPremiumIntro");

            }
            if (getIntent().getBooleanExtra("fromEnterPremiumHome", false)) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", Locale.getDefault().getLanguage());
                    bundle.putString("fromEnterPremium", "Home");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("NotificationfromPremium", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage","fromEnterPremiumHome");

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Reaching this screen cancels any work queued under these three tags.
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageIntro");
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageHome");
            WorkManager.getInstance(this).cancelAllWorkByTag("notEnterLastPage");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // setupNavigation, the deep-link dispatch and onBackPressed all depend on this lookup;
            // on failure navController stays null.
            navController = Navigation.findNavController(this, R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("isphone",getResources().getBoolean(R.bool.is_phone)+"");
        // On tablets the drawer layout gets a toggle so the side menu can be opened; phones use
        // the bottom bar instead and skip this.
        if (!isPhone) {
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        try {
            // For the nine package names listed, randomNumber stays 0, so those builds never take
            // the upsell branch below. Any other package draws 0, 1 or 2; a non-subscriber with 1
            // or 2 gets the premium-styled bar, about two launches in three.
            int randomNumber =0;
            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep") && !getPackageName().equals("baby.led.weaning.cookbook") && !getPackageName().equals("learn.all.anime.drawing") && !getPackageName().equals("com.ixnonor.hairstyles") && !getPackageName().equals("men.hairstyle.haircut") && !getPackageName().equals("beauty.skin.care.app")) {
                Random random = new Random();
                randomNumber = random.nextInt(3);
            }

            // Upsell layout: chosen only when none of the four purchase flags is set and the draw
            // is nonzero. It shows the premium bar or drawer and hides the two other candidates
            // for the same form factor.
            if(!getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean("purchased",false) && !getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean("monthlySubscribed",false) && !getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean("sixMonthSubscribed",false) && (!getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp",false) && randomNumber != 0)){

                bottomNav = findViewById(R.id.nav_view_premium);
                navView = findViewById(R.id.navigation_view_premium);
                Log.d("fwefwea", "when premium isPhone: "+isPhone);
                if(isPhone){
                    bottomNav.setVisibility(View.VISIBLE);
                }else {
                    navView.setVisibility(android.view.View.VISIBLE);
                }


                try {
                    // The other bars start visible in the layout, so they must be hidden or two
                    // menus would show at once.
                    if(isPhone){
                        ((BottomNavigationView)findViewById(R.id.nav_view_keto)).setVisibility(View.GONE);
                        ((BottomNavigationView)findViewById(R.id.nav_view)).setVisibility(View.GONE);
                    }else {
                        ((NavigationView) findViewById(R.id.navigation_view_keto)).setVisibility(View.GONE);
                        ((NavigationView) findViewById(R.id.navigation_view)).setVisibility(android.view.View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Subscribers, and anyone whose draw was 0, get a layout picked by package name:
                // one bar for the first group of four names, one for the single name below, one
                // for the next group of four, and a default bar for all other packages.
                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                    try {
                        bottomNav = findViewById(R.id.nav_view_athul);
                        navView = findViewById(R.id.navigation_view_athul);
                        if(isPhone){
                            bottomNav.setVisibility(View.VISIBLE);
                        }else {
                            navView.setVisibility(android.view.View.VISIBLE);
                        }

                        // showNewAndHot is written by SplashTask from the server reply, where it
                        // defaults to true, but reads false here until that has happened, so on a
                        // first launch the community item is removed.
                        if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                            if(isPhone){
                                bottomNav.getMenu().removeItem(R.id.communityFragment);
                            }else {
                                navView.getMenu().removeItem(R.id.communityFragment);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                    // This package keeps its own tab only for English; any other stored language
                    // removes it.
                    bottomNav = findViewById(R.id.nav_view_baby);
                    navView = findViewById(R.id.navigation_view_baby);
                    if(isPhone){
                        bottomNav.setVisibility(View.VISIBLE);
                    }else {
                        navView.setVisibility(android.view.View.VISIBLE);
                    }

                    if(!getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("en")){
                        if(isPhone){
                            bottomNav.getMenu().removeItem(R.id.babyLed);
                        }else {
                            navView.getMenu().removeItem(R.id.babyLed);
                        }
                    }
                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if(isPhone){
                            bottomNav.getMenu().removeItem(R.id.communityFragment);
                        }else {
                            navView.getMenu().removeItem(R.id.communityFragment);
                        }
                    }
                    Log.d("fwefwea", "babyled view");
                }
                else if (getPackageName().equals("learn.all.anime.drawing") || getPackageName().equals("beauty.skin.care.app") || getPackageName().equals("com.ixnonor.hairstyles") || getPackageName().equals("men.hairstyle.haircut")) {
                    // These four packages keep every item of their bar; no community or language
                    // removal is applied in this branch.
                    bottomNav = findViewById(R.id.nav_view_sparkle);
                    navView = findViewById(R.id.navigation_view_sparkle);
                    if(isPhone){
                        bottomNav.setVisibility(View.VISIBLE);
                    }else {
                        navView.setVisibility(android.view.View.VISIBLE);
                    }
                    Log.d("itemName","bottom navigation view");
                    Log.d("fwefwea", "babyled view");
                }
                else {
                    // Default bar for every package not matched above; the community item follows
                    // the same showNewAndHot rule.
                    bottomNav = findViewById(R.id.nav_view_keto);
                    navView = findViewById(R.id.navigation_view_keto);
                    if(isPhone){
                        bottomNav.setVisibility(View.VISIBLE);
                    }else {
                        navView.setVisibility(android.view.View.VISIBLE);
                    }

                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if(isPhone){
                            bottomNav.getMenu().removeItem(R.id.communityFragment);
                        }else {
                            navView.getMenu().removeItem(R.id.communityFragment);
                        }
                    }

                    Log.d("fwefwea", "keto view");
                }

                // The plain nav_view is hidden in every subscriber layout since one of the
                // specialised bars has just been made visible.
                try {
                    if(isPhone){
                        ((BottomNavigationView)findViewById(R.id.nav_view)).setVisibility(View.GONE);
                    }else {
                        ((NavigationView)findViewById(R.id.navigation_view)).setVisibility(android.view.View.GONE);
                    }
                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if(isPhone){
                            bottomNav.getMenu().removeItem(R.id.communityFragment);
                        }else {
                            navView.getMenu().removeItem(R.id.communityFragment);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Must follow the bar selection, because it binds whichever widgets bottomNav and
            // navView now point at to the navigation controller.
            setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The search item is kept only for three package names and removed everywhere else.
            if (!getPackageName().equals("com.ixnonor.beautyvideos") && !getPackageName().equals("com.ixnonor.crafts") && !getPackageName().equals("com.ixnonor.hairstyles")) {
                if(isPhone){
                    bottomNav.getMenu().removeItem(R.id.searchFragment2);
                }else {
                    navView.getMenu().removeItem(R.id.searchFragment2);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first group of four packages opens on the course list tab and drops the
            // newTrackHomeFragment item; the drawer item is checked too so both widgets agree on
            // the current tab.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                bottomNav.setSelectedItemId(R.id.dietListFragment);
                navView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                if(isPhone){
                    bottomNav.getMenu().removeItem(R.id.newTrackHomeFragment);
                }else {
                    navView.getMenu().removeItem(R.id.newTrackHomeFragment);
                }
                navController.navigate(R.id.dietListFragment);

            }
            else if(getPackageName().equals("baby.led.weaning.cookbook")){
                Log.d("fwefwea", "babyled");
                bottomNav.setSelectedItemId(R.id.babyLed);
                navView.getMenu().findItem(R.id.babyLed).setChecked(true);
                navController.navigate(R.id.babyLed);
            }else {
                // Other packages drop the course list tab when the stored courseLangs text does
                // not contain the current language code. It is a plain substring test: with
                // courseLangs "en,fr" and language "fr" the tab stays, with "de" it is removed.
                if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("courseLangs", "").contains(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"))) {
                    if(isPhone){
                        bottomNav.getMenu().removeItem(R.id.dietListFragment);
                    }else {
                        navView.getMenu().removeItem(R.id.dietListFragment);
                    }
                }
            }
            Log.d("OpeningPage",""+getIntent().getBooleanExtra("showCalorieTracker",false));
            // A launch carrying showCalorieTracker opens the AI screen on top of this one with
            // openAIPage set.
            if(getIntent().getBooleanExtra("showCalorieTracker",false)){
                try {
                    Log.d("OpeningPage","main actviity");
                    Intent intent1 = new Intent(MainActivity.this, NewAIActivity.class);
                    intent1.putExtra("openAIPage",true);
                    startActivity(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Records that the main screen was reached through the app events logger.
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("Reached_Mainactivity");
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Non-English users, and English users of the long list of package names, lose the search
        // item; the switch below then removes the article tab except in two special cases.
        if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en") || getPackageName().equals("com.recipes.cookingvideos") || getPackageName().equals("learn.instruments.free") || getPackageName().equals("korean.skin.care.face.routine") || getPackageName().equals("rstream.scarf.hijabs") || getPackageName().equals("learn.languages.free") || getPackageName().equals("songs.music.videos.stream") || getPackageName().equals("live.stream.games.esports") || getPackageName().equals("gameplay.guides.reviews.tips") || getPackageName().equals("sing.songs.learn.singing") || getPackageName().equals("violin.learning.lessons.beginners") || getPackageName().equals("comics.manga.reviews.toon") || getPackageName().equals("men.grooming.tips.skincare") || getPackageName().equals("manga.comics.music.toon") || getPackageName().equals("speak.spanish.learning.apps") || getPackageName().equals("learn.drawing.tattoos") || getPackageName().equals("outfit.planner.ideas.fashion") || getPackageName().equals("short.hairstyles.steps") || getPackageName().equals("diy.recycled.craft.ideas") || getPackageName().equals("cocktails.mixed.drinks") || getPackageName().equals("com.ixnonor.travel") || getPackageName().equals("watch.memes.funny.videos") || getPackageName().equals("book.summaries.read.novel") || getPackageName().equals("draw.anime.girl.ideas") || getPackageName().equals("car.racing.videos.bike") || getPackageName().equals("learn.draw.princess.step") || getPackageName().equals("speak.learn.french.apps") || getPackageName().equals("guided.meditation.for.work") || getPackageName().equals("app.guided.meditation.focus") || getPackageName().equals("com.ixnonor.booksummaries") || getPackageName().equals("speak.learn.korean.apps") || getPackageName().equals("ketorecipes.vegetarian") || getPackageName().equals("learn.magic.tricks") || getPackageName().equals("learn.japanese.language.speak") || getPackageName().equals("salad.recipes.weightloss") || getPackageName().equals("yoga.weightloss.workout") || getPackageName().equals("funny.animal.videos") || getPackageName().equals("healthy.recipes.mealplans") || getPackageName().equals("jump.rope.training") || getPackageName().equals("kitty.funny.cat.videos") || getPackageName().equals("dance.weightloss.workout") || getPackageName().equals("learn.english.speaking.today") || getPackageName().equals("tasty.cake.recipe.book") || getPackageName().equals("dance.workouts.cardio.aerobic") || getPackageName().equals("low.carb.weightloss.plan") || getPackageName().equals("aerobics.workout.weightloss") || getPackageName().equals("workout.for.women.female.fitness") || getPackageName().equals("com.ixnonor.crockpotrecipes") || getPackageName().equals("home.diy.idea") || getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise") || getPackageName().equals("summaries.self.help.books") || getPackageName().equals("comics.toon.superheros.daily") || getPackageName().equals("draw.glow.mandalas") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("com.ixnonor.lifehacks")) {
            try {
                if(isPhone){
                    bottomNav.getMenu().removeItem(R.id.searchFragment2);
                }else {
                    navView.getMenu().removeItem(R.id.searchFragment2);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Two package names keep the article tab for a few language codes; every other
                // package drops it. Neither case name appears in the list above, so both cases are
                // reached only when the language is not English.
                switch (getPackageName()){
                    case "com.ixnonor.ketorecipes":
                        if(!getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("ar") && !getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("ru") && !getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("fr") && !getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("es") && !getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("pl")){
                            if(isPhone){
                                bottomNav.getMenu().removeItem(R.id.articleRead);
                            }else {
                                navView.getMenu().removeItem(R.id.articleRead);
                            }
                        }
                        break;
                    case "learn.all.anime.drawing":
                        if(!getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("ar") && !getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("th") && !getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en").equals("fr")){
                            if(isPhone){
                                bottomNav.getMenu().removeItem(R.id.articleRead);
                            }else {
                                navView.getMenu().removeItem(R.id.articleRead);
                            }
                        }
                        break;
                    default:
                        if(isPhone){
                            bottomNav.getMenu().removeItem(R.id.articleRead);
                        }else {
                            navView.getMenu().removeItem(R.id.articleRead);
                        }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The grouping tab stays only when groupingDatas holds JSON with home.groups as a
            // non-empty array. Empty text, a missing home or groups key, or {"home":{"groups":[]}}
            // all remove it; invalid JSON throws and leaves the tab in place.
            if(getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("groupingDatas","").equals("")){
                if(isPhone){
                    bottomNav.getMenu().removeItem(R.id.groupingFragment);
                }else {
                    navView.getMenu().removeItem(R.id.groupingFragment);
                }
            }else {
                JSONObject groupingObject = new JSONObject(getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("groupingDatas", ""));
                if(groupingObject.has("home")){
                    JSONObject homeObject = groupingObject.getJSONObject("home");
                    if(homeObject.has("groups")){
                        JSONArray groupsArray = homeObject.getJSONArray("groups");
                        if(groupsArray.length()<=0){
                            if(isPhone){
                                bottomNav.getMenu().removeItem(R.id.groupingFragment);
                            }else {
                                navView.getMenu().removeItem(R.id.groupingFragment);
                            }
                        }
                    }else {
                        if(isPhone){
                            bottomNav.getMenu().removeItem(R.id.groupingFragment);
                        }else {
                            navView.getMenu().removeItem(R.id.groupingFragment);
                        }
                    }
                }else {
                    if(isPhone){
                        bottomNav.getMenu().removeItem(R.id.groupingFragment);
                    }else {
                        navView.getMenu().removeItem(R.id.groupingFragment);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // A launch from course selection switches to the course list tab and checks it in both the
        // bar and the drawer.
        if (getIntent().getBooleanExtra("fromCourseSelect", false)) {
            bottomNav.setSelectedItemId(R.id.dietListFragment);
            navController.navigate(R.id.dietListFragment);

            navView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
            navController.navigate(R.id.dietListFragment);
            Log.d("afawefaw", "inside bottom");
        }

        try {

            // Any of these three origin extras re-arms the one-time offer even after introPending
            // was cleared earlier in this process.
            if(getIntent().getBooleanExtra("fromOneTimeNotifiacation",false)){
                introPending=true;
            }
            if(getIntent().getBooleanExtra("fromOneTimeArticle",false)){
                introPending=true;
            }
            if(getIntent().getBooleanExtra("fromPromoOneTime",false)){
                introPending=true;
            }

            // Counts launches of this screen: read with default 0, add one, write back. A fresh
            // install sees 1 on its first launch and 2 on its second; the promo handling above can
            // rewrite the stored value before this runs.
            int appOpenedtime = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0)+1 ;
            getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().putInt("appOpenedtime",appOpenedtime).apply();

            // The one-time offer needs all four: introPending, a working connection,
            // introductoryshow true and premiumapp false.
            if (introPending  && isNetworkAvailable(this) && getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
                Log.d("calendartime","morning data is "+getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0)+" the data : "+getString(R.string.premium_discount));

                // Passed to OneTimePurchaseSetup. When invoked it relaunches this activity as a
                // new task that clears the old one, and the finally block finishes the current
                // instance even if that launch throws.
                final OneTimeCallbacks.RestartCallback callBackHere = new OneTimeCallbacks.RestartCallback() {
                    @Override
                    public void onRestart(Context context) {
                        try {
                            Intent intentt = new Intent(context, MainActivity.class);
                            intentt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intentt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            finish();
                        }
                    }
                };
                // Handed to OneTimePurchaseSetup. When invoked with notification permission
                // granted, it sets a daily repeating alarm for the sendNotification receiver whose
                // first trigger is the current moment. Request code 106 with FLAG_UPDATE_CURRENT
                // makes each registration replace the previous one rather than add another alarm;
                // without the permission nothing is scheduled.
                final PremiumOneTime.NotificationScheduler sendOneTimeNotification = new PremiumOneTime.NotificationScheduler() {
                    @Override
                    public void scheduleNotification() {
                        try {
                            Log.d("calendartime", "sendOneTimeNotification is inside listener ");

                            int permissionCheck =  ContextCompat.checkSelfPermission(MainActivity.this,
                                    android.Manifest.permission.POST_NOTIFICATIONS);

                            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                Calendar cal = Calendar.getInstance();
                                Log.d("calendartime","morning "+cal.getTimeInMillis()+" , "+cal.getTime());

                                final Intent notificationIntent = new Intent(MainActivity.this, sendNotification.class);
                                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent broadcast = PendingIntent.getBroadcast(MainActivity.this, 106, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000 * 60 * 60 * 24, broadcast);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                try {
                    // The offer opens on launch counts 1, 2 and 5; counts 3, 4 and 6 onward skip
                    // it.
                    if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) < 3 || getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) == 5 ) {

                        Log.d("deeplinkCheck", "fromPromoOneTime- ontop appOpenedTime "+getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));

                        new Intent(MainActivity.this, MainActivity.class);
                        // Registers the notification and restart callbacks before starting the
                        // offer screen, then forwards the two origin extras so that screen knows
                        // how it was reached.
                        new OneTimePurchaseSetup().register(getPackageName(), sendOneTimeNotification, MainActivity.this, callBackHere);
                        Intent onIntent = new Intent(MainActivity.this, PremiumOneTime.class);
                        onIntent.putExtra("packageId", "keto.weightloss.diet.plan");
                        if(getIntent().getBooleanExtra("fromOneTimeNotifiacation",false)){
                            onIntent.putExtra("fromOneTimeNotifiacation",true);
                        }
                        if(getIntent().getBooleanExtra("fromOneTimeArticle",false)){
                            onIntent.putExtra("fromOneTimeArticle",true);
                        }
                        startActivity(onIntent);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language", getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            mFirebaseAnalytics.logEvent("oneTimeNotificationOpened", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Once introductoryshow is true the static flag is cleared, so later onCreate calls in
            // this process skip the offer unless one of the three origin extras sets it again.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                introPending = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        packageNameCache = getPackageName();

        try {
            // Only intents that carry the link extra replace the empty default, which keeps the
            // dispatch below from running on an ordinary launch.
            if (getIntent().hasExtra("link")) {
                deeplinkUrl = getIntent().getStringExtra("link");
            }
            // Intents that handleDeeplink builds for web pages target this activity with fragment
            // set to webview; they are forwarded with all their extras to SecondMainActivity while
            // this instance continues its own setup.
            if ("webview".equals(getIntent().getStringExtra("fragment"))) startActivity(new Intent(this, SecondMainActivity.class).putExtras(getIntent()));
            Log.d("shareitems",deeplinkUrl+" is link ");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (getIntent().hasExtra("tag")) {
                getIntent().getStringExtra("tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // From here on prefs is usable; SplashTask, fetchAppLanguages and the billing
            // callbacks all go through it.
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try{
            // Pending purchases are enabled so a PENDING state can reach handlePurchase, and this
            // activity is registered as the purchase listener. Only a setup that reports OK goes
            // on to query owned purchases and the premium price; a failed setup leaves both
            // untouched.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        try {
                            checkOwnedPurchases();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            loadPremiumPrice();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Notification channels are created here so they exist before any reminder scheduled
            // above can post.
            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Tracker analyticsTracker = null;
        try {
            // The tracker comes from the application class; if that cast or lookup fails the
            // tracker stays null and appHelper is built with null.
            AnalyticsApplication application = (AnalyticsApplication)getApplication();
            analyticsTracker = application.getDefaultTracker();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Built only when still null, so a single helper serves this instance.
            if (appHelper == null) {
                appHelper = new helper.ApiClient(this, analyticsTracker, analytics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appHelper.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fetchAppLanguages();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The course list is fetched when nothing is cached, otherwise at most once per
            // calendar day: CourseVisibleSeed holds the last fetch date as dd-MMM-yyyy text and a
            // different date triggers a new fetch. The seed is written before the request, so a
            // failed request is not retried that day; offline launches fetch nothing and leave the
            // seed alone.
            if(isNetworkAvailable(this)){
                if(getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("courseVisibility","").equals("")){
                    fetchCourseList();
                }else {
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String currentDate = dateFormat.format(date);
                    String dateSeed = getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("CourseVisibleSeed","");
                    if(!dateSeed.equals(currentDate)){
                        getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().putString("CourseVisibleSeed",currentDate).apply();
                        fetchCourseList();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            if(isNetworkAvailable(this)){
                // Only this one package fetches the extra language list.
                if(getPackageName().equals("learn.dance.move.step")){
                    fetchLanguages();
                }

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            // Runs until subscribed is stored true, which happens right after the subscription
            // calls are made rather than when they complete. It subscribes to two shared topics,
            // one named from package and language (remembered in subscribedTopic), one from the
            // country code and one from topicId, and drops the bare package topic.
            if(!Boolean.valueOf(prefs.getBoolean("subscribed",false))) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(this.getPackageName() + "_" + prefs.getString("languageset", "en"));
                prefs.edit().putString("subscribedTopic", this.getPackageName() + "_" + prefs.getString("languageset", "en")).apply();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());
                String simTopic = "sim_" + helper.ApiClient.countryCode;
                FirebaseMessaging.getInstance().subscribeToTopic(simTopic);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();
                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(helper.ApiClient.topicId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            checkOwnedPurchases();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Logged once per onCreate.
            helper.ApiClient.logEvent("Main Activity","started","",true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            getIntent().getStringExtra("home");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Dispatch on the link extra by substring, first match wins, in this order: /articles,
            // /courses/, /homePage, /PageArticle, /fullAppConsumable, /article/, /hotAndNew, then
            // links on the in-app host (tags, category, video or any other path), and last the
            // openurl2 form of the other host. The order matters when one key appears inside a
            // longer link: a link holding both /homePage and /article/ opens the home tab.
            if(deeplinkUrl!=null && deeplinkUrl.contains("/articles")) {
                openArticle("",true);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("notificationArticlesOpened", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                if(deeplinkUrl!=null && deeplinkUrl.contains("/courses/")) {
                    // The course tab opens only if the stored course languages contain the current
                    // language; otherwise the link falls back to the home tab and logs the
                    // home-page event instead.
                    if(getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("courseLangs","").contains(getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"))){
                        bottomNav.setSelectedItemId(R.id.dietListFragment);
                        navView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                        navController.navigate(R.id.dietListFragment);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            mFirebaseAnalytics.logEvent("notificationCourseOpened", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                        navView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                        navController.navigate(R.id.newTrackHomeFragment);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            mFirebaseAnalytics.logEvent("notificationHomePageOpened", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }else {
                    if(deeplinkUrl!=null && deeplinkUrl.contains("/homePage")) {
                        bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                        navView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                        navController.navigate(R.id.newTrackHomeFragment);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                            mFirebaseAnalytics.logEvent("notificationHomePageOpened", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        if(deeplinkUrl!=null && deeplinkUrl.contains("/PageArticle")) {
                            bottomNav.setSelectedItemId(R.id.articleRead);
                            navView.getMenu().findItem(R.id.articleRead).setChecked(true);
                            navController.navigate(R.id.articleRead);
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                mFirebaseAnalytics.logEvent("notificationArticlPageOpened", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else
                            if(deeplinkUrl!=null && deeplinkUrl.contains("/fullAppConsumable")){
                                // A consumable link shows the seven-day offer dialog, which itself
                                // only appears once a price has been loaded.
                                showPremiumDialog();
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                    mFirebaseAnalytics.logEvent("fullAppConsumableDeeplink", bundle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                        else {
                            if(deeplinkUrl!=null && deeplinkUrl.contains("/article/")) {
                                    // Everything after the first article/ is the id, so a link
                                    // ending in /article/abc opens article "abc". A link ending
                                    // right after article/ makes split return one element, the
                                    // index throws, id stays empty and the article list opens
                                    // instead.
                                    String id ="";
                                    try{
                                        id = deeplinkUrl.split("article/")[1];
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    if(id != null && !id.isEmpty()){
                                        openArticle(id,true);
                                    }else {
                                        openArticle("",true);
                                    }

                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                    mFirebaseAnalytics.logEvent("notificationArticleOpened", bundle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if(deeplinkUrl!=null && deeplinkUrl.contains("/hotAndNew")){
                                try {
                                    startActivity(new Intent(MainActivity.this, CommunityActivity.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // Links on the in-app host are split into tags, category, video
                                // and everything else; those four sub-keys are checked in that
                                // order.
                                if(deeplinkUrl!=null && !deeplinkUrl.isEmpty() && deeplinkUrl.contains("deeplink.example")) {
                                    String tagName = null;

                                    if (deeplinkUrl.contains("/tags")) {
                                        // The text after /tags/ is URL-decoded and used as both
                                        // code and name, so "paper%20craft" opens "paper craft". A
                                        // link with /tags but no slash after it makes the index
                                        // throw, and the outer catch leaves the screen as it is.
                                        tagName = java.net.URLDecoder.decode(deeplinkUrl.split("/tags/")[1]);
                                        showAdThenOpenCategory(tagName, tagName, true, true);
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                            mFirebaseAnalytics.logEvent("notificationTagsOpened", bundle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else if (deeplinkUrl.contains("/category")) {
                                            // Same decoding as tags, but isTag is false so the
                                            // list is opened as a category.
                                            tagName = java.net.URLDecoder.decode(deeplinkUrl.split("/category/")[1]);
                                        showAdThenOpenCategory(tagName, tagName, false ,true);

                                            try {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                                mFirebaseAnalytics.logEvent("notificationCategoryOpened", bundle);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else if (deeplinkUrl.contains("/video")) {
                                        // The decoded remainder is parsed into a FavoriteItem,
                                        // whose code, title and channel open the player in
                                        // SecondMainActivity; a parse failure is caught and
                                        // nothing opens.
                                        tagName = java.net.URLDecoder.decode(deeplinkUrl.split("/video/")[1]);
                                        try {
                                            FavoriteItem item = new FavoriteItem();
                                            item.parse(tagName);

                                            Intent in = new Intent(this, SecondMainActivity.class);
                                            in.putExtra("playerfragment", true);
                                            in.putExtra("code", item.getCode());
                                            in.putExtra("title", item.getTitle());
                                            in.putExtra("channel", item.getChannel());
                                            startActivity(in);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }else {
                                        // Any other in-app host path goes to handleDeeplink, with
                                        // "push" as the fallback title.
                                        handleDeeplink(deeplinkUrl,"push", this);
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                            mFirebaseAnalytics.logEvent("notificationDeeplinkOpened", bundle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else if(deeplinkUrl!=null && deeplinkUrl.contains("http://links.example/openurl2/")) {
                                    // The openurl2 form is passed on unchanged; handleDeeplink
                                    // rewrites its host into the in-app form before matching.
                                    handleDeeplink(deeplinkUrl,"", this);
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                        mFirebaseAnalytics.logEvent("notificationDeeplinkOpened", bundle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // total_appload is read with default 1 and is not written in this class; the popup
            // choice below tests it modulo 3.
            int appUloadTime = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("total_appload", 1);
            Log.d("total_appload",appUloadTime+"");
            // No popup at all when opened from the one-time notification, on the second launch, or
            // with any link. Otherwise a non-subscriber sees the seven-day dialog when
            // total_appload is a multiple of 3 (3, 6, 9) and showSevenDayFullAppConsumable is
            // true; everyone else may get the remote splash.
            if(getIntent().getBooleanExtra("fromOneTimeNotifiacation",false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime",0) == 2 || (deeplinkUrl!=null && !deeplinkUrl.isEmpty())){
                Log.d("notshowingsplash","true "+getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime",0));
            }else
            if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased",false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed",false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed",false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp",false) && appUloadTime%3==0 && getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showSevenDayFullAppConsumable",true)) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                    mFirebaseAnalytics.logEvent("fullAppPopupShowed", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showPremiumDialog();
            } else {
                try {
                    // The remote splash starts at most once per process and only while the
                    // starting tab is selected, which differs by package family; splashShown is
                    // set as soon as the task starts, whether or not a splash is shown later.
                    switch (getPackageName()){
                        case "academy.learn.piano":
                        case "learn.crafts.diy.arts":
                        case "meditate.sleep.relax.app":
                        case "animedrawing.tutorial.stepbystep":
                            if(!splashShown && (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || navView.getMenu().findItem(R.id.newHome).isChecked() || navView.getMenu().findItem(R.id.dietListFragment).isChecked())){
                                new SplashTask().execute();
                                splashShown = true;
                            }
                            break;
                        case "baby.led.weaning.cookbook":
                            if(!splashShown && (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.babyLed || navView.getMenu().findItem(R.id.newHome).isChecked() || navView.getMenu().findItem(R.id.babyLed).isChecked())) {
                                new SplashTask().execute();
                                splashShown = true;
                            }
                            break;
                        default:
                            if(!splashShown && (bottomNav.getSelectedItemId() == R.id.newHome || navView.getMenu().findItem(R.id.newHome).isChecked())) {
                                new SplashTask().execute();
                                splashShown = true;
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A missing fromCardView extra becomes an empty string so the equals test cannot fail
            // on null.
            String openPremiumPopup = getIntent().getStringExtra("fromCardView") != null ? getIntent().getStringExtra("fromCardView") : "";
            // Opens onboarding on even launch counts above 2 (4, 6, 8) or when the intent came
            // from the premium card notification, but only for users with none of the four
            // purchase flags and not for an article-page link.
            if(((getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime",0) > 2 && getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime",0) % 2 == 0) || openPremiumPopup.equals("fromCardNotifyPremium")) && (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased",false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed",false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed",false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp",false) &&!deeplinkUrl.contains("/PageArticle"))) {
                TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));

                // getSimCountryIso returns a lower-case ISO code, or an empty string without a
                // SIM; a code outside the list below takes the five-way draw.
                String simCountryIso = telephonyManager.getSimCountryIso();
                Intent onItent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                // The listed countries draw among three equally likely onboarding variants. Others
                // draw five ways: 0 and 1 give one variant each and 2, 3 and 4 give the third,
                // which therefore shows three times in five. Each branch stores a PremiumBuyFrom
                // label along with the fromCardView extra it sends.
                if(Arrays.asList("us, fr, de, gb, pl, it, nl, ch, ca, au, be, in, es, br, mx, jp, ro".split(", ")).contains(simCountryIso)) {
                    Random random = new Random();
                    int randomNumber = random.nextInt(3);
                    if (randomNumber == 0) {
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                        onItent.putExtra("fromCardView", "fromCardRibson");
                    } else if (randomNumber == 1) {
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                        onItent.putExtra("fromCardView", "fromCardNotifyPremium");
                    } else {
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                        onItent.putExtra("fromCardView", "fromCardView");
                    }
                }else {
                    Random random = new Random();
                    int randomNumber = random.nextInt(5);
                    if(randomNumber==0){
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom","PremiumBuyFromRibson").apply();
                        onItent.putExtra("fromCardView","fromCardRibson");
                    }else {
                        if(randomNumber==1){
                            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom","PremiumBuyFromNotifyPremium").apply();
                            onItent.putExtra("fromCardView","fromCardView");
                        }else {
                            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom","PremiumBuyFromOpenApp").apply();
                            onItent.putExtra("fromCardView","fromCardNotifyPremium");
                        }

                    }
                }
                startActivity(onItent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Queues one reminder for the next 10:00 local time, once per install or data reset, guarded
     * by the newPremiumNotify preference.
     */
    private void scheduleNewPremiumNotify() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Calendar nextDay10am = Calendar.getInstance();
        nextDay10am.set(Calendar.HOUR_OF_DAY, 10);
        nextDay10am.set(Calendar.MINUTE, 0);
        nextDay10am.set(Calendar.SECOND, 0);
        nextDay10am.add(Calendar.DATE,1);

        Calendar currentCal = Calendar.getInstance();

        // Milliseconds from now until today's 10:00, with the next-day figure worked out beside
        // it. At 09:30 this is 30 minutes; at 11:00 it is negative, so tomorrow's 10:00 is used,
        // 23 hours or 1,380 minutes away.
        long difference = (calendar.getTimeInMillis() - currentCal.getTimeInMillis());
        long nextDayDifference = (nextDay10am.getTimeInMillis() - currentCal.getTimeInMillis());

        // once today's 10:00 has passed, wait for tomorrow's
        if (difference <=0){
            difference = nextDayDifference;
        }

        // Integer division drops seconds and milliseconds, so 30 minutes 59 seconds becomes a
        // 30-minute delay and the work may start up to just under a minute early.
        long totalTimeDifference = (difference / 1000);
        totalTimeDifference = totalTimeDifference / 60;

        // The flag defaults to true and is set false before the work is enqueued, so the reminder
        // is queued only once; a failed enqueue is not retried.
        Boolean newPremiumNotification = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("newPremiumNotify", true);
        if (newPremiumNotification) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("newPremiumNotify", false).apply();
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class)
                    .setInitialDelay(totalTimeDifference, TimeUnit.MINUTES)
                    .setConstraints(Constraints.NONE)
                    .addTag("newPremiumNotify")
                    .build();
            WorkManager.getInstance(this).enqueue(workRequest);
        }


    }

    /**
     * Queues a repeating reminder every three days, the first after two days, once per install;
     * the premiumNotifyEvening preference is the only guard, since the work is enqueued without a
     * unique name.
     */
    private void schedulePremiumEveningNotify() {
        try {
            Boolean newPremiumNotification = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumNotifyEvening", true);
            if (newPremiumNotification) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumNotifyEvening", false).apply();
                PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(WmPremiumlNotify.class, 3, TimeUnit.DAYS)
                        .setInitialDelay(2, TimeUnit.DAYS)
                        .setConstraints(Constraints.NONE)
                        .addTag("premiumNotifyEvening")
                        .build();
                WorkManager.getInstance(this).enqueue(workRequest);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Hands a URL to whichever app handles ACTION_VIEW. Links on the app's own custom scheme are
     * ignored, NEW_TASK is set because the context need not be an activity, and a missing handler
     * is caught and logged.
     */
    public static void openUrlExternally(String url, Context context){
        if(url.contains("deeplinkapp://app")){
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reschedules the streak reminder on the first launch of each calendar day. streakNotifySeed
     * holds the last date as dd-MMM-yyyy; a new date queues a one-shot 24 hours out under a unique
     * name with REPLACE. Opening at 09:00 Monday schedules 09:00 Tuesday, and the first open on
     * Tuesday pushes it on to Wednesday.
     */
    private void scheduleStreakNotify() {

        try {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String currentDate = dateFormat.format(date);
            String dateSeed = getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("streakNotifySeed","");
            if(!dateSeed.equals(currentDate)){
                getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().putString("streakNotifySeed",currentDate).apply();
                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(WmStreakNotify.class)
                        .setInitialDelay(24, TimeUnit.HOURS)
                        .setConstraints(Constraints.NONE)
                        .addTag("StreakNotify")
                        .build();
                WorkManager.getInstance(this).enqueueUniqueWork("uniqueStreakNotify", ExistingWorkPolicy.REPLACE, workRequest);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Sends plain text to one app by package name, or through the system chooser when the name is
     * "share". An app that is not installed raises ActivityNotFoundException, which is caught, so
     * the call just does nothing.
     */
    public static void shareToApp(Context context, String appPackageName, String encodedLink) {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, encodedLink);
            sendIntent.setType("text/plain");
            try {
                if(appPackageName.equals("share")){
                    context.startActivity(Intent.createChooser(sendIntent, "Share Lune"));
                }else {
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setPackage(appPackageName);
                    context.startActivity(sendIntent);
                }

            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a chooser from every activity that accepts plain-text ACTION_SEND, with its own
     * ordering. Packages whose names contain any of three excluded substrings are skipped,
     * mail-type targets get a subject and the message/rfc822 type, and the rest get plain text.
     */
    public static void shareWithAllApps(Context context, String message) {
        try {
            Resources res = context.getResources();

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            PackageManager pm = context.getPackageManager();
            // queryIntentActivities with flags 0 returns every matching activity, one ResolveInfo
            // each, so an app with two share activities appears twice.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                if(!packageName.contains("riatech")
                        && !packageName.contains("translate")
                        && !packageName.contains("nfc")){
                    Intent intent = new Intent();
                    // Each entry names the exact component, so the chooser launches that activity
                    // directly instead of resolving the intent again.
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT,message);
                    } else {
                        if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                            intent.setType("message/rfc822");
                        } else {
                            try {
                                intent.setType("text/plain");
                            } catch (Exception uee) {
                                intent.setType("text/plain");
                                uee.printStackTrace();
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }

                    }


                    // bluetooth goes first, messaging apps right behind the first entry
                    if(packageName.contains("bluetooth")){
                        intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                    }else {
                        // Apart from a generic messaging package, which moves up only when the
                        // list already has an entry, listed messaging packages go to index 1, or
                        // index 0 on an empty list. Handlers met in the order mail, bluetooth,
                        // messenger give [mail], then [bluetooth, mail], then [bluetooth,
                        // messenger, mail].
                        if ((intentList.size() > 0 && packageName.contains("messaging")) || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca")  || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk")) {
                            intentList.add((intentList.size() >= 1) ? 1 : intentList.size(), new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                        } else {
                            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                        }
                    }


                }
            }

            // The first entry becomes the chooser's main target and the remaining entries are
            // added as initial intents. If filtering left nothing, get(0) throws, the catch logs
            // it and no chooser appears.
            Intent chooser = Intent.createChooser(intentList.get(0), res.getString(R.string.share_with_friends));
            intentList.remove(0);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));

            context.startActivity(chooser);
            }catch (Exception ex){
                ex.printStackTrace();
        }
    }

    /**
     * Maps a short service key to a package name for shareToApp; "all" and any unknown key fall
     * through to the full chooser. The referral event is logged after the share attempt, whether
     * or not a target app was found.
     */
    public static void shareToSocial(Context context,String type,String message) {
        try {
            switch (type){
                case "whatsapp":
                    shareToApp(context,"com.whatsapp",message);
                    break;
                case "facebook":
                    shareToApp(context,"com.facebook.katana",message);
                    break;
                case "instagram":
                    shareToApp(context,"com.instagram.android",message);
                    break;
                case "messenger":
                    shareToApp(context,"com.facebook.orca",message);
                    break;
                case "line":
                    shareToApp(context,"jp.naver.line.android",message);
                    break;
                case "wechat":
                    shareToApp(context,"com.tencent.mm",message);
                    break;
                case "telegram":
                    shareToApp(context,"org.telegram.messenger",message);
                    break;
                case "viber":
                    shareToApp(context,"com.viber.voip",message);
                    break;
                case "imo":
                    shareToApp(context,"com.imo.android.imoim",message);
                    break;
                case "snapchat":
                    shareToApp(context,"com.snapchat.android",message);
                    break;
                case "hangout":
                    shareToApp(context,"com.google.android.talk",message);
                    break;
                case "skype":
                    shareToApp(context,"com.skype.raider",message);
                    break;
                case "BBM":
                    shareToApp(context,"com.bbm",message);
                    break;
                case "tumbler":
                    shareToApp(context,"com.tumblr",message);
                    break;
                case "twitter":
                    shareToApp(context,"com.twitter.android",message);
                    break;
                case "kick":
                    shareToApp(context,"kik.android",message);
                    break;
                case "pinterest":
                    shareToApp(context,"com.pinterest",message);
                    break;
                case "vk":
                    shareToApp(context,"com.vkontakte.android",message);
                    break;
                case "flicker":
                    shareToApp(context,"com.yahoo.mobile.client.android.flickr",message);
                    break;
                case "plus":
                    shareToApp(context,"com.google.android.apps.plus",message);
                    break;
                case "gmail":
                    shareToApp(context,"com.google.android.gm",message);
                    break;
                case "all":
                    shareWithAllApps(context,message);
                    break;
                default:
                    shareWithAllApps(context,message);
                    break;
            }

            try {
                helper.ApiClient.logEvent("Referral","User shared referal url",type,false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Routes a link to an in-app action, a web page inside the app or an external app. Two outside
     * link forms are first rewritten into the in-app host form, a catdisplayname parameter
     * overrides the title, and the link is logged. A chain of substring tests, first match wins,
     * then picks the action. Malformed links throw on purpose and end in the outer catch, which
     * logs only, so a bad link never changes the screen.
     */
    public void handleDeeplink(String deepLink, String currTitle,Context context) {
        Intent intent = null;
        try {
            Log.d("shareitems",deepLink+" -url "+currTitle);

            // Both rewrites produce links on the in-app host, so the single test further down
            // covers the http form, the custom-scheme form and links that already use the in-app
            // host.
            if(deepLink.contains("http://links.example/")){
                deepLink = deepLink.replace("http://links.example/","deeplink.example/");

            }

            if(deepLink.contains("deeplinkapp://app")){
                deepLink = deepLink.replace("deeplinkapp://app","deeplink.example");
            }

            try {
                // Everything after catdisplayname= is URL-decoded into the title, so
                // "...catdisplayname=Paper%20Flowers" gives "Paper Flowers"; any parameters after
                // it become part of the title too.
                if(deepLink.contains("catdisplayname=")){
                    currTitle = java.net.URLDecoder.decode(deepLink.split("catdisplayname=")[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                helper.ApiClient.logEvent("Deeplink",deepLink,helper.ApiClient.countryCode,false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Referral, share, category and article forms are tested before the broader /articles,
            // premium and openurl keys; any path on this host that matches nothing ends in
            // openUrlExternally.
            if(deepLink.contains("deeplink.example")) {
                if(deepLink.contains("deeplink.example/referralurl/")){
                    // The referral target opens as a web page: the intent goes to this activity
                    // with fragment set to webview, and onCreate forwards it to
                    // SecondMainActivity. The second title write replaces the referral title, so
                    // currTitle or the default title is what the page receives.
                    String[] mSplitString = helpers.DeepLinkPatterns.referralPattern.split(deepLink);
                    if(mSplitString != null && mSplitString.length > 1){
                        String urlString = mSplitString[1];
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("fragment", "webview");
                        Bundle bdl = new Bundle();
                        bdl.putString("url", urlString);

                        try {
                            bdl.putString("title",context.getString(R.string.referFriendsTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A #noparams marker anywhere in the target turns the params flag off;
                        // without it params is true.
                        if (mSplitString[1].contains("#noparams")) {
                            bdl.putBoolean("params", false);
                        } else {
                            bdl.putBoolean("params", true);
                        }
                        bdl.putBoolean("referal", true);
                        String title = currTitle != null && !currTitle.isEmpty() ? currTitle : helper.ApiClient.defaultTitle;
                        bdl.putString("title", title);
                        intent.putExtra("args", bdl);
                        context.startActivity(intent);
                    }else {
                        throw new Exception();
                    }
                }else {
                    if (deepLink.contains("deeplink.example/share/")) {
                        // The part after the share key is service/message: "all/hello" splits into
                        // ["all", "hello"] and shares "hello" through the full chooser. A
                        // remainder without a slash gives one element and nothing is shared.
                        String[] mSplitString = helpers.DeepLinkPatterns.sharePattern.split(deepLink);
                        if(mSplitString != null && mSplitString.length > 1){
                            String itemString = mSplitString[1];
                            String[] itemNames = itemString.split("/");
                            if(itemNames!=null && itemNames.length>1){
                                shareToSocial(context,itemNames[0],mSplitString[1].replace(itemNames[0]+"/",""));
                            }
                        }else {
                            throw new Exception();
                        }
                    }else {
                        if(deepLink.contains("deeplink.example/category/")){
                            // The first path segment is the category code. Java's split drops
                            // trailing empty strings, so "crafts/" yields one element and nothing
                            // opens; "crafts/x" opens "crafts".
                            String[] mSplitString = helpers.DeepLinkPatterns.categoryPattern.split(deepLink);
                            if(mSplitString != null && mSplitString.length > 1){
                                String itemString = mSplitString[1];
                                String[] itemNames = itemString.split("/");
                                if(itemNames!=null && itemNames.length>1){
                                    showAdThenOpenCategory(itemNames[0],itemNames[0],false ,true);
                                }
                            }else {
                                throw new Exception();
                            }

                        }else {
                            if(deepLink.contains("deeplink.example/article/")){
                                // Same segment rule as category: the article id must be followed
                                // by another path segment, otherwise nothing opens.
                                String[] mSplitString = helpers.DeepLinkPatterns.articlePattern.split(deepLink);
                                if(mSplitString != null && mSplitString.length > 1){
                                    String itemString = mSplitString[1];
                                    String[] itemNames = itemString.split("/");
                                    if(itemNames!=null && itemNames.length>1){
                                        openArticle(itemNames[0],false);
                                    }
                                }else {
                                    throw new Exception();
                                }

                            }else {

                                if(deepLink.contains("deeplink.example/articles")) {
                                    try {
                                        openArticle("",false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    // Starts the consumable purchase through PurchaseHelper with
                                    // the product id stored in preferences, or a built-in default;
                                    // the result arrives in onPurchasesUpdated, and a failure to
                                    // start shows a short toast.
                                    if(deepLink.contains("deeplink.example/fullAppConsumable")){
                                        try {

                                            PurchaseHelper ph = new PurchaseHelper(this, this);
                                            String consumablePremiumProduct;
                                            consumablePremiumProduct = getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("fullAppConsumable_premiumId","unlockappfull_7_iap_ios4");
                                            ph.purchase(consumablePremiumProduct, "fullAppConsumable");
                                        }catch (Exception ex){
                                            Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
                                            ex.printStackTrace();
                                        }
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                            mFirebaseAnalytics.logEvent("fullAppConsumableDeeplinkSplash", bundle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else if(deepLink.contains("deeplink.example/buypremium")|| deepLink.contains("deeplink.example/premium")) {
                                        try {
                                            openPremiumOnboarding(helper.ApiClient.premiumProductId);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }else { if(deepLink.contains("deeplink.example/openurl/")){
                                        // Same web-page handoff as the referral form but without
                                        // the referral flag; the page title is currTitle or the
                                        // default title.
                                        String[] mSplitString = helpers.DeepLinkPatterns.openUrlPattern.split(deepLink);
                                        if(mSplitString != null && mSplitString.length > 1){
                                            String itemString = mSplitString[1];
                                            intent = new Intent(context, MainActivity.class);
                                            intent.putExtra("fragment", "webview");
                                            Bundle bdl = new Bundle();
                                            bdl.putString("url", itemString);
                                            if (mSplitString[1].contains("#noparams")) {
                                                bdl.putBoolean("params", false);
                                            } else {
                                                bdl.putBoolean("params", true);
                                            }
                                            String title = currTitle != null && !currTitle.isEmpty() ? currTitle : helper.ApiClient.defaultTitle;
                                            bdl.putString("title", title);
                                            intent.putExtra("args", bdl);
                                            context.startActivity(intent);
                                        }else {
                                            throw new Exception();
                                        }
                                    }else { if(deepLink.contains("deeplink.example/openurl2/")){
                                        // Identical handling to openurl, split with its own
                                        // pattern; openurl2/ does not contain openurl/, so the two
                                        // branches never catch each other's links.
                                        String[] mSplitString = helpers.DeepLinkPatterns.openUrl2Pattern.split(deepLink);
                                        if(mSplitString != null && mSplitString.length > 1){
                                            Log.d("shareitems", " mSplitString: "+mSplitString[1]);
                                            String itemString = mSplitString[1];
                                            intent = new Intent(context, MainActivity.class);
                                            intent.putExtra("fragment", "webview");
                                            Bundle bdl = new Bundle();
                                            bdl.putString("url", itemString);
                                            if (mSplitString[1].contains("#noparams")) {
                                                bdl.putBoolean("params", false);
                                            } else {
                                                bdl.putBoolean("params", true);
                                            }
                                            String title = currTitle != null && !currTitle.isEmpty() ? currTitle : helper.ApiClient.defaultTitle;
                                            bdl.putString("title", title);
                                            intent.putExtra("args", bdl);
                                            context.startActivity(intent);
                                        }else {
                                            throw new Exception();
                                        }
                                    }else {
                                        // The remainder after the key is opened in an external app
                                        // rather than inside this one.
                                        if (deepLink.contains("deeplink.example/openurlexternally/")) {
                                            String[] mSplitString = helpers.DeepLinkPatterns.openUrlExternallyPattern.split(deepLink);
                                            if (mSplitString != null && mSplitString.length > 1) {
                                                String itemString = mSplitString[1];
                                                openUrlExternally(itemString, context);
                                            }else {
                                                throw new Exception();
                                            }
                                        }else {
                                            if(deepLink.contains("deeplink.example/review")){
                                                Intent goToMarket;
                                                try {
                                                    // Tries the store app first; the toast is shown
                                                    // before the launch attempt.
                                                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                                    goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                    Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                                try {
                                                    context.startActivity(goToMarket);
                                                } catch (Exception e) {
                                                    // no store app: the store's web page
                                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                                }
                                            }else {
                                                // Feedback opens the web page handler with an empty
                                                // URL and the feedback flag set.
                                                if(deepLink.contains("deeplink.example/feedback")){
                                                    intent = new Intent(context, MainActivity.class);
                                                    intent.putExtra("fragment", "webview");
                                                    Bundle bdl = new Bundle();
                                                    bdl.putBoolean("feedback", true);
                                                    bdl.putString("url", "");
                                                    String title = "Feedback";
                                                    bdl.putString("title", title);
                                                    intent.putExtra("args", bdl);
                                                    context.startActivity(intent);

                                                }else {
                                                    if(deepLink.contains("deeplink.example/goback")){
                                                        // Only works when the context is an activity; any
                                                        // other context fails the cast and the exception is
                                                        // caught.
                                                        try {
                                                            ((Activity)context).onBackPressed();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }else {
                                                        openUrlExternally(deepLink,context);
                                                    }

                                                }
                                            }
                                        }
                                    }}}

                                }
                            }
                        }
                    }
                }

            }else {
                // Links on any other host leave the app.
                openUrlExternally(deepLink,context);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Binds the bottom bar and the drawer to the navigation controller and hides whichever one
     * isPhone does not use. For three package names it replaces the bar and drawer listeners so
     * one item launches the AI screen instead of navigating.
     */
    public void setupNavigation() {
        try {
            Log.d("NavigationCheck","set up navigation");

            NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
            // Both widgets are bound even though one is hidden, so selecting a tab in either keeps
            // the navigation state in step.
            NavigationUI.setupWithNavController(bottomNav, host.getNavController());
            NavigationUI.setupWithNavController(navView, host.getNavController());

            if(isPhone){
                navView.setVisibility(View.GONE);
            }else {
                bottomNav.setVisibility(View.GONE);
                Log.d("fwefwea", "set up navigation");
            }

            if(getPackageName().equals("beauty.skin.care.app")
                    || getPackageName().equals("com.ixnonor.hairstyles")
                    || getPackageName().equals("men.hairstyle.haircut")){
                Log.d("NavigationCheck","set custom navigation");
                // Setting a listener replaces the one setupWithNavController installed, so this
                // listener must navigate by itself for every other item.
                bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Log.d("NavigationCheck","clicked item: "+ item.getItemId() + " , sparkle id: "+R.id.sparklesFragment);
                        // Returning false leaves the previously selected item highlighted, since
                        // the AI page is a separate activity and no tab changes.
                        if(item.getItemId() == R.id.sparklesFragment){
                            try {
                                Intent intent1 = new Intent(MainActivity.this, NewAIActivity.class);
                                intent1.putExtra("openAIPage",true);
                                startActivity(intent1);
                                return false;
                            }catch (Exception e){
                                Log.d("NavigationCheck", "Error: "+e.getMessage());
                                return true;
                            }

                        }else {
                            NavigationUI.onNavDestinationSelected(item, navController);
                            return true;
                        }

                    }
                });

                navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Log.d("NavigationCheck","1.clicked item: "+ item.getItemId() + " , sparkle id: "+R.id.sparklesFragment);
                        if(item.getItemId() == R.id.sparklesFragment){
                            try {
                                Intent intent1 = new Intent(MainActivity.this, NewAIActivity.class);
                                intent1.putExtra("openAIPage",true);
                                startActivity(intent1);
                                return false;
                            }catch (Exception e){
                                return true;
                            }

                        }else {
                            NavigationUI.onNavDestinationSelected(item, navController);
                            return true;
                        }
                    }
                });
            }else {
                Log.d("NavigationCheck","set default navigation");
                // Binding again on the default path installs the standard listeners over the ones
                // set just above.
                NavigationUI.setupWithNavController(bottomNav, navController);
                NavigationUI.setupWithNavController(navView, host.getNavController());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable exit prompt. Exit closes every activity in this task with
     * finishAffinity, falling back to finishing only this one if that throws; cancel just closes
     * the prompt.
     */
    public void confirmExit() {
        try {
            new AlertDialog.Builder(MainActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.sure_to_exit)
                    .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                finishAffinity();
                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the seven-day consumable offer once a price is known, unless premium is already
     * unlocked. Both cards start the same consumable purchase and dismiss the dialog; the dismiss
     * listener logs a dismissal event only when neither card was tapped.
     */
    public void showPremiumDialog () {

        Log.e("secondmain", "showing premium options");
        if (!helper.ApiClient.premiumUnlocked) {
            try {
                // A one-element array so the click listeners can record a tap that the dismiss
                // listener later reads.
                final boolean[] isPremiumTaken = {false};
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("premiumDialogMainActivity", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    helper.ApiClient.logEvent("premium_iap", "premium dialog shown", " Country- "+helper.ApiClient.countryCode, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                    final Dialog dialog = new Dialog(this);
                    dialog.setCancelable(true);
                    try {
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The layout must be set before the findViewById calls below; otherwise they
                    // return null.
                    dialog.setContentView(R.layout.flash_dialog_premium);

                CardView premiumCard = (CardView) dialog.findViewById(R.id.premiumcardview);
                CardView premiumImage = (CardView) dialog.findViewById(R.id.premiumcardImage);
                CardView mainCard = (CardView) dialog.findViewById(R.id.maincardview);
                TextView textMessage  = (TextView) dialog.findViewById(R.id.textFlash);
                textMessage.setTypeface(getRobotoTypeface(this));

                TextView textFlash2 = (TextView) dialog.findViewById(R.id.textFlash2);
                textFlash2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                textFlash2.setText(getResources().getString(R.string.and_all_other_premium_features)+"\n"+getResources().getString(R.string.for_seven_days));

                TextView textViewTitle  = (TextView) dialog.findViewById(R.id.textView);
                textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                textViewTitle.setText(getResources().getString(R.string.get_gold)+" "+getResources().getString(R.string.for_seven_days));

                TextView topChipText  = (TextView) dialog.findViewById(R.id.topchiptext);
                topChipText.setTypeface(getRobotoTypeface(this));

                TextView textPrice  = (TextView) dialog.findViewById(R.id.textPrice);
                textPrice.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf"));

                TextView textPriceOFF  = (TextView) dialog.findViewById(R.id.textPriceOFF);
                textPriceOFF.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                // The old price is drawn with a strike-through by adding that flag to the existing
                // paint flags.
                textPriceOFF.setPaintFlags(textPriceOFF.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                TextView textPriceOFFpercentage  = (TextView) dialog.findViewById(R.id.textPriceOFFpercentage);
                textPriceOFFpercentage.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));



                    // Purchases go through PurchaseHelper with the consumable product id from
                    // preferences or its default; the outcome arrives in onPurchasesUpdated, not
                    // here.
                    premiumCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                isPremiumTaken[0] = true;
                            } catch (Exception ex) {ex.printStackTrace();}
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                mFirebaseAnalytics.logEvent("FullAppConsumableDoneClicked", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                PurchaseHelper ph = new PurchaseHelper(MainActivity.this, MainActivity.this);
                                String consumablePremiumProduct;
                                consumablePremiumProduct = getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("fullAppConsumable_premiumId","unlockappfull_7_iap_ios4");
                                ph.purchase(consumablePremiumProduct, "fullAppConsumable");
                            }catch (Exception ex){
                                Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }

                            try{dialog.dismiss();}catch (Exception e){e.printStackTrace();}
                        }
                    });

                    mainCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                isPremiumTaken[0] = true;
                            } catch (Exception ex) {ex.printStackTrace();}
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                mFirebaseAnalytics.logEvent("FullAppConsumableDoneClicked", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                PurchaseHelper ph = new PurchaseHelper(MainActivity.this, MainActivity.this);
                                String consumablePremiumProduct;
                                consumablePremiumProduct = getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("fullAppConsumable_premiumId","unlockappfull_7_iap_ios4");
                                ph.purchase(consumablePremiumProduct, "fullAppConsumable");
                            }catch (Exception ex){
                                Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }
                            try{dialog.dismiss();}catch (Exception e){e.printStackTrace();}
                        }
                    });


                    // monthlyPrice is filled by loadPremiumPrice; until that query succeeds it is
                    // null, empty or "0" and the dialog stays hidden.
                    if (helper.ApiClient.monthlyPrice!=null && !helper.ApiClient.monthlyPrice.isEmpty()){
                        if(!helper.ApiClient.monthlyPrice.equals("0")){
                            dialog.show();
                        }
                    }

                    // Registered after show; dismissal happens later, on a user action, so the
                    // listener is in place by then.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                if(!isPremiumTaken[0]){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("language",getSharedPreferences(getPackageName(),MODE_PRIVATE).getString("languageset","en"));
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                    mFirebaseAnalytics.logEvent("fullAppPopupDismissed", bundle);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Records BuyPremiumIntentMainActivity as the purchase source and opens onboarding with the
     * fromCardView variant.
     */
    void openPremiumOnboarding(String productId){
        try {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom","BuyPremiumIntentMainActivity").apply();
            Intent onItent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
            onItent.putExtra("fromCardView","fromCardView");
            startActivity(onItent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether an active network is connected. A lookup error counts as online, so callers
     * then try their requests anyway.
     */
    public boolean isNetworkAvailable(Context context) {

        try {
            ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE));
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Loads the font from assets on every call, so each caller gets a new Typeface object.
     */
    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    public void onItemClickedEmpty(String item, String title, FavoriteItem currItem) {

    }

    /**
     * Switches the app locale only when the current configuration is English and the requested
     * locale differs. Android 13 and later use per-app locales through LocaleManager; older
     * versions rewrite the resource configuration in place.
     */
    public void applyLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale currentLocale = getCurrentLocale(configuration);
            // only switch away from English when the requested locale differs
            if (currentLocale != null && !currentLocale.equals(locale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                // Setting the default locale also changes what later Locale.getDefault() calls
                // return, including the date formats built elsewhere in this class.
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    LocaleManager localeManager = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
                    if (localeManager != null) {
                        localeManager.setApplicationLocales(new LocaleList(locale));
                    }
                } else {
                    Configuration newConfiguration = new Configuration(configuration);
                    newConfiguration.setLocales(new LocaleList(locale));
                    resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First entry of the configuration's locale list, or null on error, in which case applyLocale
     * leaves the locale as it is.
     */
    private Locale getCurrentLocale(Configuration configuration) {
        try {
            return configuration.getLocales().get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the language list for this package and stores the raw JSON under appLanguages.
     * multiplelanguages is set true when the languages array has more than one entry and never set
     * false here. The first group of four package names skips storing altogether.
     */
    private void fetchAppLanguages() {
        try {
            String url = getString(R.string.language_url) + getPackageName() + appHelper.getQueryString(this);

            Ion.with(this).load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            if(result != null && !getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")){
                                prefs.edit().putString("appLanguages",result.toString()).apply();
                                if(new JSONObject(result.toString()).getJSONArray("languages").length()>1){
                                    prefs.edit().putBoolean("multiplelanguages",true).apply();
                                }


                            }

                        } catch (Exception ex) {
                            try{ex.printStackTrace();}catch (Exception exx){exx.printStackTrace();}
                        }
                    }
                });
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Fetches a language list and stores it under aerobicLangs only when the reply has a languages
     * array with more than one entry; failures and shorter lists leave the old value.
     */
    private void fetchLanguages() {
        try {
            String baseUrl = getString(R.string.language_url);
            String completeUrl = baseUrl+"aerobics.workout.weightloss";
            Log.d("thelangval","success url: "+completeUrl);
            appHelper.getHttpClient().get(this, completeUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String responseText = new String(response);
                        Log.d("thelangval","success val: "+responseText);
                        JSONObject responseObject = new JSONObject(responseText);
                        if(responseObject.has("languages")){
                            JSONArray langArray = responseObject.getJSONArray("languages");
                            if(langArray.length()>1){
                                Log.d("thelangval","success languages: "+langArray.toString());
                                prefs.edit().putString("aerobicLangs",langArray.toString()).apply();
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable exception) {

                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Stores the raw reply text under courseVisibility; a failed request leaves the cached value
     * unchanged, and onCreate uses a non-empty cache to refresh only once a day.
     */
    public void fetchCourseList() {
        try {
            String baseUrl = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list";
            baseUrl += appHelper.getQueryParams(this);
            String completeUrl = baseUrl+"&appname=list";

            Log.d("afwefawe","courses: "+completeUrl);

            appHelper.getHttpClient().get(this, completeUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String responseText = new String(response);
                        getSharedPreferences(getPackageName(),MODE_PRIVATE).edit().putString("courseVisibility",responseText).apply();
                        Log.d("afwefawe","data is: "+responseText);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable exception) {

                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Fetches the remote splash and, if one qualifies, builds a dialog that shows once its image
     * has loaded. doInBackground only builds the URL; the request and all dialog work happen in
     * onPostExecute on the main thread. The chosen splash also carries showAds, showAssistant and
     * showNewAndHot flags, which are written to preferences.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {
        String message = "";
        String type = "";
        String url = "";
        String inAppFragment = "";
        String imageUrl = "";
        String buttonText = "";
        String unlimitedValue = "0";
        Boolean shouldShow = false;
        String splashUrl;

        SplashTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The query string comes from appHelper, and apppage=home marks the request as
                // coming from the home screen.
                splashUrl = "https://splash.example/splash.php" + appHelper.getQueryString(getApplicationContext());
                splashUrl += "&apppage=home";
                // pass=1 is sent only on the very first fetch; firstAppLaunch is cleared here, so
                // even a failed request uses up that marker.
                if (prefs.getBoolean("firstAppLaunch", true)) {
                    splashUrl += "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }
            } catch (Exception ex) { }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                Log.e("notshowingsplash", "url : " + splashUrl);
                Log.e("showads splash", "url : " + splashUrl);
                // Up to 60 seconds are allowed for the request, with a header whose value comes
                // from a string resource.
                Ion.with(MainActivity.this.getApplicationContext()).load(splashUrl)
                        .setTimeout(60000)
                        .setHeader("bolton", MainActivity.this.getString(R.string.colour))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                try {
                                    Log.e("splash_url", "result : " + result);
                                    JsonObject splash = null;
                                    try {
                                        // first splash not shown before, or one marked unlimited
                                        JsonArray splashImportantList = result.getAsJsonArray("splashes");
                                        for (int i = 0; i < splashImportantList.size(); i++) {
                                            String mainMessage = null;
                                            String mainUnlimited = null;
                                            try {
                                                mainMessage = splashImportantList.get(i).getAsJsonObject().get("message").getAsString();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                mainUnlimited = splashImportantList.get(i).getAsJsonObject().get("unlimited").getAsString();
                                            } catch (Exception e1) {
                                            }
                                            // messageSplash is a " | "-joined history of clicked
                                            // messages starting with "empty". With history "empty
                                            // | Spring sale", a splash whose message is "Spring
                                            // sale" is skipped unless its unlimited field is
                                            // "true". A splash without a message makes contains
                                            // throw, which drops to the single-splash fallback
                                            // below.
                                            if (!prefs.getString("messageSplash", "empty").contains(mainMessage) || (mainUnlimited != null && mainUnlimited.equals("true"))) {
                                                splash = splashImportantList.get(i).getAsJsonObject();
                                                break;
                                            }
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        // Used when the reply has no splashes array or the loop
                                        // throws.
                                        splash = result.getAsJsonObject("splash");
                                    }

                                    // The three configuration flags are stored only when some
                                    // splash was chosen; a reply without one leaves the previous
                                    // preference values in place.
                                    if (splash != null) {
                                        try {
                                            message = splash.get("message").getAsString();
                                            imageUrl = splash.get("image").getAsString();
                                            buttonText = splash.get("button").getAsString();
                                            unlimitedValue = "0";
                                            type = splash.get("type").getAsString();

                                            try {
                                                JSONObject appDetailObject = new JSONObject(result.toString());
                                                // showAds defaults to false when absent and is
                                                // forced to false when the remove-ads purchase flag
                                                // is set, so that purchase overrides the server
                                                // value.
                                                boolean showAds = appDetailObject.has("showAds") ? appDetailObject.getBoolean("showAds") : false;
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", showAds).apply();
                                                if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("removeAdsPurchased",false)){
                                                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", false).apply();
                                                }
                                                Log.d("remoteCon", "3 showads: "+showAds);

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                            try {
                                                JSONObject appDetailObject = new JSONObject(result.toString());

                                                // showAssistant defaults to false when the key is
                                                // absent.
                                                boolean isAssistantEnabled = appDetailObject.has("showAssistant") ? appDetailObject.getBoolean("showAssistant") : false;
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAssistant", isAssistantEnabled).apply();
                                                Log.d("remoteCon", "3 showAssistant: "+isAssistantEnabled);

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                            try {
                                                JSONObject appDetailObject = new JSONObject(result.toString());
                                                // Unlike the other two flags, showNewAndHot defaults
                                                // to true; onCreate reads it on the next launch to
                                                // keep or remove the community item.
                                                boolean showNewAndHot = appDetailObject.has("showNewAndHot") ? appDetailObject.getBoolean("showNewAndHot") : true;
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showNewAndHot", showNewAndHot).apply();
                                                Log.d("remoteCon", "3 showNewAndHot: "+showNewAndHot);

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    try {
                                        // The http link form is rewritten to the in-app host, like
                                        // the rewrite at the start of handleDeeplink.
                                        if (type.contains("http://links.example/")) {
                                            type = type.replace("http://links.example/", "deeplink.example/");
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    // For a url splash the target comes from its url field, for
                                    // inapp from its fragment field; any other type only reads the
                                    // unlimited field.
                                    if (type != null && !type.equals("null") && !type.isEmpty()) {
                                        if (type.toLowerCase().equals("url")) {
                                            url = splash.get("url").getAsString();
                                        } else if (type.toLowerCase().equals("inapp")) {
                                            inAppFragment = splash.get("fragment").getAsString();
                                        }
                                        try {
                                            unlimitedFlag = splash.get("unlimited").getAsString();
                                        } catch (Exception ex) {
                                            unlimitedFlag = "false";
                                        }
                                    }
                                    // Decides display from the message history and unlimitedFlag;
                                    // when neither allows it, the method returns before any dialog
                                    // is built.
                                    try {
                                        if (!prefs.getString("messageSplash", "empty").contains(message)) {
                                            shouldShow = true;
                                        } else {
                                            if (unlimitedFlag != null && unlimitedFlag.equals("true")) {
                                                shouldShow = true;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    if (!shouldShow) {
                                        return;
                                    }
                                    try {
                                        // The dialog is built before the image loads but shown
                                        // only from the image callback, so a failed image means no
                                        // splash.
                                        splashDialog = new Dialog(MainActivity.this);
                                        try {
                                            splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        splashDialog.setCancelable(true);
                                        try {
                                            splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }

                                        splashDialog.setContentView(R.layout.flash_dialog_new);
                                        ImageView button = (ImageView) splashDialog.findViewById(R.id.flashButton);
                                        ImageView flashImage = (ImageView) splashDialog.findViewById(R.id.imageFlash);
                                        TextView textMessage = (TextView) splashDialog.findViewById(R.id.textFlash);
                                        TextView buttonTextView = (TextView) splashDialog.findViewById(R.id.buttonText);
                                        ImageView flashClose = (ImageView) splashDialog.findViewById(R.id.flashClose);
                                        textMessage.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));


                                        textMessage.setText(message);
                                        buttonTextView.setText(buttonText);

                                        try {
                                            buttonTextView.setTypeface(getRobotoTypeface(getApplicationContext()));
                                            textMessage.setTypeface(getRobotoTypeface(getApplicationContext()));
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        try {
                                            flashImage.setClipToOutline(true);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        Log.e("splash_url", "resourse start image: " + imageUrl);
                                        Picasso.get().load(imageUrl)
                                                .into(flashImage,
                                                        new Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                try {
                                                                    Log.e("splash_url", "resourse ready");
                                                                    // The dialog shows only while the starting tab for
                                                                    // this package family is selected and the activity
                                                                    // is not paused, since the user may have moved on
                                                                    // during the download.
                                                                    if ((getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) && (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || navView.getMenu().findItem(R.id.newHome).isChecked() || navView.getMenu().findItem(R.id.dietListFragment).isChecked()) && !isPaused) {
                                                                        splashDialog.show();
                                                                    }
                                                                    if(getPackageName().equals("baby.led.weaning.cookbook")){
                                                                        if ((bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.babyLed || navView.getMenu().findItem(R.id.newHome).isChecked() || navView.getMenu().findItem(R.id.babyLed).isChecked()) && !isPaused) {
                                                                            splashDialog.show();
                                                                        }
                                                                    }else {
                                                                        if ((bottomNav.getSelectedItemId() == R.id.newHome || navView.getMenu().findItem(R.id.newHome).isChecked()) && !isPaused) {
                                                                            splashDialog.show();
                                                                        }
                                                                    }

                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                try {
                                                                    helper.ApiClient.logEvent("Splash dialog shown", message, "AppVersion: " + appHelper.appVersion,false);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Exception ex) {
                                                                Log.e("splash_url", "resourse failed");
                                                            }
                                                        }
                                                );
                                        Log.e("splash_url", "resourse end after image ");

                                        // Closing does not record the message as clicked, so the
                                        // same splash can show again in a later process.
                                        flashClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    splashDialog.cancel();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                                try {
                                                    helper.ApiClient.logEvent("Splash dialog Cancelled", message, "AppVersion: " + appHelper.appVersion,false);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            }
                                        });

                                        View.OnClickListener clickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // Appends the message to the history, which keeps it
                                                    // from showing again unless it is marked unlimited.
                                                    prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + message).apply();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                try {
                                                    try {
                                                        helper.ApiClient.logEvent("Splash dialog clicked", message, "AppVersion: " + appHelper.appVersion,false);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    if (type != null && !type.equals("null") && !type.isEmpty()) {
                                                        if (type.toLowerCase().equals("display")) {
                                                            try {
                                                                splashDialog.cancel();
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        } else {
                                                            // A link on the in-app host goes to handleDeeplink,
                                                            // and any non-empty URL is also offered to the
                                                            // system viewer; the dialog closes afterwards.
                                                            if (type.toLowerCase().equals("url")) {
                                                                if (url != null && url.contains("deeplink.example")) {
                                                                    MainActivity.this.handleDeeplink(url,"",MainActivity.this);
                                                                }
                                                                if (url != null && !url.isEmpty()) {
                                                                    try {
                                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                                        i.setData(Uri.parse(url));
                                                                        startActivity(i);
                                                                    } catch (Exception ex) {ex.printStackTrace();}
                                                                }
                                                                splashDialog.cancel();
                                                            } else {
                                                                if (type.toLowerCase().equals("inapp")) {

                                                                    if (inAppFragment != null && !inAppFragment.isEmpty()) {
                                                                        // The custom-scheme form is rewritten to the in-app
                                                                        // host before the test below, so both forms reach
                                                                        // handleDeeplink.
                                                                        if(inAppFragment.contains("instacam://app")){
                                                                            inAppFragment= inAppFragment.replace("instacam://app","deeplink.example");
                                                                        }
                                                                        if (inAppFragment.contains("deeplink.example")) {
                                                                            MainActivity.this.handleDeeplink(inAppFragment,"",MainActivity.this);
                                                                        }
                                                                        try {
                                                                            splashDialog.cancel();
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                    }else {
                                                                        try {
                                                                            splashDialog.cancel();
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            }
                                        };

                                        button.setOnClickListener(clickListener);
                                        flashImage.setOnClickListener(clickListener);
                                    } catch (Exception ex) {
                                        Log.e("splash_url", "resourse error: " + ex.getMessage());
                                        ex.printStackTrace();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Wraps the base context with the stored language before the activity is created, so resources
     * resolve in that language from the start. The default is "en".
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            SharedPreferences languageSharedPref = newBase.getSharedPreferences(newBase.getPackageName(), MODE_PRIVATE);
            String languageToLoad  = languageSharedPref.getString("languageset","en");
            Locale locale = new Locale(languageToLoad);
            super.attachBaseContext(LocaleHelper.wrap(newBase,locale));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the video list for a tag or category in SecondMainActivity, 10 ms after the call, and
     * advances the shared ad counter on the way.
     */
    public void openVideoList(String code, String name, boolean isTag,boolean sliding) {
        try {
            Log.d("itemopen","the code is: "+code);
            Log.d("itemopen","the effect_name is: "+name);

            try {
                // Same every-third-call rule as openArticle: with articleClickCount at 3 the flag
                // is cleared, at 4 and 5 it is set.
                if (articleClickCount % 3 == 0) {
                    adShowFlag = false;
                } else {
                    try{
                        adShowFlag = true;
                        new Random();
                    }catch (Exception ex){ex.printStackTrace();}

                }
                articleClickCount += 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Posting with a 10 ms delay lets the current click handling finish before the new
            // activity starts.
            new Handler().postDelayed(pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("showads","on going to video list page ");
                    try {
                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        intent.putExtra("videofragment",true);
                        intent.putExtra("code", code);
                        intent.putExtra("name", name);
                        intent.putExtra("sliding","true");
                        intent.putExtra("tag",isTag);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 10);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows an interstitial before opening a tag or category list, at most once per process, when
     * an ad is loaded, the server showAds flag is on and the user has no purchase or remove-ads
     * flag. The list always opens: after the ad is dismissed, when it fails to show, or at once if
     * no ad qualifies.
     */
    public void showAdThenOpenCategory(String code, String name, boolean isTag,boolean sliding) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(),MODE_PRIVATE);
        Log.d("showads" , mInterstitialAd!=null?"mInterstitialAd not null":"mInterstitialAd is null");
        Log.d("showads" , "firstTimeAdsShown: "+!firstTimeAdsShown);
        Log.d("showads" , "showAds: "+prefs.getBoolean("showAds",false));
        if (mInterstitialAd != null && !firstTimeAdsShown && prefs.getBoolean("showAds",false) && (!prefs.getBoolean("purchased",false) && !prefs.getBoolean("monthlySubscribed",false) && !prefs.getBoolean("sixMonthSubscribed",false) && !prefs.getBoolean("ConsumablePremiumFullApp",false)) && !prefs.getBoolean("removeAdsPurchased",false)) {
            Log.d("showads" , "interstetial listeners ");
            // The callback is attached just before show so it belongs to this specific open
            // request.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("showads", "Ad was shown.");
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                    Log.d("showads", "Ad failed to show.");
                    Log.d("showads" , "3 open article");
                    openVideoList(code,name,isTag,sliding);
                    mInterstitialAd = null;
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("showads", "Ad dismissed fullscreen content.");
                    Log.d("showads" , "1 open article");
                    firstTimeAdsShown = true;
                    mInterstitialAd = null;
                    openVideoList(code,name,isTag,sliding);
                }
            });
            mInterstitialAd.show(this);
        }else{
            Log.d("showads" , "else case");
            openVideoList(code,name,isTag,sliding);
        }

    }

    /**
     * Opens an article, or the article list when the id is empty, in SecondMainActivity 10 ms
     * after the call, passing whether it came from a notification. For non-premium users a
     * notification always sets adShowFlag, while ordinary opens clear it on every third count.
     */
    public void openArticle (String id, boolean isPushNotification) {
        try {
            if(!helper.ApiClient.premiumUnlocked) {
                if (!isPushNotification && articleClickCount % 3 == 0) {
                    adShowFlag = false;
                } else {
                    try{
                        adShowFlag = true;
                        new Random();
                    }catch (Exception ex){ex.printStackTrace();}

                }
            }
            // The counter advances for premium users too, so their opens also move the
            // every-third-call pattern.
            articleClickCount += 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try{
            new Handler().postDelayed(pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                            Log.d("articlePageClick","5");
                            Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                            intent.putExtra("articlefragment",true);
                            intent.putExtra("id", id);
                            intent.putExtra("push",isPushNotification);
                            startActivity(intent);
                    } catch (Exception ex) {
                        Log.d("articlePageClick","7: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }, 10);

        }catch (Exception ex){
            Log.d("articlePageClick","6: "+ex.getMessage());
            ex.printStackTrace();
        }
        try {
            helper.ApiClient.logEvent("Article page opened", id, "category page",false);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Marks the activity paused and dismisses a showing splash, so the dialog does not reappear
     * over another screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isPaused = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try{
            if(splashDialog!=null && splashDialog.isShowing()){
                splashDialog.dismiss();}
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Inflates the layout again for the new configuration and re-reads is_phone; the menus and
     * navigation binding from onCreate are not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.activity_main_fragmented);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back on the root tab asks before leaving, and back on other main tabs returns to the root
     * tab. The first group of four package names treats the course list as root, all others
     * newTrackHomeFragment. The first press on the root posts confirmExit after 1 ms; later
     * presses call it directly. Any failure falls back to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        try {
            Log.d("backitem","inside top exitAttempeted : "+exitAttempted);
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                // Selection is read from both the bar and the drawer, so a checked item in the
                // hidden widget also counts.
                if ((bottomNav.getSelectedItemId() == R.id.dietListFragment || navView.getMenu().findItem(R.id.dietListFragment).isChecked()) && !exitAttempted) {
                    Log.d("backitem", "inside first");
                    exitAttempted = true;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try{confirmExit();}catch (Exception ex){ex.printStackTrace();}
                        }
                    };
                    try{new Handler().postDelayed(pendingRunnable, 1);}catch (Exception ex){ex.printStackTrace();}
                } else {
                    // Any other main tab of this family goes back to the course list instead of
                    // leaving the app.
                    if (bottomNav.getSelectedItemId() == R.id.articleRead || bottomNav.getSelectedItemId() == R.id.communityFragment || bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.settingsFragment2|| navView.getMenu().findItem(R.id.articleRead).isChecked() || navView.getMenu().findItem(R.id.communityFragment).isChecked() || navView.getMenu().findItem(R.id.newHome).isChecked() || navView.getMenu().findItem(R.id.settingsFragment2).isChecked()) {
                        Log.d("backitem", "inside second");
                        bottomNav.setSelectedItemId(R.id.dietListFragment);
                        navView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                        navController.navigate(R.id.dietListFragment);
                    } else {
                        if (bottomNav.getSelectedItemId() == R.id.dietListFragment || navView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                            Log.d("backitem", "inside fourth");
                            try {
                                confirmExit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Log.d("backitem", "inside third");
                            super.onBackPressed();
                        }
                    }
                }
            } else {
                if ((bottomNav.getSelectedItemId() == R.id.newTrackHomeFragment || navView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) && !exitAttempted) {
                    Log.d("backitem", "inside first");
                    exitAttempted = true;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try{confirmExit();}catch (Exception ex){ex.printStackTrace();}
                        }
                    };
                    try{new Handler().postDelayed(pendingRunnable, 1);}catch (Exception ex){ex.printStackTrace();}
                } else {
                    // For the baby package, its own tab, newHome and the course list all return to
                    // newTrackHomeFragment.
                    if(getPackageName().equals("baby.led.weaning.cookbook") && ((bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || bottomNav.getSelectedItemId() == R.id.babyLed) || navView.getMenu().findItem(R.id.newHome).isChecked() || navView.getMenu().findItem(R.id.dietListFragment).isChecked() || navView.getMenu().findItem(R.id.babyLed).isChecked())){
                        Log.d("backitem", "inside second baby");
                        bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                        navView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                        navController.navigate(R.id.newTrackHomeFragment);
                    } else
                        if(navView.getMenu().findItem(R.id.onBoardingMainActivity)!=null && ((bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity) || navView.getMenu().findItem(R.id.newHome).isChecked() || navView.getMenu().findItem(R.id.dietListFragment).isChecked() || navView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked())){
                        Log.d("backitem", "inside second");
                        bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                        navView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                        navController.navigate(R.id.newTrackHomeFragment);
                    } else if (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || navView.getMenu().findItem(R.id.newHome).isChecked() || navView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                        Log.d("backitem", "inside second");
                        bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                        navView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                        navController.navigate(R.id.newTrackHomeFragment);
                    } else {
                        if (bottomNav.getSelectedItemId() == R.id.newTrackHomeFragment || navView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) {
                            Log.d("backitem", "inside fourth");
                            try {
                                confirmExit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } else {
                            Log.d("backitem", "inside third");
                            super.onBackPressed();
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("backitem", "inside catch: "+ex.getMessage());
            super.onBackPressed();
        }
    }

    /**
     * Requests one interstitial if none has been loaded yet. The loaded ad is kept in
     * mInterstitialAd; after one successful load, later calls request nothing.
     */
    public void loadInterstitialAd() {
        try{
            if (!interstitialLoaded){
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this,getResources().getString(R.string.interstitial_ad_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        interstitialLoaded=true;
                        Log.i("showads", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("showads", loadAdError.toString());
                        mInterstitialAd = null;
                        interstitialLoaded=false;
                    }
                });
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Called on a background thread from onCreate; the completion callback does nothing.
     */
    private void initMobileAds() {
        MobileAds.initialize(this, status -> {
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets destroyed, clears appHelper's storage and sets AppState.activeFlag to 1 before the
     * framework tears the activity down.
     */
    @Override
    protected void onDestroy() {
        try {
            destroyed = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            appHelper.storage.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            AppState.activeFlag = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows a streak milestone dialog, brings the user back from the onboarding tab, honours a
     * pending showPremium request, clears isPaused and resumes an in-progress update.
     */
    @Override
    protected void onResume() {

        try {
            if(!getPackageName().equals("academy.learn.piano")
                    && !getPackageName().equals("learn.crafts.diy.arts")
                    && !getPackageName().equals("meditate.sleep.relax.app")
                    && !getPackageName().equals("animedrawing.tutorial.stepbystep")){
                // streakIncreased is a one-shot flag: it is cleared before the dialog is
                // considered, so a streak count that is not a milestone still uses it up.
                boolean shouldOpenPopup = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("streakIncreased",false);

                if(shouldOpenPopup){

                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("streakIncreased",false).apply();
                    int streakCount = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("VideoStreakCount", 0);
                    // Milestone days and titles line up by index, and the image file is index plus
                    // one: a streak of 7 is index 4, giving "Lucky Streak Symphony" with "5.png".
                    // Streak counts not in the list show nothing.
                    List<Integer> dayList = Arrays.asList(new Integer[]{1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365});
                    if (dayList.contains(streakCount)) {
                        int milestoneIndex = dayList.indexOf(streakCount);
                        List<String> titleList = Arrays.asList(new String[]{
                                "Radiant Beginnings",
                                "Joyful Success Duet",
                                "Triumphant Harmony",
                                "Ascending Bliss",
                                "Lucky Streak Symphony",
                                "Perfect Ten Euphoria",
                                "Marvelous Month Milestone",
                                "Fortune Flourish Fiesta",
                                "Endurance Odyssey of Joy",
                                "Quarter Quest Jubilation",
                                "Century of Cheerful Dedication",
                                "Half-Year Heroic Highs",
                                "Tenacious Trail of Happiness",
                                "Triple Century Jubilance",
                                "Yearlong Victory Voyage"
                        });
                        String imageName = (milestoneIndex + 1) + ".png";
                        Dialog dialog = new StreakDialog(this, this, titleList.get(milestoneIndex), streakCount, imageName);
                        dialog.create();
                        dialog.show();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Onboarding is a separate screen reached from a tab; on return the selection moves to
            // newHome so the bar does not stay on an item with no page behind it.
            if(navView.getMenu().findItem(R.id.onBoardingMainActivity)!=null && (bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity || navView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked()) ){
                bottomNav.setSelectedItemId(R.id.newHome);
                navView.getMenu().findItem(R.id.newHome).setChecked(true);
                navController.navigate(R.id.newHome);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A one-shot request: the flag is cleared before onboarding opens, so it triggers only
            // once.
            if(prefs.getBoolean("showPremium",false)) {
                prefs.edit().putBoolean("showPremium", false).apply();
                openPremiumOnboarding(helper.ApiClient.premiumProductId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Cleared before super.onResume so a splash image arriving from now on may show.
            isPaused=false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onResume();

        try {
            // appUpdateManager exists only on launches where onCreate ran the version check; an
            // immediate update that is still in progress is resumed here.
            if (appUpdateManager != null) {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onUpdateDownloaded(appUpdateInfo));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the lifetime premium product, with the id from preferences or a built-in default,
     * and stores its formatted price under monthlyPrice, both on helper.ApiClient and in
     * preferences. priceMacro holds the price in micros as text: 4.99 in the store currency
     * becomes "4990000". showPremiumDialog stays hidden until this has succeeded.
     */
    public void loadPremiumPrice() {
        try {
            helper.ApiClient.premiumProductId = prefs.getString("lifeTime_premiumId","rstream_premium__iap_ios3");
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(helper.ApiClient.premiumProductId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            );
            QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            if(billingClient!=null){
                billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<com.android.billingclient.api.ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                for (com.android.billingclient.api.ProductDetails productDetails : productDetailsList) {
                                    if(productDetails.getOneTimePurchaseOfferDetails()!=null){
                                        String productId = productDetails.getProductId();
                                        String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        String priceCurrencyCode = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                        if (productId.equals(helper.ApiClient.premiumProductId)) {
                                            helper.ApiClient.monthlyPrice = formattedPrice;
                                            prefs.edit().putString("monthlyPrice", formattedPrice).apply();
                                            helper.ApiClient.priceMacro = priceCurrencyCode;
                                            prefs.edit().putString("price_macro", priceCurrencyCode).apply();
                                        }
                                    }
                                }
                            }
                        }
                    }
                );
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Queries owned one-time purchases. Each purchased item whose first product id contains
     * "premium" sets premiumapp and unlocks premium for the process; if premium was locked and
     * premiumrestart is true, a welcome-back dialog restarts through SplashScreen. A premium-user
     * event is logged for every returned purchase, whatever its state.
     */
    private void checkOwnedPurchases(){
        try {
            final boolean[] isSubscribed = {false};
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {

                        for (Purchase purchase:purchases) {
                            List<String> products = purchase.getProducts();
                            // Only the first product id of each purchase is examined.
                            String sku = products.get(0);
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&  sku != null && !sku.isEmpty() && sku.contains("premium")) {
                                try {
                                    isSubscribed[0] =true;
                                    prefs.edit().putBoolean("premiumapp", true)
                                        .apply();
                                    if(!helper.ApiClient.premiumUnlocked){
                                        helper.ApiClient.premiumUnlocked = true;
                                        boolean showPremiumPopup = prefs.getBoolean("premiumrestart", false);
                                        if (showPremiumPopup) {
                                            try {
                                                prefs.edit().putBoolean("premiumrestart", true)
                                                    .apply();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            new AlertDialog.Builder(MainActivity.this)
                                                .setCancelable(true)
                                                .setTitle(R.string.welcome_premium_back)
                                                .setMessage(R.string.welcome_premium_message)
                                                .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            intent.putExtra("target", "none");
                                                            finish();
                                                            startActivity(intent);
                                                        } catch (Exception ex) {ex.printStackTrace();}

                                                    }
                                                })
                                                .create()
                                                .show();
                                        }
                                    }
                                    helper.ApiClient.premiumUnlocked=true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            try {
                                helper.ApiClient.logEvent("Premium user open the app",helper.ApiClient.countryCode,"PREMIUM", false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            );


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * New purchases arrive here from the billing client; only an OK result with a non-null list is
     * handled, one purchase at a time, by handlePurchase.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Acknowledges a completed purchase if needed, then acts on its first product id by substring.
     * An id containing "premium" but not "article" or "assistant" shows a welcome dialog on first
     * unlock and restarts this activity; "article" shows a dialog that restarts through
     * SplashScreen on the article page; "unlockappfull" leads to onboarding. Afterwards every
     * non-empty id without "article", including assistant ids, unlocks premium and sets
     * premiumapp. A pending purchase only shows an informational dialog.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledgement is sent only for purchases not yet acknowledged; the response
                // goes to purchaseListener.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
                }


                final List<String> products = purchase.getProducts();
                final String sku = products.get(0);
                // An id containing both "premium" and "article" fails this test and takes the
                // article branch instead.
                if (sku != null && sku.contains("premium") && !sku.contains("article") && !sku.contains("assistant")) {
                    try {
                        if(!helper.ApiClient.premiumUnlocked){
                            helper.ApiClient.premiumUnlocked = true;
                            new AlertDialog.Builder(MainActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.welcome_premium)
                                .setMessage(R.string.welcome_premium_message)
                                .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            helper.ApiClient.premiumUnlocked=true;
                                            MainActivity.this.prefs.edit().putBoolean("premiumapp", true).apply();

                                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("target", "none");

                                            finish();
                                            startActivity(intent);
                                        } catch (Exception ex) { ex.printStackTrace(); }
                                    }
                                })
                                .create().show();
                        }
                        helper.ApiClient.premiumUnlocked=true;
                        this.prefs.edit().putBoolean("premiumapp", true).apply();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (sku != null && sku.contains("article")) {
                    Dialog upgradeDialog = new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.congrats)
                        .setMessage(getString(R.string.all_articles_unlocked))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("target", "none");
                                    intent.putExtra("link","deeplink.example/PageArticle");

                                    finish();
                                    startActivity(intent);
                                } catch (Exception ex) { ex.printStackTrace(); }
                            }
                        })
                        .create();

                    upgradeDialog.show();
                }else if (sku != null && sku.contains("unlockappfull")) {
                    Dialog upgradeDialog = new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.welcome_premium)
                        .setMessage(getString(R.string.welcome_premium_message))
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("target", "none");

                                    finish();
                                    startActivity(intent);
                                } catch (Exception ex) { ex.printStackTrace(); }
                            }
                        })
                        .create();

                    upgradeDialog.show();
                }

                // Runs after the dialog branches, so an id such as one containing "premium" and
                // "assistant" matches none of them but still unlocks premium here.
                if(sku!=null && !sku.isEmpty() && !sku.contains("article")){
                    try {
                        helper.ApiClient.premiumUnlocked = true;
                        this.prefs.edit().putBoolean("premiumapp", true).apply();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        helper.ApiClient.logEvent("Premium purchased", helper.ApiClient.countryCode,"PREMIUM", false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                AlertDialog.Builder pendingDialog = new AlertDialog.Builder(MainActivity.this)
                    .setCancelable(false)
                    .setTitle("Sorry, Your purchase is still pending")
                    .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                pendingDialog.create().show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Starts an immediate update with request code 167 when one is available, then stores this
     * version code so later launches of the same version skip the check.
     */
    private void onUpdateAvailable(int version,AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,this,167);
            }catch (Exception ex){ex.printStackTrace();}
            try {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("updateVersionCode", version).apply();
            }catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Called from onResume; an immediate update the app started earlier is still in progress, so
     * its flow is started again.
     */
    private void onUpdateDownloaded(AppUpdateInfo appUpdateInfo) {
        try {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,this,167);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates two notification channels on Android 8.0 and later, where posting needs a channel;
     * each is created in its own try so a failure in one does not block the other. Creating a
     * channel with an existing id again does not add a duplicate.
     */
    private void createNotificationChannels() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel tipsChannel = new NotificationChannel(
                    "BeautyTips",
                    "Tips and Suggestions",
                    NotificationManager.IMPORTANCE_DEFAULT
                );
                tipsChannel.setDescription("Weekely Tips");
                getSystemService(NotificationManager.class).createNotificationChannel(tipsChannel);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel othersChannel = new NotificationChannel(
                    "Others",
                    "Others",
                    NotificationManager.IMPORTANCE_DEFAULT
                );
                othersChannel.setDescription("All other notifications");
                getSystemService(NotificationManager.class).createNotificationChannel(othersChannel);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
