/*
 * Tests what MainActivity's start schedules: two notification channels and three WorkManager
 * works. Each work's state is read back by tag or unique name, and only() asserts that there is
 * exactly one entry. WorkManager's TestDriver marks delays as met, so the works run and post
 * notifications 201, 202 and 203. Their content intents are then fed back into MainActivity.
 * PremiumTest's helpers build the activity. Before each test, freshProcess resets two static flags
 * and installs a test WorkManager, so state from an earlier test does not carry over.
 */
package com.ixnonor.crafts;

import static com.ixnonor.crafts.TestSupport.app;
import static com.ixnonor.crafts.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.streak.StreakActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.work_manager.WmStreakNotify;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import helper.ApiClient;
import sing.songs.learn.singing.R;

/** Notification channels, the three works under work-testing's driver, the streak dialog and screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private WorkManager workManager;

    @Before
    public void freshProcess() {
        // Static fields outlive one test in the same process, so they are set back to the values a
        // fresh start would see.
        ApiClient.premiumUnlocked = false;
        MainActivity.introPending = true;
        WorkManagerTestInitHelper.initializeTestWorkManager(app());
        workManager = WorkManager.getInstance(app());
    }

    private WorkInfo only(List<WorkInfo> infos) {
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private WorkInfo byTag(String tag) throws Exception {
        return only(workManager.getWorkInfosByTag(tag).get());
    }

    /**
     * Reads the posted notification with this id from the shadow NotificationManager.
     */
    private static Notification posted(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void startCreatesTheChannelsAndEnqueuesTheThreeWorks() throws Exception {
        OneTimeWorkRequest stale = new OneTimeWorkRequest.Builder(WmStreakNotify.class)
                .setInitialDelay(1, TimeUnit.DAYS).addTag("NotBuyLastPageIntro").build();
        // getResult().get() blocks until the enqueue is stored, so the work exists before the
        // activity starts.
        workManager.enqueue(stale).getResult().get();
        PremiumTest.start(PremiumTest.mainIntent());

        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("BeautyTips"));
        assertNotNull(notifications.getNotificationChannel("Others"));

        WorkInfo newPremium = byTag("newPremiumNotify");
        assertEquals(WorkInfo.State.ENQUEUED, newPremium.getState());
        // The next 10:00: today if it is still ahead, otherwise tomorrow. At 15:30, for example,
        // today's 10:00 is past, so the target is tomorrow's, about 18.5 hours away.
        Calendar tenOClock = Calendar.getInstance();
        tenOClock.set(Calendar.HOUR_OF_DAY, 10);
        tenOClock.set(Calendar.MINUTE, 0);
        tenOClock.set(Calendar.SECOND, 0);
        if (tenOClock.getTimeInMillis() <= System.currentTimeMillis()) {
            tenOClock.add(Calendar.DATE, 1);
        }
        long untilTen = tenOClock.getTimeInMillis() - System.currentTimeMillis();
        // Two minutes of slack covers the time between the activity computing its delay and this
        // computation.
        assertTrue(Math.abs(untilTen - newPremium.getInitialDelayMillis()) < TimeUnit.MINUTES.toMillis(2));

        WorkInfo evening = byTag("premiumNotifyEvening");
        // The evening work repeats every 3 days and first runs after 2.
        assertEquals(TimeUnit.DAYS.toMillis(3), evening.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(TimeUnit.DAYS.toMillis(2), evening.getInitialDelayMillis());

        // The streak work is unique work carrying the StreakNotify tag, first due after 24 hours.
        WorkInfo streak = only(workManager.getWorkInfosForUniqueWork("uniqueStreakNotify").get());
        assertTrue(streak.getTags().contains("StreakNotify"));
        assertEquals(TimeUnit.HOURS.toMillis(24), streak.getInitialDelayMillis());

        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(stale.getId()).get().getState());

        // the next start enqueues none of them again (prefs newPremiumNotify, premiumNotifyEvening, streakNotifySeed)
        PremiumTest.start(PremiumTest.mainIntent());
        // The same ids after the second start show that nothing was replaced or enqueued again.
        assertEquals(newPremium.getId(), byTag("newPremiumNotify").getId());
        assertEquals(evening.getId(), byTag("premiumNotifyEvening").getId());
        assertEquals(streak.getId(), only(workManager.getWorkInfosForUniqueWork("uniqueStreakNotify").get()).getId());
    }

    @Test
    public void eachWorkPostsItsNotificationWhichOpensMainActivity() throws Exception {
        PremiumTest.start(PremiumTest.mainIntent());
        // The driver runs a work once its delays are met; the periodic evening work needs both its
        // initial delay and its period delay marked.
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app());
        driver.setInitialDelayMet(byTag("newPremiumNotify").getId());
        driver.setInitialDelayMet(byTag("premiumNotifyEvening").getId());
        driver.setPeriodDelayMet(byTag("premiumNotifyEvening").getId());
        driver.setInitialDelayMet(byTag("StreakNotify").getId());
        TestSupport.idleFor(100);

        // Notifications 201 and 202 both come from premium works, post on "Others", and open
        // MainActivity with fromCardView "fromCardNotifyPremium".
        for (int id : new int[]{201, 202}) {
            Notification premium = posted(id);
            assertEquals("Others", premium.getChannelId());
            // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
            Intent open = shadowOf(premium.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("fromCardNotifyPremium", open.getStringExtra("fromCardView"));
        }
        Notification streak = posted(203);
        assertEquals("BeautyTips", streak.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(streak.contentIntent).getSavedIntent().getComponent().getClassName());

        // an unpaid user tapping the premium notification gets the premium onboarding
        MainActivity main = PremiumTest.start(shadowOf(posted(201).contentIntent).getSavedIntent());
        assertNotNull(PremiumTest.startedOne(main, OnBoardingMainActivity.class));
        // Opening from the notification also records a non-empty PremiumBuyFrom.
        assertFalse(prefs().getString("PremiumBuyFrom", "").isEmpty());
    }

    @Test
    public void streakMilestoneShowsItsDialogOnResume() {
        // A count of 7 with the increased flag set; the test treats 7 as a milestone and 4 as
        // none.
        prefs().edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 7).apply();
        ActivityController<MainActivity> controller = PremiumTest.controller(PremiumTest.mainIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Lucky Streak Symphony", ((TextView) dialog.findViewById(R.id.streakTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.streakCount)).getText().toString().contains("7"));
        assertNotNull(((ImageView) dialog.findViewById(R.id.streakImage)).getDrawable()); // assets 5.png
        // Showing the dialog consumes the flag.
        assertFalse(prefs().getBoolean("streakIncreased", true));

        // a count that is no milestone shows nothing, and the flag is still reset
        dialog.dismiss();
        prefs().edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 4).apply();
        // Pausing and resuming runs the resume check again with the new count.
        controller.pause().resume();
        // The latest dialog is still the dismissed one, so "not showing" means no new dialog was
        // built.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs().getBoolean("streakIncreased", true));
    }

    @Test
    public void streakScreenShowsTheCurrentStreak() {
        // StreakActivity shows the stored count as plain text.
        prefs().edit().putInt("VideoStreakCount", 12).apply();
        StreakActivity screen = Robolectric.buildActivity(StreakActivity.class).setup().get();
        assertEquals("12", ((TextView) screen.findViewById(R.id.streakCount)).getText().toString());
    }
}
