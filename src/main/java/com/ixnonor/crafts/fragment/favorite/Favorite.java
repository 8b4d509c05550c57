/*
 * Shows the user's saved favorites in a RecyclerView, or an empty-state layout when there are
 * none. onViewCreated gets an ApiClient, reads the favorites from its database and switches which
 * of the two views is visible. showFavorites then picks a list or grid layout and builds an
 * AppListAdapter. setAdapterOrShowDialog attaches that adapter only when a network is connected.
 * Otherwise it shows a non-cancelable dialog whose retry checks the network again and whose cancel
 * finishes the host activity.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AppListAdapter;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.FavoriteItem;

import java.util.ArrayList;

import helper.ApiClient;

import sing.songs.learn.singing.R;

public class Favorite extends Fragment {
    private View rootView;
    private RecyclerView favoriteRecyclerView;
    ApiClient repository;
    private ConstraintLayout noDataLayout;

    /**
     * Retry either attaches the adapter or builds and shows a brand-new dialog, so the prompt
     * repeats until the network returns or the user cancels. Cancel casts the context to Activity
     * and finishes it. If building the dialog throws, null is returned, and the caller's show()
     * then fails inside the caller's try block.
     */
    private AlertDialog buildNoConnectionDialog(Context context, RecyclerView recyclerView, AppListAdapter mAdapter) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(mAdapter);
                                } else {
                                    buildNoConnectionDialog(context, recyclerView, mAdapter).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the parent, as a fragment's view must be,
        // and kept in rootView.
        rootView=layoutInflater.inflate(R.layout.fragment_favorite, viewGroup,false);
        return rootView; }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     * If the lookup itself throws, the initial true is kept, so a failed check never blocks the
     * adapter.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Used by showFavorites; the dialog's retry button repeats this same check-then-attach step.
     */
    public void setAdapterOrShowDialog(Context context, RecyclerView recyclerView, AppListAdapter mAdapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(mAdapter);
            } else {
                buildNoConnectionDialog(context, recyclerView, mAdapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        favoriteRecyclerView = view.findViewById(R.id.favoriteRecyclerView);
        try {
           // A host that is not MainActivity throws ClassCastException, and a MainActivity whose
           // appHelper is null gives null. Both cases fall back to a new ApiClient built with null
           // extras.
           repository = ((MainActivity)getActivity()).appHelper;
           if(repository == null) repository = new ApiClient(getActivity(),null,null);
        }catch (Exception e) {
            repository = new ApiClient(getActivity(),null,null);
        }
        try {
            // Any exception here, such as a null database, is only logged, and both views keep
            // whatever visibility the layout gave them.
            ArrayList<FavoriteItem> favList1 = repository.database.getFavorites();
            if(favList1 != null) favList1.size();
            // A null list and an empty list are handled the same way and both show noDataLayout.
            if(favList1 != null && favList1.size() > 0) {
                favoriteRecyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                showFavorites(favList1);
            } else {
                favoriteRecyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d("thearticleadapter", "from error "+e.getMessage());
            e.printStackTrace();
        }
    }


    public void showFavorites(ArrayList<FavoriteItem> favList) {
        // Up to 20 off-screen item views are kept ready so that scrolling back does not rebind
        // them.
        favoriteRecyclerView.setItemViewCacheSize(20);
        favoriteRecyclerView.setDrawingCacheEnabled(true);
        favoriteRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Zero or one favorite uses a single-column list. Two or more use a two-column grid, so
        // three favorites lay out as rows of 2 and 1.
        if (favList.size() <= 1) {
            favoriteRecyclerView.setLayoutManager(llm);
        } else {
            favoriteRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        AppListAdapter mAdapter = new AppListAdapter(getContext(), favList);
        // When offline the recycler stays visible but has no adapter until a retry succeeds.
        setAdapterOrShowDialog(getContext(), favoriteRecyclerView, mAdapter);
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
