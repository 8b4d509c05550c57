/*
 * Robolectric test for changing the app language. It stores two available languages and turns
 * multiple languages on. It then follows the settings row to LanguageActivity, picks French,
 * checks the stored code and the restart intent, and builds MainActivity from that intent to
 * confirm its locale.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sing.songs.learn.singing.R;

/** Settings' language row: LanguageActivity lists the stored languages, a pick is stored and MainActivity restarts in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Captured when the test instance is created, so the default locale can be restored after the
     * test.
     */
    private final Locale initial = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(initial); // MainActivity makes the picked language the default one
    }

    @Test
    public void pickedLanguageIsStoredAndMainActivityRestartsInIt() {
        // WorkManager's test instance is set up before MainActivity is built.
        WorkManagerTestInitHelper.initializeTestWorkManager(TestSupport.app());
        // The stored language list holds two codes, and "multiplelanguages" must be true for this
        // flow.
        TestSupport.prefs().edit().putString("appLanguages", "{\"package\":\"sing.songs.learn.singing\",\"languages\":[\"en\",\"fr\"]}")
                .putBoolean("multiplelanguages", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navController.navigate(R.id.settingsFragment2);
        TestSupport.idleFor(200);
        main.findViewById(R.id.changelanguage).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), pick.getComponent().getClassName());

        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, pick).setup().get();
        ListView list = languages.findViewById(R.id.languageList);
        // Makes the ListView create its item views, so getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("English", ((TextView) list.getChildAt(0)).getText().toString());
        // Each language is named in its own language, so "fr" appears as "français".
        assertEquals("français", ((TextView) list.getChildAt(1)).getText().toString());
        // Position 1 is "fr". The pick stores the code under "languageset" and closes the picker.
        shadowOf(list).performItemClick(1);
        assertEquals("fr", TestSupport.prefs().getString("languageset", ""));
        assertTrue(languages.isFinishing());

        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, so the restart replaces the whole
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        MainActivity french = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The relaunched activity's resources use the stored language as their first locale.
        assertEquals("fr", french.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
