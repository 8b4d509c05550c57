/*
 * Builds one scrolling page from a pair of parallel lists. sectionNames picks each row's type, and
 * for category rows sectionIndices picks the CategoryItem to show. getItemViewType maps the name
 * to a type, onCreateViewHolder inflates the matching row layout, and onBindViewHolder hands off
 * to one bind method per type. The articles row is filled later: addArticles swaps in the article
 * list together with new section lists and redraws everything, and until then that row hides
 * itself. Taps start SecondMainActivity with the extras for either a category's video list or an
 * article.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import article.ArticleItem;
import categories.CategoryItem;
import helper.ApiClient;
import sing.songs.learn.singing.R;

/**
 * Another app's page: the sections named in sectionNames, each pointing with sectionIndices into
 * its list. "topImage" shows the app (image, name and description the activity stored in prefs
 * otherCatTopImage/Name/Desc), "catName" one category (a tap opens its videos), "articles" the
 * articles found for the app (a tap opens the article).
 */
public class OtherCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types returned by getItemViewType. onCreateViewHolder picks a holder class from them,
     * and onBindViewHolder tests that class, so all three methods must agree.
     */
    private static final int TYPE_TOP_IMAGE = 0;
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_ARTICLES = 2;

    private final Context context;
    private final Activity activity;
    private final ArrayList<CategoryItem> categoryItems;
    /**
     * Not final because addArticles replaces both section lists. The two lists must stay the same
     * length, since one position indexes both; sectionIndices is read only at catName positions.
     */
    private ArrayList<String> sectionNames;
    private ArrayList<Integer> sectionIndices;
    /**
     * Null until addArticles runs; bindArticles hides its row while it is null.
     */
    private ArrayList<ArticleItem> articleItems;
    /**
     * Row sizes are derived from this. For example, 1080 gives a top image 540 px high and
     * category images 270 px square on a phone, 135 px otherwise.
     */
    private final int screenWidth;
    private final boolean isPhone;

    public OtherCategoriesAdapter(Context context, Activity activity, ArrayList<CategoryItem> categoryItems, ApiClient apiClient, ArrayList<String> sectionNames, ArrayList<Integer> sectionIndices, int screenWidth, boolean isPhone) {
        this.context = context;
        this.activity = activity;
        this.categoryItems = categoryItems;
        this.sectionNames = sectionNames;
        this.sectionIndices = sectionIndices;
        this.screenWidth = screenWidth;
        this.isPhone = isPhone;
    }

    /**
     * Replaces rather than appends. The new section lists must describe the whole page, articles
     * row included, and notifyDataSetChanged rebinds every row because positions may have shifted.
     */
    public void addArticles(ArrayList<ArticleItem> articleItems, ArrayList<String> sectionNames, ArrayList<Integer> sectionIndices) {
        this.articleItems = articleItems;
        this.sectionNames = sectionNames;
        this.sectionIndices = sectionIndices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any name other than topImage or catName, including an unexpected one, becomes an
        // articles row.
        String section = sectionNames.get(position);
        if (section.equals("topImage")) {
            return TYPE_TOP_IMAGE;
        } else if (section.equals("catName")) {
            return TYPE_CATEGORY;
        }
        return TYPE_ARTICLES;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TOP_IMAGE) {
            return new TopImageHolder(inflater.inflate(R.layout.other_categories_top_row, parent, false));
        } else if (viewType == TYPE_CATEGORY) {
            return new CategoryHolder(inflater.inflate(R.layout.other_categories_category_row, parent, false));
        }
        return new ArticlesHolder(inflater.inflate(R.layout.other_categories_articles_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type, so
        // each holder always meets the bind method for its own layout.
        if (holder instanceof TopImageHolder) {
            bindTopImage((TopImageHolder) holder);
        } else if (holder instanceof CategoryHolder) {
            // Two lookups. With names [topImage, catName, catName] and indices [0, 0, 1], position
            // 1 shows category 0 and position 2 shows category 1; the index at the topImage
            // position is never read. An index outside categoryItems throws during binding.
            bindCategory((CategoryHolder) holder, categoryItems.get(sectionIndices.get(position)));
        } else {
            bindArticles((ArticlesHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        return sectionNames.size();
    }

    private void bindTopImage(TopImageHolder holder) {
        // Read on every bind from the package-named prefs file, so the row shows whatever the
        // activity stored last; a missing key falls back to the given default.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Sets the height on the existing layout params before loading, so the image box is half
        // the screen width whatever the picture's own size.
        holder.topImage.getLayoutParams().height = screenWidth / 2;
        Glide.with(context).load(prefs.getString("otherCatTopImage", "")).placeholder(R.drawable.placeholder_grouping_image).into(holder.topImage);
        holder.topName.setText(prefs.getString("otherCatTopName", ""));
        holder.topDesc.setText(prefs.getString("otherCatTopDesc", ""));
    }

    private void bindCategory(CategoryHolder holder, CategoryItem item) {
        // The thumbnail is square: a quarter of the screen width on a phone, an eighth otherwise.
        holder.categoryImage.getLayoutParams().width = screenWidth / (isPhone ? 4 : 8);
        holder.categoryImage.getLayoutParams().height = screenWidth / (isPhone ? 4 : 8);
        Glide.with(context).load(item.getImgUrl()).placeholder(R.drawable.placeholder_grouping_image).into(holder.categoryImage);
        holder.categoryName.setText(item.getCategory());
        // The listener captures this row's item, so a recycled holder opens the category it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // the video list of the category, as MainActivity.openVideoList opens it
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    intent.putExtra("videofragment", true);
                    // The category name is sent as both the code and the name extra.
                    intent.putExtra("code", item.getCategory());
                    intent.putExtra("name", item.getCategory());
                    intent.putExtra("sliding", "true");
                    intent.putExtra("tag", false);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindArticles(ArticlesHolder holder) {
        // Removes the rows from an earlier bind first; otherwise a recycled holder would stack a
        // second copy of the article list.
        holder.articlesList.removeAllViews();
        if (articleItems == null) {
            // GONE collapses the row while there are no articles; the first bind after addArticles
            // makes it visible again.
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every article becomes a child of one LinearLayout and is inflated again on each bind, so
        // this row's cost grows with the article count. An empty list leaves a visible row with no
        // children.
        for (ArticleItem article : articleItems) {
            View row = inflater.inflate(R.layout.other_categories_article_item, holder.articlesList, false);
            ImageView articleImage = row.findViewById(R.id.articleImage);
            TextView articleTitle = row.findViewById(R.id.articleTitle);
            TextView articleDescription = row.findViewById(R.id.articleDescription);
            Glide.with(context).load(article.getImageUrl()).placeholder(R.drawable.placeholder_grouping_image).into(articleImage);
            articleTitle.setText(article.getTitle());
            articleDescription.setText(article.getDescription());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // the article page, as MainActivity.openArticle opens it
                        Intent intent = new Intent(activity, SecondMainActivity.class);
                        intent.putExtra("articlefragment", true);
                        // The int id is sent as a String extra.
                        intent.putExtra("id", String.valueOf(article.getId()));
                        intent.putExtra("push", false);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.articlesList.addView(row);
        }
    }

    /**
     * Each holder looks up its views once when created, so binding only sets content.
     */
    static class TopImageHolder extends RecyclerView.ViewHolder {
        final ImageView topImage;
        final TextView topName;
        final TextView topDesc;

        TopImageHolder(View view) {
            super(view);
            topImage = view.findViewById(R.id.otherCatTopImage);
            topName = view.findViewById(R.id.otherCatTopName);
            topDesc = view.findViewById(R.id.otherCatTopDesc);
        }
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView categoryImage;
        final TextView categoryName;

        CategoryHolder(View view) {
            super(view);
            categoryImage = view.findViewById(R.id.categoryImage);
            categoryName = view.findViewById(R.id.categoryName);
        }
    }

    static class ArticlesHolder extends RecyclerView.ViewHolder {
        /**
         * Container that bindArticles empties and refills with one inflated row per article.
         */
        final LinearLayout articlesList;

        ArticlesHolder(View view) {
            super(view);
            articlesList = view.findViewById(R.id.articlesList);
        }
    }
}
