/*
 * Fragment that inflates a TextView and sets its text to the label of the navigation controller's
 * current destination.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import sing.songs.learn.singing.R;

/** A navigation destination that shows only the destination's label. */
public class DestinationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_destination, container, false);
        // Needs this fragment to sit inside a NavHostFragment that has a current destination; a
        // null label gives an empty TextView.
        view.setText(NavHostFragment.findNavController(this).getCurrentDestination().getLabel());
        return view;
    }
}
