/*
 * Shows favourite videos in a RecyclerView. onCreateViewHolder inflates a favorite_list_item row,
 * and FavoriteHolder looks up its image and title views once. onBindViewHolder then fills those
 * views from the FavoriteItem at that position and attaches a tap handler that starts
 * SecondMainActivity with the player extras. The list passed to the constructor is kept by
 * reference, not copied, so whoever changes it must notify the adapter.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.FavoriteItem;

import java.util.ArrayList;

import sing.songs.learn.singing.R;

/** The favourite videos: image and title; a tap plays the video as MainActivity's /video/ link does. */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.FavoriteHolder> {
    private final Context context;
    /**
     * The live list that getItemCount and onBindViewHolder read. Adding or removing items
     * elsewhere needs a matching notify call before the next layout, or positions and count
     * disagree.
     */
    private final ArrayList<FavoriteItem> favorites;

    public AppListAdapter(Context context, ArrayList<FavoriteItem> favorites) {
        this.context = context;
        this.favorites = favorites;
    }

    @NonNull
    @Override
    public FavoriteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, parent, false);
        return new FavoriteHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteHolder holder, int position) {
        FavoriteItem item = favorites.get(position);
        holder.favoriteTitle.setText(item.getTitle());
        Glide.with(context).load(item.getImage()).placeholder(R.drawable.placeholder_favorite_image).into(holder.favoriteImage);
        // A new listener is made on every bind and captures this position's item, so a recycled
        // holder always opens the video it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, SecondMainActivity.class);
                    // playerfragment selects the screen in SecondMainActivity. code, title and
                    // channel come from FavoriteItem, which keeps its initial empty strings for
                    // fields that were never parsed.
                    intent.putExtra("playerfragment", true);
                    intent.putExtra("code", item.getCode());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("channel", item.getChannel());
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    static class FavoriteHolder extends RecyclerView.ViewHolder {
        final ImageView favoriteImage;
        final TextView favoriteTitle;

        FavoriteHolder(View view) {
            super(view);
            favoriteImage = view.findViewById(R.id.favoriteImage);
            favoriteTitle = view.findViewById(R.id.favoriteTitle);
        }
    }
}
