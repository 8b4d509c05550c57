/*
 * Reads a JSON list of language codes from the package prefs, turns each one into its name written
 * in that language, and shows the names in a ListView. codes and names are filled in step, so a
 * clicked position indexes both. The pick is saved under languageset, and MainActivity then
 * restarts in a new task.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import sing.songs.learn.singing.R;

/**
 * Lists the languages MainActivity stored in appLanguages ({"languages":["en","fr",...]}). A pick
 * stores its code in languageset and restarts MainActivity in that language.
 */
public class LanguageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        try {
            // A missing key yields {}, which has no languages array, so getJSONArray throws, the
            // catch prints it and the list stays empty. A bad entry stops the loop but keeps the
            // entries read before it.
            JSONArray languages = new JSONObject(prefs.getString("appLanguages", "{}")).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                Locale locale = new Locale(languages.getString(i));
                codes.add(languages.getString(i));
                // The name is shown in its own locale, so fr appears as français.
                names.add(locale.getDisplayLanguage(locale));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView languageList = findViewById(R.id.languageList);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        languageList.setOnItemClickListener((parent, view, position, id) -> {
            prefs.edit().putString("languageset", codes.get(position)).apply();
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so MainActivity starts
            // afresh instead of resuming an older instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
