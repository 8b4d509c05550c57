/*
 * Shows groups of apps in a vertical list, using JSON fetched from a remote endpoint and cached in
 * SharedPreferences under "groupingDatas". onViewCreated resolves an ApiClient, opens the prefs,
 * measures the display and creates the groupNames and groupIndexes lists. It then creates a
 * GroupingAdapter that holds those same lists. If a cache exists it is rendered first, and
 * fetchGroupings always runs afterwards. The fetch result is parsed only when no cache existed,
 * but it always overwrites the cache, so with a cache present fresh data shows on the next
 * creation. parseGroupings needs the adapter and both lists set up first.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import helper.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import groups.AppItem;
import groups.GroupItem;
import groups.GroupingAdapter;

import sing.songs.learn.singing.R;

public class GroupingFragment  extends Fragment {
    SharedPreferences prefs = null;
    RecyclerView groupingRecycler;
    ApiClient repository;
    ArrayList<String> groupNames;
    ArrayList<Integer> groupIndexes;
    GroupingAdapter groupingAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_grouping, viewGroup,false);
        return rootView;
    }

    /**
     * Expects {"home":{"groups":[...]}}, where each group has id, name, shortDescription, imageUrl
     * and an apps array. Each app has id, name, packageName, frontImageUrl, backImageUrl and
     * color. Missing string fields become "", and a missing home or groups key leaves the adapter
     * untouched. Any exception is swallowed, and because setGroups runs only at the end, a failure
     * partway delivers no groups.
     */
    public void parseGroupings(String result) {
        try {
            if(!result.equals("")) {
                JSONObject jsonResp = new JSONObject(result);
                if (jsonResp.has("home")) {
                    JSONObject homeObj = jsonResp.getJSONObject("home");
                    if (homeObj.has("groups")) {
                        JSONArray groupsArray = homeObj.getJSONArray("groups");
                        ArrayList<GroupItem> mGroups = new ArrayList<>();
                        ArrayList<AppItem> mApps = null;
                        for (int i = 0; i < groupsArray.length(); i++) {
                            // Each group adds a "groupings" tag and its own index to the lists the
                            // adapter already holds. For example, 3 groups add three tags and the
                            // indexes 0, 1 and 2.
                            groupNames.add("groupings");
                            groupIndexes.add(i);
                            String id = groupsArray.getJSONObject(i).has("id") ? groupsArray.getJSONObject(i).getString("id") : "";
                            String name = groupsArray.getJSONObject(i).has("name") ? groupsArray.getJSONObject(i).getString("name") : "";
                            String description = groupsArray.getJSONObject(i).has("shortDescription") ? groupsArray.getJSONObject(i).getString("shortDescription") : "";
                            String imageUrl = groupsArray.getJSONObject(i).has("imageUrl") ? groupsArray.getJSONObject(i).getString("imageUrl") : "";

                            // each group its own list: a group without "apps" has none
                            mApps = new ArrayList<>();
                            if(groupsArray.getJSONObject(i).has("apps")) {
                                JSONArray appsArray = groupsArray.getJSONObject(i).getJSONArray("apps");
                                for (int j = 0; j < appsArray.length(); j++) {
                                    String appId = appsArray.getJSONObject(j).has("id") ? appsArray.getJSONObject(j).getString("id") : "";
                                    String appName = appsArray.getJSONObject(j).has("name") ? appsArray.getJSONObject(j).getString("name") : "";
                                    String appPackageName = appsArray.getJSONObject(j).has("packageName") ? appsArray.getJSONObject(j).getString("packageName") : "";
                                    String appFrontImage = appsArray.getJSONObject(j).has("frontImageUrl") ? appsArray.getJSONObject(j).getString("frontImageUrl") : "";
                                    String appBackImage = appsArray.getJSONObject(j).has("backImageUrl") ? appsArray.getJSONObject(j).getString("backImageUrl") : "";
                                    String appColor = appsArray.getJSONObject(j).has("color") ? appsArray.getJSONObject(j).getString("color") : "";
                                    // Inserting at index j into a list that already has j elements
                                    // appends, so apps keep their source order.
                                    mApps.add(j, new AppItem(appId, appName, appPackageName, appFrontImage, appBackImage, appColor));
                                }
                            }
                            // Same append-by-index as for apps, so mGroups matches the order of
                            // the JSON array.
                            mGroups.add(i, new GroupItem(id, name, description, imageUrl, mApps));

                        }
                        // groupNames and groupIndexes are the same instances given to the
                        // adapter's constructor.
                        groupingAdapter.setGroups(mGroups, groupNames, groupIndexes);

                    }
                }
            }
        } catch (Exception e) {}

    }

    /**
     * The request URL is the endpoint plus whatever query string the repository builds for this
     * activity. Failures are ignored and leave the cache unchanged.
     */
    public void fetchGroupings() {
        try {
            String toSendUrl = "https://apps.example/apps-grouping-console/get-apps-api.php" + repository.getQueryString(getActivity());
            repository.getHttpClient().get(toSendUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // The String constructor decodes with the platform default charset, which
                        // is UTF-8 on Android.
                        String result = new String(bytes);
                        // An empty cache means nothing has been shown yet, so the response is
                        // parsed now. With a cache the screen already came from it, and skipping a
                        // second parse keeps the shared lists from gaining a second set of
                        // entries.
                        if(prefs.getString("groupingDatas", "").equals("")) {
                            parseGroupings(result);
                        }
                        // apply() writes asynchronously, so the cache may not be saved yet if the
                        // process dies right away.
                        prefs.edit().putString("groupingDatas", result).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) { }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        try {
            // Same fallback as elsewhere: a non-MainActivity host or a null appHelper yields a new
            // ApiClient with null extras.
            repository = ((MainActivity)getActivity()).appHelper;
            if(repository == null) repository = new ApiClient(getActivity(),null,null);
        }catch (Exception e) {
            repository = new ApiClient(getActivity(),null,null);
        }
        // The prefs file is named after the package, the same file OtherAppsActivity passes to its
        // web client.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Pixel sizes of the default display, passed on to the adapter.
        int deviceHeight = displaymetrics.heightPixels;
        int deviceWidth = displaymetrics.widthPixels;

        // These lists must exist before the adapter is built, because the adapter and
        // parseGroupings share the same instances.
        groupNames = new ArrayList<>();
        groupIndexes = new ArrayList<>();
        try {
            groupingRecycler = view.findViewById(R.id.groupingRecyclerView);
            groupingRecycler.setItemViewCacheSize(20);
            groupingRecycler.setDrawingCacheEnabled(true);
            groupingRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            groupingRecycler.setLayoutManager(llm);
            groupingAdapter = new GroupingAdapter(getActivity(),getActivity(), repository, groupNames, groupIndexes, deviceWidth, deviceHeight);
            groupingRecycler.setAdapter(groupingAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The cache is rendered first for an immediate display, then a network refresh follows
            // regardless.
            if(!prefs.getString("groupingDatas", "").equals("")) {
                parseGroupings(prefs.getString("groupingDatas", ""));
            }
            fetchGroupings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
