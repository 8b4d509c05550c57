/*
 * Robolectric tests drive SettingsActivity through open(), which keeps the ActivityController in a
 * field, read row labels with text() and click rows with click(), which returns the next intent
 * the screen started. Shared preferences committed before open() decide what the rows show, such
 * as the premium label, the language row and the notification state. Every test starts with
 * FirebaseAuth signed out and ends by resetting the process-wide default night mode, which the
 * theme test changes. Other tests cover the rate link's fallback, the theme upsell dialog, a
 * sign-in and sign-out round trip through NewLoginActivity, and restoring a fragment when the
 * screen is recreated.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by open() so a test can call controller.get() for the current activity instance, which
     * matters when a night-mode change recreates the screen and the first instance goes stale.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void signedOut() {
        // The login row's label follows the current user, so signing out first makes every test
        // open with the login_signup label.
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void resetNightMode() {
        // AppCompatDelegate's default night mode is static, so without this reset the YES or NO
        // mode set by the theme test would carry into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * setup() runs create, start, resume and visible, so views are laid out and click listeners
     * are in place before any assertion.
     */
    private SettingsActivity open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, runs 100 ms of main-looper time so posted work can start its screen, then pops one
     * started intent, or null if none. Each call consumes a single intent, so a click that starts
     * two leaves the second one for the next call.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idleFor(100);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void rowsShowStateAndOpenTheirScreens() {
        // Committed before open() so the activity reads it while being created; this is what makes
        // the language row visible, unlike in languageRowHiddenWithoutMultipleLanguages.
        TestSupport.prefs().edit().putBoolean("multiplelanguages", true).commit();
        SettingsActivity a = open();
        assertEquals("Version 1.0", text(a, R.id.version));
        assertEquals(a.getString(R.string.settings_remove_ads), text(a, R.id.RemoveAdsText));
        assertTrue(a.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cardLogin).getVisibility()); // not one of the login packages
        // No themeOfApp is saved, so the theme row reads Auto.
        assertEquals("Auto", text(a, R.id.darkThemearrow));

        assertEquals("privacy", click(a, R.id.privacyPolicy).getStringExtra("privacy"));
        Intent terms = click(a, R.id.TermsOfUse);
        assertEquals(PrivacyAndTerms.class.getName(), terms.getComponent().getClassName());
        assertEquals("termsofuse", terms.getStringExtra("termsofuse"));
        assertEquals(FavoriteActivity.class.getName(), click(a, R.id.favs).getComponent().getClassName());
        Intent share = click(a, R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the shared store link is read
        // from that inner intent.
        assertEquals("https://play.google.com/store/apps/details?id=sing.songs.learn.singing",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // No resolver checking is turned on here, so the market: intent is recorded as started
        // even though nothing could handle it.
        assertEquals(Uri.parse("market://details?id=sing.songs.learn.singing"), click(a, R.id.RateApp).getData());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Apps",
                click(a, R.id.moreappsRelative).getDataString());
        Intent prefsIntent = click(a, R.id.changePrefs);
        assertEquals(OnBoardingMainActivity.class.getName(), prefsIntent.getComponent().getClassName());
        assertEquals("changePrefs", prefsIntent.getStringExtra("changePrefs"));
        Intent removeAds = click(a, R.id.RemoveAds);
        assertEquals(OnBoardingMainActivity.class.getName(), removeAds.getComponent().getClassName());
        assertEquals("fromCardView", removeAds.getStringExtra("fromCardView"));
        // The default of true means the assertion only passes if the remove-ads click actually
        // wrote premiumFromSettings as false.
        assertFalse(TestSupport.prefs().getBoolean("premiumFromSettings", true));
        assertEquals(SignupActivity.class.getName(), click(a, R.id.newCategory).getComponent().getClassName());
        assertEquals(LanguageActivity.class.getName(), click(a, R.id.changelanguage).getComponent().getClassName());
    }

    @Test
    public void rateFallsBackToTheStorePageWithoutMarketApp() {
        SettingsActivity a = open();
        // Built to match the fallback intent exactly, so that the browser registered below
        // resolves it.
        Intent page = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=sing.songs.learn.singing"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(page, browser);
        // With checkActivities on, starting an intent that has no resolver throws
        // ActivityNotFoundException; the market: URI has none, so the activity must catch that and
        // open the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(page.getData(), click(a, R.id.RateApp).getData());
        // Only the fallback page was started; the failed market intent left nothing else in the
        // queue.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void languageRowHiddenWithoutMultipleLanguages() {
        // No multiplelanguages preference is set, so the row is hidden from the first draw.
        assertEquals(View.GONE, open().findViewById(R.id.changelanguage).getVisibility());
    }

    @Test
    public void notificationsRowTogglesPrefAndLabel() {
        // Granted before open() so the row reads notify_on from the start; the notification
        // preference defaults to on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity a = open();
        assertEquals(a.getString(R.string.notify_on), text(a, R.id.autoMayarrow));
        a.findViewById(R.id.autoMay).performClick();
        // The opposite default (true) proves the click wrote false rather than leaving the key
        // unset; the next assertion after the second click does the same the other way round.
        assertFalse(TestSupport.prefs().getBoolean("notification", true));
        assertEquals(a.getString(R.string.notify_off), text(a, R.id.autoMayarrow));
        a.findViewById(R.id.autoMay).performClick();
        assertTrue(TestSupport.prefs().getBoolean("notification", false));
        assertEquals(a.getString(R.string.notify_on), text(a, R.id.autoMayarrow));
    }

    @Test
    public void withoutNotificationPermissionTheRowShowsOffAndTurningOnAsksAgain() {
        // The permission is not granted but is marked as already asked, so on open the row reads
        // off and notification is stored false. Turning it on stores true and clears
        // NotifyPermissionAsked so the permission is requested again.
        TestSupport.prefs().edit().putBoolean("NotifyPermissionAsked", true).commit();
        SettingsActivity a = open();
        assertEquals(a.getString(R.string.off), text(a, R.id.autoMayarrow));
        assertFalse(TestSupport.prefs().getBoolean("notification", true));
        a.findViewById(R.id.autoMay).performClick();
        assertTrue(TestSupport.prefs().getBoolean("notification", false));
        assertFalse(TestSupport.prefs().getBoolean("NotifyPermissionAsked", true));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void premiumUserSeesLabelAndCyclesTheTheme() throws Exception {
        // monthlySubscribed makes the user premium, which disables the remove-ads row and unlocks
        // the theme row.
        TestSupport.prefs().edit().putBoolean("monthlySubscribed", true).commit();
        SettingsActivity a = open();
        // Activities of earlier tests are never destroyed: keep AppCompat from recreating them too.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<WeakReference<AppCompatDelegate>>) delegates.get(null)).removeIf(d -> d.get() != a.getDelegate());
        assertEquals(a.getString(R.string.premium_user), text(a, R.id.RemoveAdsText));
        assertFalse(a.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.RemoveAdsarrow).getVisibility());

        // Each click moves to the next mode: the first gives Dark (MODE_NIGHT_YES), the second
        // Light (MODE_NIGHT_NO), the third Auto, stored as -1.
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, -1};
        String[] labels = {"Dark", "Light", "Auto"};
        for (int i = 0; i < 3; i++) {
            // controller.get() rather than a, because a night-mode change can recreate the
            // activity and a would then be the old instance.
            controller.get().findViewById(R.id.darkTheme).performClick();
            TestSupport.idleFor(100);
            // The default of 99 is none of the expected modes, so a missing key fails the
            // assertion.
            assertEquals(modes[i], TestSupport.prefs().getInt("themeOfApp", 99));
            // On the third click, i == 2, the app-wide mode is follow-system, matching the Auto
            // label.
            assertEquals(i == 2 ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : modes[i],
                    AppCompatDelegate.getDefaultNightMode());
            assertEquals(labels[i], text(controller.get(), R.id.darkThemearrow));
        }
    }

    @Test
    public void unpaidThemeRowShowsUpsellThatOpensOnboarding() {
        SettingsActivity a = open();
        // Without a subscription the theme click shows an upsell dialog instead of changing the
        // mode.
        a.findViewById(R.id.darkTheme).performClick();
        AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.discovered_premium), shadowOf(upsell).getTitle().toString());
        upsell.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromCardView", next.getStringExtra("fromCardView"));
        // The upsell only opens onboarding: no theme is saved and the default night mode stays
        // follow-system.
        assertFalse(TestSupport.prefs().contains("themeOfApp"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    /** Sign in, then out, through the login row's launcher and NewLoginActivity on the FirebaseAuth stand-in. */
    @Test
    public void loginRowSignsInAndOutThroughNewLoginActivity() {
        SettingsActivity a = open();
        assertEquals(a.getString(R.string.login_signup), text(a, R.id.cardLoginText));
        // While signed out, the row starts NewLoginActivity for a result with dataAction set to
        // signIn.
        a.findViewById(R.id.cardLogin).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("signIn", signIn.getStringExtra("dataAction"));

        // The captured intent is handed to a separately built NewLoginActivity, so its dataAction
        // extra drives what that screen does.
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("secret");
        login.findViewById(R.id.loginButton).performClick();
        TestSupport.idleFor(100);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("ann@example.com", TestSupport.prefs().getString("userEmailId", ""));
        // The result is delivered by hand, because the two activities are built separately and no
        // result reaches the settings screen on its own.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(a.getString(R.string.log_out), text(a, R.id.cardLoginText));

        a.findViewById(R.id.cardLogin).performClick();
        // Signing out asks for confirmation first; only the positive button starts
        // NewLoginActivity with signOut.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        Intent signOut = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("signOut", signOut.getStringExtra("dataAction"));
        NewLoginActivity logout = Robolectric.buildActivity(NewLoginActivity.class, signOut).setup().get();
        // With signOut the login screen does its work during setup and finishes at once, without
        // any input.
        assertTrue(logout.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("signOutSuccess", shadowOf(logout).getResultIntent().getStringExtra("status"));
        shadowOf(a).receiveResult(signOut, Activity.RESULT_OK, shadowOf(logout).getResultIntent());
        assertEquals(a.getString(R.string.login_signup), text(a, R.id.cardLoginText));

        // an OK answer without a status leaves the row as it is
        a.findViewById(R.id.cardLogin).performClick();
        // A third click starts the launcher again; its intent answers with RESULT_OK and no status
        // extra.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(a.getString(R.string.login_signup), text(a, R.id.cardLoginText));
    }

    /** Settings and favourites keep the fragment they restored when recreated (a rotation). */
    @Test
    public void recreatedScreensKeepTheirOneRestoredFragment() {
        // Containers pair with screens by index: settings first, then favourites.
        int[] containers = {R.id.fragment_container_settings, R.id.fragment_container_favs};
        List<Class<? extends AppCompatActivity>> screens = List.of(SettingsActivity.class, FavoriteActivity.class);
        for (int i = 0; i < containers.length; i++) {
            ActivityController<? extends AppCompatActivity> screen = Robolectric.buildActivity(screens.get(i)).setup();
            Bundle marker = new Bundle();
            marker.putBoolean("restored", true);
            // Arguments set on the live fragment are kept in the fragment manager's saved state,
            // so the marker tells a restored fragment apart from a newly added one.
            screen.get().getSupportFragmentManager().findFragmentById(containers[i]).setArguments(marker);
            screen.recreate();
            int container = containers[i];
            List<Fragment> shown = screen.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getId() == container).collect(Collectors.toList());
            // Exactly one fragment in the container shows that creation after restore does not add
            // a second fragment on top of the restored one.
            assertEquals(1, shown.size());
            assertTrue(shown.get(0).requireArguments().getBoolean("restored"));
        }
    }
}
