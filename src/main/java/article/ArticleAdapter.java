/*
 * Binds ArticleItem rows into a RecyclerView. onCreateViewHolder inflates article_list_item, and
 * ViewHolder caches its five views. onBindViewHolder sets the texts, the lock mark and the sized
 * image, then attaches a tap handler. The handler casts the activity to MainActivity to open the
 * article by id, so the adapter expects to be hosted by MainActivity; with any other activity the
 * tap only prints the exception.
 */
package article;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import sing.songs.learn.singing.R;

/**
 * The article list: author, title, image (as wide as the list, half as high), description and a
 * lock mark on articles not unlocked. A row opens its article through MainActivity.openArticle.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    private final Activity activity;
    private final Activity context;
    private final ArrayList<ArticleItem> items;
    /**
     * Width of the list in pixels; images get half of it as their height, so 1000 gives 500. Zero
     * or less keeps the layout's own height.
     */
    private final int width;

    public ArticleAdapter(Activity activity, Activity context, ArrayList<ArticleItem> items, int width) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.width = width;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.article_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArticleItem item = items.get(position);
        holder.author.setText(item.getAuthor());
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // The lock shows when isPurchased is false. It is set on every bind because a recycled row
        // keeps the previous row's visibility.
        holder.lockMark.setVisibility(item.isPurchased() ? View.GONE : View.VISIBLE);
        try {
            if (width > 0) {
                holder.image.getLayoutParams().height = width / 2;
            }
            Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.article_image_placeholder).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int id is turned into a String for openArticle.
                try {
                    ((MainActivity) activity).openArticle(String.valueOf(item.getId()), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView title;
        final ImageView image;
        final TextView description;
        final ImageView lockMark;

        ViewHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.articleAuthor);
            title = itemView.findViewById(R.id.articleTitle);
            image = itemView.findViewById(R.id.articleImage);
            description = itemView.findViewById(R.id.articleDescription);
            lockMark = itemView.findViewById(R.id.articleLockMark);
        }
    }
}
