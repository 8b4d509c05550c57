/*
 * Drives MainActivity, SecondMainActivity and the one-time offer screen under Robolectric to check
 * how premium status is gained, shown and lost while the billing client cannot connect. Purchase
 * outcomes are injected by calling onPurchasesUpdated directly with Purchase objects built from
 * JSON. The resulting dialogs, started intents and SharedPreferences flags are read back through
 * Robolectric shadows. The before-method resets the ApiClient and MainActivity statics that the
 * tests read, because those statics outlive a single test in one process. Helpers drain the
 * shadow's queue of started intents, so each check sees only the launches made after the previous
 * drain.
 */
package com.ixnonor.crafts;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;
import static com.ixnonor.crafts.TestSupport.app;
import static com.ixnonor.crafts.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.OneTimeCallbacks;
import com.aravind.onetimepurchase.OneTimePurchaseSetup;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import helper.ApiClient;
import sing.songs.learn.singing.R;

/** Premium, billing (the real library, unavailable here), offers, onboarding, ads and the update check. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Runs before each test. Initialising the test WorkManager here means any WorkManager use
     * during the activities' start-up finds an instance under Robolectric.
     */
    @Before
    public void freshProcess() {
        // statics live as long as the process: a test starts as a new process would
        ApiClient.premiumUnlocked = false;
        // Empty strings mean no price, price amount or product id has been loaded. Tests that need
        // a known price set these themselves.
        ApiClient.monthlyPrice = "";
        ApiClient.priceMacro = "";
        ApiClient.premiumProductId = "";
        // True lets the one-time offer be shown again in this test.
        // oneTimeOfferOnlyOnlineUnpaidAndOnTheRightOpenings sets it to false to model an offer
        // already shown in the process.
        MainActivity.introPending = true;
        WorkManagerTestInitHelper.initializeTestWorkManager(app());
    }

    /**
     * setup() takes MainActivity through create, start and resume. The 500 ms idle lets start-up
     * work have its turn before callers inspect intents or dialogs. The controller is returned so
     * tests can pause and resume the same instance.
     */
    static ActivityController<MainActivity> controller(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.idleFor(500);
        return controller;
    }

    static Intent mainIntent() {
        return new Intent(app(), MainActivity.class);
    }

    static MainActivity start(Intent intent) {
        return controller(intent).get();
    }

    /**
     * Robolectric's getNextStartedActivity removes each intent it returns, so the loop empties the
     * queue. Calling this once right after start discards the launches made at start-up.
     */
    static List<Intent> started(Activity activity) { // every activity it started since last asked
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    /**
     * Drains every started intent, not only the matches. It keeps the last one whose component
     * class is target, or returns null when none matched. Intents without a component, such as
     * view or chooser intents, are skipped.
     */
    static Intent startedOne(Activity activity, Class<?> target) {
        return started(activity).stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(target.getName())).reduce((a, b) -> b).orElse(null);
    }

    /**
     * Builds a Purchase from its JSON form. In the billing library, purchaseState 0 reads back as
     * purchased and 4 as pending. The token is derived from the id, so premium_lifetime gives
     * token-premium_lifetime.
     */
    static Purchase purchase(String productId, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + productId + "\",\"acknowledged\":true}", "signature");
    }

    /**
     * Hands one purchase straight to the activity's purchase callback with the given response
     * code, bypassing the billing client. It then idles so any dialog shown in response is in
     * place.
     */
    static void buy(MainActivity main, int code, Purchase purchase) {
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), Arrays.asList(purchase));
        TestSupport.idleFor(100);
    }

    /**
     * Clicks the positive button, then idles so the intent it starts is queued before the caller
     * reads it.
     */
    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void billingAtStartLeavesTheAppUnpaid() {
        MainActivity main = start(mainIntent());
        // billing set-up answered "unavailable": neither the owned-purchase check nor the price load ran
        assertEquals("", ApiClient.premiumProductId);
        assertFalse(ApiClient.premiumUnlocked);
        assertFalse(prefs().getBoolean("premiumapp", false));
        // premiumTaken is read with a default of true, so false proves the app wrote false instead
        // of leaving the key unset.
        assertFalse(prefs().getBoolean("premiumTaken", true));
        assertFalse(main.isFinishing());
    }

    @Test
    public void purchasedPremiumUnlocksAndItsWelcomeRestartsMainActivity() throws Exception {
        MainActivity main = start(mainIntent());
        // Drains the start-up launches so that startedOne below sees only the restart caused by
        // the welcome dialog.
        started(main);
        buy(main, OK, purchase("premium_lifetime", 0));
        assertTrue(ApiClient.premiumUnlocked);
        assertTrue(prefs().getBoolean("premiumapp", false));
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.welcome_premium), shadowOf(welcome).getTitle().toString());
        clickPositive(welcome);
        // The welcome's positive button starts a fresh MainActivity with target none and finishes
        // this instance.
        Intent restart = startedOne(main, MainActivity.class);
        assertEquals("none", restart.getStringExtra("target"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void purchaseResultsOfOtherItemsAndStates() throws Exception {
        MainActivity main = start(mainIntent());
        started(main);
        // a failed or cancelled result changes nothing
        buy(main, USER_CANCELED, purchase("premium_lifetime", 0));
        // Still null because no alert dialog has been shown in this test so far.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // pending: the pending dialog, still unpaid
        buy(main, OK, purchase("premium_lifetime", 4));
        assertEquals("Sorry, Your purchase is still pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(prefs().getBoolean("premiumapp", false));
        // an article pack: congrats, then SplashScreen opens the article page; the app stays unpaid
        buy(main, OK, purchase("article_pack", 0));
        AlertDialog congrats = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.congrats), shadowOf(congrats).getTitle().toString());
        clickPositive(congrats);
        assertEquals("deeplink.example/PageArticle", startedOne(main, SplashScreen.class).getStringExtra("link"));
        assertFalse(prefs().getBoolean("premiumapp", false));
        // the 7-day full app: welcome, then onboarding
        buy(main, OK, purchase("unlockappfull_7_iap_ios4", 0));
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(startedOne(main, OnBoardingMainActivity.class));
        assertTrue(prefs().getBoolean("premiumapp", false));
    }

    @Test
    public void premiumDialogShowsWithAKnownPriceAndItsCardStartsTheUnavailableBilling() {
        // The saved price is loaded into ApiClient.monthlyPrice at start, and a known price is
        // what lets showPremiumDialog open.
        prefs().edit().putString("monthlyPrice", "₹199.00").apply();
        MainActivity main = start(mainIntent());
        assertEquals("₹199.00", ApiClient.monthlyPrice);
        started(main);
        main.showPremiumDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With billing unavailable, the card only closes the dialog. No toast appears, no activity
        // starts and no premium flag is set.
        dialog.findViewById(R.id.premiumcardview).performClick();
        TestSupport.idleFor(500);
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(started(main).isEmpty());
        assertFalse(prefs().getBoolean("premiumapp", false));
        assertFalse(ApiClient.premiumUnlocked);
    }

    @Test
    public void premiumDialogNeedsAPriceAndAnUnpaidUser() {
        MainActivity main = start(mainIntent());
        // Three cases each keep the dialog closed: an empty price, the price 0, and an unlocked
        // user even with a price. A null latest dialog after each call proves none of them showed
        // one.
        main.showPremiumDialog(); // no price known
        assertNull(ShadowDialog.getLatestDialog());
        ApiClient.monthlyPrice = "0";
        main.showPremiumDialog();
        assertNull(ShadowDialog.getLatestDialog());
        ApiClient.monthlyPrice = "$4.99";
        ApiClient.premiumUnlocked = true;
        main.showPremiumDialog();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void secondMainPremiumDialogShowsTheHalvedOfferAndOpensOnboarding() {
        ApiClient.monthlyPrice = "₹199.00"; // what the billing price load stores
        // priceMacro holds the amount in millionths, so 199000000 is 199, shown without decimals.
        // The struck-through price is twice that, 398, which is why the label reads 50% OFF.
        ApiClient.priceMacro = "199000000";
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class,
                new Intent(app(), SecondMainActivity.class)).setup().get();
        TestSupport.idleFor(200);
        started(second);
        second.showPremiumDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("₹199", ((TextView) dialog.findViewById(R.id.textPrice)).getText().toString());
        TextView before = dialog.findViewById(R.id.textPriceOFF);
        assertEquals("₹398", before.getText().toString());
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("50% OFF", ((TextView) dialog.findViewById(R.id.textPriceOFFpercentage)).getText().toString());
        // In this activity the card opens onboarding instead of billing and records the article
        // reader as the purchase source.
        dialog.findViewById(R.id.maincardview).performClick();
        Intent onboarding = startedOne(second, OnBoardingMainActivity.class);
        assertEquals("fromCardView", onboarding.getStringExtra("fromCardView"));
        assertEquals("PremiumBuyFromArticleReader", prefs().getString("PremiumBuyFrom", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneTimeOfferOpensAndItsDailyReminderReopensIt() throws Exception {
        // With introductoryshow set, start-up opens the offer screen with the package id extra.
        // The missing notification flag marks a launch from the app itself.
        prefs().edit().putBoolean("introductoryshow", true).apply();
        MainActivity main = start(mainIntent());
        Intent offer = startedOne(main, PremiumOneTime.class);
        assertEquals("keto.weightloss.diet.plan", offer.getStringExtra("packageId"));
        assertFalse(offer.hasExtra("fromOneTimeNotifiacation"));

        // leaving the offer unpaid schedules the daily reminder to sendNotification, when notifications may show
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Without the notification permission, finishing the unpaid offer schedules no alarm.
        // After the permission is granted, a second finish schedules a repeating alarm one day
        // apart.
        Robolectric.buildActivity(PremiumOneTime.class, offer).setup().get().finish();
        assertNull(alarms.getNextScheduledAlarm());
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(PremiumOneTime.class, offer).setup().get().finish();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Firing the alarm's PendingIntent posts a notification on the Others channel, and tapping
        // it reopens MainActivity.
        alarm.operation.send();
        TestSupport.idleFor(100);
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Others", notification.getChannelId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Starting from the notification's intent passes fromOneTimeNotifiacation on to the
        // reopened offer.
        MainActivity reopened = start(open);
        assertTrue(startedOne(reopened, PremiumOneTime.class).getBooleanExtra("fromOneTimeNotifiacation", false));

        // after a purchase the library calls the registered restart callback: MainActivity restarts
        Field restart = OneTimePurchaseSetup.class.getDeclaredField("restartCallback");
        restart.setAccessible(true);
        ((OneTimeCallbacks.RestartCallback) restart.get(null)).onRestart(reopened);
        assertNotNull(startedOne(reopened, MainActivity.class));
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void oneTimeOfferOnlyOnlineUnpaidAndOnTheRightOpenings() {
        // Each case resets introPending to true, so only the condition named in its comment
        // differs. With the counter at 2, this start is the third opening, on which no offer is
        // expected.
        prefs().edit().putBoolean("introductoryshow", true).putInt("appOpenedtime", 2).apply();
        assertNull(startedOne(start(mainIntent()), PremiumOneTime.class)); // 3rd opening
        MainActivity.introPending = true;
        // Opening 4 qualifies, so here the premiumapp flag alone is what keeps the offer away.
        prefs().edit().putInt("appOpenedtime", 4).putBoolean("premiumapp", true).apply();
        assertNull(startedOne(start(mainIntent()), PremiumOneTime.class)); // paid
        MainActivity.introPending = true;
        prefs().edit().putInt("appOpenedtime", 4).putBoolean("premiumapp", false).apply();
        TestSupport.setOffline();
        assertNull(startedOne(start(mainIntent()), PremiumOneTime.class)); // offline
        MainActivity.introPending = false;
        prefs().edit().putInt("appOpenedtime", 0).apply();
        assertNull(startedOne(start(mainIntent()), PremiumOneTime.class)); // shown this process
    }

    @Test
    public void premiumOnboardingOpensFromEachCaller() {
        List<String> sources = Arrays.asList("PremiumBuyFromOpenApp", "PremiumBuyFromNotifyPremium", "PremiumBuyFromRibson");
        // With the counter at 3 this start is the fourth opening. The test accepts any of the
        // three card extras and any of the three recorded sources.
        prefs().edit().putInt("appOpenedtime", 3).apply(); // the 4th opening, unpaid
        ActivityController<MainActivity> controller = controller(mainIntent());
        MainActivity main = controller.get();
        Intent onboarding = startedOne(main, OnBoardingMainActivity.class);
        assertTrue(Arrays.asList("fromCardRibson", "fromCardNotifyPremium", "fromCardView")
                .contains(onboarding.getStringExtra("fromCardView")));
        assertTrue(sources.contains(prefs().getString("PremiumBuyFrom", "")));

        // showPremium acts as a one-shot request: the resume opens onboarding and sets the flag
        // back to false.
        prefs().edit().putBoolean("showPremium", true).apply();
        controller.pause().resume();
        assertEquals("fromCardView", startedOne(main, OnBoardingMainActivity.class).getStringExtra("fromCardView"));
        assertEquals("BuyPremiumIntentMainActivity", prefs().getString("PremiumBuyFrom", ""));
        assertFalse(prefs().getBoolean("showPremium", true));

        // Both the web link and the app-scheme link open onboarding. PremiumBuyFrom is removed
        // before each one, so the assertion proves that link wrote it.
        for (String link : new String[]{"deeplink.example/buypremium", "deeplinkapp://app/premium"}) {
            prefs().edit().remove("PremiumBuyFrom").apply();
            main.handleDeeplink(link, "", main);
            assertNotNull(link, startedOne(main, OnBoardingMainActivity.class));
            assertEquals("BuyPremiumIntentMainActivity", prefs().getString("PremiumBuyFrom", ""));
        }

        // Navigates to the settings screen so that its RemoveAds view exists in the activity's
        // layout.
        main.navController.navigate(R.id.settingsFragment2);
        TestSupport.idleFor(200);
        main.findViewById(R.id.RemoveAds).performClick();
        assertEquals("fromCardView", startedOne(main, OnBoardingMainActivity.class).getStringExtra("fromCardView"));
    }

    @Test
    public void sevenDayConsumableUnlocksForAWeekAndThePremiumThemeFollows() {
        // Dates use the same pattern and default locale the app parses. Two days ago falls within
        // the seven-day window; eight days ago falls outside it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long day = 24 * 60 * 60 * 1000L;
        prefs().edit().putString("fullAppConsumablePurchaseDate", format.format(new Date(System.currentTimeMillis() - 2 * day))).apply();
        // The theme is picked from the stored premiumapp flag before the date is checked. This
        // start sees false and gets colorPrimary, then sets both flags to true.
        assertEquals(R.color.colorPrimary, primaryColorOf(start(mainIntent())));
        assertTrue(prefs().getBoolean("ConsumablePremiumFullApp", false));
        assertTrue(prefs().getBoolean("premiumapp", false));

        prefs().edit().putString("fullAppConsumablePurchaseDate", format.format(new Date(System.currentTimeMillis() - 8 * day))).apply();
        // At eight days, this start still sees premiumapp true and uses premiumPrimary, then
        // clears both flags. The next start therefore returns to colorPrimary.
        assertEquals(R.color.premiumPrimary, primaryColorOf(start(mainIntent())));
        assertFalse(prefs().getBoolean("ConsumablePremiumFullApp", true));
        assertFalse(prefs().getBoolean("premiumapp", true));
        assertEquals(R.color.colorPrimary, primaryColorOf(start(mainIntent())));
    }

    /**
     * Resolves the theme's colorPrimary attribute and maps the colour back to its resource by
     * comparing colour values. It returns 0 when neither colour matches.
     */
    private static int primaryColorOf(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return ContextCompat.getColor(activity, R.color.premiumPrimary) == value.data ? R.color.premiumPrimary
                : ContextCompat.getColor(activity, R.color.colorPrimary) == value.data ? R.color.colorPrimary : 0;
    }

    @Test
    public void noAdLoadsSoACategoryLinkOpensTheCategoryDirectly() {
        // showAds is on, but no ad loads here, so the category link opens SecondMainActivity at
        // once with the category code and tag set to false.
        prefs().edit().putBoolean("showAds", true).apply();
        MainActivity main = start(mainIntent().putExtra("link", "deeplink.example/category/makeup"));
        Intent category = startedOne(main, SecondMainActivity.class);
        assertTrue(category.getBooleanExtra("videofragment", false));
        assertEquals("makeup", category.getStringExtra("code"));
        assertFalse(category.getBooleanExtra("tag", true));
    }

    @Test
    public void updateCheckWithANewVersionFailsQuietlyWithoutPlayStore() throws Exception {
        prefs().edit().putInt("updateVersionCode", 0).apply(); // the installed versionCode is 1
        ActivityController<MainActivity> controller = controller(mainIntent());
        // The update manager is a private field, so reflection is used to confirm that start-up
        // created it.
        Field manager = MainActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        assertNotNull(manager.get(controller.get()));
        // Resuming runs the update check. Without the store app it fails without changing
        // updateVersionCode and without finishing the activity.
        controller.pause().resume();
        TestSupport.idleFor(500);
        assertEquals(0, prefs().getInt("updateVersionCode", -1));
        assertFalse(controller.get().isFinishing());
    }
}
