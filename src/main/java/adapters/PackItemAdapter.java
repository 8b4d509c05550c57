/*
 * Shows a list of strings in a RecyclerView, one row_pack_item row per string, numbered from one.
 * The holder finds its two text views once, and binding writes the number derived from the
 * position plus the string at that position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sing.songs.learn.singing.R;

/**
 * Lists a pack's items, one row each with its number and name.
 */
public class PackItemAdapter extends RecyclerView.Adapter<PackItemAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> items;

    public PackItemAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_pack_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The number comes from the position, so position 0 shows 1. After an insert or removal,
        // rows that are not rebound keep their old numbers.
        holder.number.setText(String.valueOf(position + 1));
        holder.name.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before the data does, and
        // onBindViewHolder is then never called.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.packItemNumber);
            name = itemView.findViewById(R.id.packItemName);
        }
    }
}
