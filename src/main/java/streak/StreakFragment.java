/*
 * A fragment that inflates the streak layout and shows the integer stored under VideoStreakCount
 * in the package-named preferences file.
 */
package streak;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sing.songs.learn.singing.R;

/**
 * Shows the video streak: the count of days in a row stored in VideoStreakCount.
 */
public class StreakFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_streak, container, false);
        try {
            // Reads the preferences file named after the package; when the key was never stored,
            // the count shows 0.
            int streakCount = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE).getInt("VideoStreakCount", 0);
            ((TextView) rootView.findViewById(R.id.streakCount)).setText(String.valueOf(streakCount));
        } catch (Exception e) {
            // Any failure is logged, and the count view keeps the text from its layout.
            e.printStackTrace();
        }
        return rootView;
    }
}
