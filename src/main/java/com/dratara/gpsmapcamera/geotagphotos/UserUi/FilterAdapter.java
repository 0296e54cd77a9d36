/*
 * Binds a list of filter types to RecyclerView rows. Each row shows a PNG read from
 * thumbs/<name>.png in the app's files directory, together with the filter's name. A tap on a row
 * passes that row's FilterType to the listener set with setOnFilterChangeListener. The item count
 * follows the size of the given list.
 */
package com.dratara.gpsmapcamera.geotagphotos.UserUi;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratara.gpsmapcamera.geotagphotos.Filteraas.helper.FilterType;
import com.dratara.gpsmapcamera.geotagphotos.R;

import java.io.File;
import java.util.List;

/** The filter list: each filter's thumbnail, unzipped into the files dir, and its name. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
    private final Context context;
    /**
     * Held as given, not copied, so changes to the caller's list show only after the adapter is
     * notified.
     */
    private final List<FilterType> filters;
    private OnFilterChangeListener onFilterChangeListener;

    public interface OnFilterChangeListener {
        void onFilterChanged(FilterType filterType);
    }

    public FilterAdapter(Context context, List<FilterType> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        onFilterChangeListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FilterType type = filters.get(position);
        // The thumbnails must already be on disk. If the file is missing or can't be decoded,
        // decodeFile returns null and the row shows no image. Decoding runs on the main thread on
        // every bind.
        File thumb = new File(context.getFilesDir(), "thumbs/" + type.getName() + ".png");
        holder.thumb.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
        holder.name.setText(type.getName());
        // The listener is looked up at click time, so one set after binding still gets taps; with
        // none set, taps do nothing. type is captured per bind, so a recycled row reports its
        // current filter.
        holder.itemView.setOnClickListener(v -> {
            if (onFilterChangeListener != null) {
                onFilterChangeListener.onFilterChanged(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Finds the thumbnail and name views once per inflated row, so binds don't search the layout
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.filter_thumb);
            name = view.findViewById(R.id.filter_name);
        }
    }
}
