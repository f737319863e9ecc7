/*
 * Builds each row of a filter picker as a GPUImageView preview of the same photo, with the row's
 * label and a check mark on the row that matches selectedPosition. Each time a row is drawn, Glide
 * decodes the photo to a bitmap with both memory and disk caching turned off. Its callback puts
 * the bitmap into the row's GPUImageView with a filter built by FilterUtils.createFilter. A tap
 * records the row in the static selectedPosition, then either asks the FilterActivity context for
 * its default filter or passes a newly built filter to listener.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.FilterActivity;
import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.FilterUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Filter preview list. names sets the count, and filters is read at the same index, so it needs at
 * least as many entries as names. Row 0 loads the photo with the plain filter and never reads
 * filters.get(0).
 */
public class FilterAdapter extends BaseAdapter {

    /**
     * Read in the render callback. Whenever this is null, the row's filter is built and drawn.
     */
    private GPUImageFilter currentFilter;
    /**
     * Receives the filter built for any tapped row other than row 0.
     */
    FilterUtils.FilterCallback listener;
    Context context;
    List<FilterUtils.FilterConfig> filters;
    List<String> names;
    /**
     * Obtained once from the context's system service and reused for every newly inflated row.
     */
    LayoutInflater inflater;
    /**
     * Loaded afresh for every row on every getView, because both Glide caches are skipped.
     */
    String imageUrl;

    /**
     * Row views cached in the row's tag, so a recycled convertView skips the findViewById lookups.
     */
    class FilterItemHolder {
        GPUImageView preview;
        TextView nameLabel;
        ImageView selectedMark;
        LinearLayout container;
    }

    /**
     * Static, so every FilterAdapter instance shares it and it outlives any one adapter. A new
     * adapter starts with the check mark on whichever row was last tapped in any instance.
     */
    public static int selectedPosition = 0;

    public FilterAdapter(Context context, List<String> names, List<FilterUtils.FilterConfig> filters, String imageUrl, FilterUtils.FilterCallback listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.names = names;
        this.imageUrl = imageUrl;
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Only names sets the row count. filters is not checked against it here.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FilterItemHolder holder;
        // convertView is null only when the list has no view to recycle. Otherwise the holder
        // stored by setTag is fetched back.
        if (convertView == null) {
            holder = new FilterItemHolder();
            // Inflated with a null parent, so the layout params declared on the row layout's root
            // are not applied against the list.
            convertView = inflater.inflate(R.layout.list_item_filter, null);
            holder.preview = (GPUImageView) convertView.findViewById(R.id.ivimg);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.ivSelected);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.tvName);
            holder.container = convertView.findViewById(R.id.lout_main);
            convertView.setTag(holder);
        } else {
            holder = (FilterItemHolder) convertView.getTag();
        }
        // Covers only the synchronous setup in this method. The Glide callbacks run later, outside
        // this try, so their exceptions are not caught here.
        try {
            // Checked again on every bind, so a recycled view drops the mark it had for its old
            // position.
            if (position == selectedPosition) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.nameLabel.setText(names.get(position));
            if (position == 0) {
                // The bitmap is delivered to a SimpleTarget rather than a view, so the callback
                // sets it on the GPUImageView itself.
                Glide
                        .with(context)
                        .load(imageUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                holder.preview.setImage(resource);
                                // A recycled row may still carry another row's filter.
                                holder.preview.setFilter(new GPUImageFilter());
                            }
                        });
            }
            else {
                // Uses the same uncached load as row 0. Only the filter applied in the callback
                // differs.
                Glide
                        .with(context)
                        .load(imageUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                holder.preview.setImage(resource);
                                // The row's config becomes a filter only when currentFilter is
                                // null or its class differs from the config's class. requestRender
                                // then redraws the preview with the new filter.
                                if (currentFilter == null || (filters.get(position) != null && !currentFilter.getClass().equals(filters.get(position).getClass()))) {
                                    // Logs the config at error level each time a preview filter is
                                    // built.
                                    Log.e("filter", String.valueOf(filters.get(position)));
                                    holder.preview.setFilter(FilterUtils.createFilter(context, filters.get(position)));
                                    holder.preview.requestRender();
                                }
                            }
                        });
            }
            // A new handler replaces the old one on each bind, so it uses this call's position.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored before dispatch. No change notification is sent from here, so other
                    // rows move their check mark only when the list redraws them.
                    selectedPosition = position;
                    // Row 0 never reads filters. For any other row, a fresh filter object is built
                    // on each tap, e.g. row 4 passes createFilter(context, filters.get(4)).
                    if (position == 0)
                        ((FilterActivity) context).applyDefaultFilter();
                    else
                        listener.onFilterSelected(FilterUtils.createFilter(context, filters.get(position)));
                }
            });
        } catch (Exception e) {
        }
        return convertView;
    }
}
