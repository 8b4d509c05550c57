/*
 * A RecyclerView adapter for a list of groups, each row holding a nested horizontal list of that
 * group's apps. setGroups swaps in the data and redraws everything. onBindViewHolder maps each row
 * position through groupIndexes into groups, then gives the row a fresh AppsAdapter. The inner
 * adapter sizes every tile to a third of the device width, colours it from the app's colour
 * string, and on a tap starts OtherCategoriesActivity with the app's details.
 */
package groups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;

import java.util.ArrayList;

import helper.ApiClient;
import sing.songs.learn.singing.R;

/**
 * The grouping screen's list: one row per group (image, name, description) with its apps in a
 * horizontal list. Tapping an app opens its categories in OtherCategoriesActivity.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {
    private final Activity activity;
    private final Context context;
    private ArrayList<String> groupNames;
    private ArrayList<Integer> groupIndexes;
    /**
     * Starts empty, so the list shows no rows until setGroups supplies data.
     */
    private ArrayList<GroupItem> groups = new ArrayList<>();
    /**
     * With a 1080 px wide device, each tile is 360 px, so three tiles fill the screen width.
     */
    private final int appTileWidth;

    public GroupingAdapter(Activity activity, Context context, ApiClient repository, ArrayList<String> groupNames, ArrayList<Integer> groupIndexes, int deviceWidth, int deviceHeight) {
        this.activity = activity;
        this.context = context;
        this.groupNames = groupNames;
        this.groupIndexes = groupIndexes;
        this.appTileWidth = deviceWidth / 3;
    }

    /**
     * All three lists are replaced together because binding reads groupIndexes into groups;
     * notifyDataSetChanged then rebinds every row.
     */
    public void setGroups(ArrayList<GroupItem> groups, ArrayList<String> groupNames, ArrayList<Integer> groupIndexes) {
        this.groups = groups;
        this.groupNames = groupNames;
        this.groupIndexes = groupIndexes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grouping_group_row, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Indirection: with groupIndexes [2, 0, 1], row 0 shows groups[2]. groupIndexes needs at
        // least getItemCount entries, and each one must be a valid index into groups.
        GroupItem group = groups.get(groupIndexes.get(position));
        holder.groupName.setText(group.getName());
        holder.groupDescription.setText(group.getDescription());
        Glide.with(context).load(group.getImageUrl()).placeholder(R.drawable.placeholder_grouping_image).into(holder.groupImage);
        // Each bind builds a new inner adapter, so a recycled row never shows the apps of the
        // group it showed before.
        holder.appsRecycler.setAdapter(new AppsAdapter(group));
    }

    @Override
    public int getItemCount() {
        // The smaller of the two sizes: five names and three groups give three rows.
        return Math.min(groupNames.size(), groups.size());
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final ImageView groupImage;
        final TextView groupName;
        final TextView groupDescription;
        final RecyclerView appsRecycler;

        GroupHolder(View view) {
            super(view);
            groupImage = view.findViewById(R.id.groupImage);
            groupName = view.findViewById(R.id.groupName);
            groupDescription = view.findViewById(R.id.groupDescription);
            appsRecycler = view.findViewById(R.id.groupAppsRecycler);
            // Set once per holder. Holders are reused, so binding only has to swap the adapter.
            appsRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /** The apps of one group: a tile with the app's image on the app's colour, and its name. */
    class AppsAdapter extends RecyclerView.Adapter<AppHolder> {
        private final GroupItem group;

        AppsAdapter(GroupItem group) {
            this.group = group;
        }

        @NonNull
        @Override
        public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.grouping_app_item, parent, false);
            // The layout params come from inflating against the parent; the width is fixed before
            // the holder is returned.
            view.getLayoutParams().width = appTileWidth;
            return new AppHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppHolder holder, int position) {
            AppItem app = group.getApps().get(position);
            holder.appName.setText(app.getName());
            Glide.with(context).load(app.getFrontImageUrl()).placeholder(R.drawable.placeholder_grouping_image).into(holder.appImage);
            try {
                // Color.parseColor throws on a null or unparseable string, and the tile then falls
                // back to transparent.
                holder.appImage.setBackgroundColor(Color.parseColor(app.getColor()));
            } catch (Exception e) {
                holder.appImage.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(activity, OtherCategoriesActivity.class);
                        intent.putExtra("name", app.getName());
                        intent.putExtra("image", app.getFrontImageUrl());
                        // The description sent is the group's, since apps carry none.
                        intent.putExtra("desc", group.getDescription());
                        intent.putExtra("package_name", app.getPackageName());
                        // A failure to start the activity is logged and the tap does nothing.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A group whose apps list is null gets zero tiles, so onBindViewHolder is never called
            // for it.
            return group.getApps() == null ? 0 : group.getApps().size();
        }
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView appImage;
        final TextView appName;

        AppHolder(View view) {
            super(view);
            appImage = view.findViewById(R.id.appImage);
            appName = view.findViewById(R.id.appName);
        }
    }
}
