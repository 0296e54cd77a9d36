/*
 * Binds effect items to rows inflated from the effect_item layout, each row showing a plain colour
 * as its thumbnail and the item's name. The list passed in is kept by reference rather than
 * copied, so the adapter shows that list's current contents, and getItemCount reads its size at
 * each call.
 */
package com.dratara.gpsmapcamera.geotagphotos.Flyinng;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratara.gpsmapcamera.geotagphotos.Flyinng.hardcode.HardCodeData;
import com.dratara.gpsmapcamera.geotagphotos.R;

import java.util.List;

/** The effect list: each item's thumbnail and name. */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    private final Context context;
    private final List<HardCodeData.EffectItem> items;

    public EffectAdapter(Context context, List<HardCodeData.EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout params, but the view is not attached, since RecyclerView
        // attaches it itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        HardCodeData.EffectItem item = items.get(position);
        // The thumbnail is a ColorDrawable filled with the item's colour, not an image.
        holder.thumb.setImageDrawable(new ColorDrawable(item.thumbColor));
        holder.name.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the two child views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.effect_thumb);
            name = view.findViewById(R.id.effect_name);
        }
    }
}
