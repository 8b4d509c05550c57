/*
 * A dialog that shows a title, a formatted streak count, an image read from the app's assets and
 * an OK button that closes it.
 */
package de;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import sing.songs.learn.singing.R;

/** The streak milestone dialog: its title, the streak count and its image from assets (1.png ...). */
public class StreakDialog extends Dialog {
    /**
     * Kept from the constructor until onCreate builds the views.
     */
    private final String title;
    private final int count;
    /**
     * An asset path, opened with AssetManager.open.
     */
    private final String imageName;

    public StreakDialog(Context context, Activity activity, String title, int count, String imageName) {
        super(context);
        // The owning activity is recorded apart from the context the dialog was built with.
        setOwnerActivity(activity);
        this.title = title;
        this.count = count;
        this.imageName = imageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_streak);
        ((TextView) findViewById(R.id.streakTitle)).setText(title);
        ((TextView) findViewById(R.id.streakCount)).setText(getContext().getString(R.string.streak_dialog_count, count));
        // Try-with-resources closes the asset stream; a missing or unreadable file is only logged,
        // and the image view stays empty.
        try (InputStream image = getContext().getAssets().open(imageName)) {
            ((ImageView) findViewById(R.id.streakImage)).setImageBitmap(BitmapFactory.decodeStream(image));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.streakOk).setOnClickListener(v -> dismiss());
    }
}
