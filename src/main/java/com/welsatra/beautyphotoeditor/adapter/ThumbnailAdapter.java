/*
 * Shows the photo in every row, with a different blend drawable on the overlay view, and forwards
 * taps to the hosting MainActivity. Row 0 shows the photo alone and its tap calls hideBlend. Any
 * other row shows resIds[position] in its overlay and passes that id to showBlend. The click
 * handler casts the activity, so it must be a MainActivity.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.MainActivity;
import com.welsatra.beautyphotoeditor.R;
import com.bumptech.glide.Glide;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Boxed drawable ids, one per row. resIds[0] is never read, since row 0 shows no overlay and
     * its tap passes no id.
     */
    Integer[] resIds;
    /**
     * Photo path or URL that Glide loads into every row.
     */
    String imagePath;
    public static int lastPosition = 0;

    public ThumbnailAdapter(Activity activity, Integer[] resIds, String imagePath) {
        this.activity = activity;
        this.resIds = resIds;
        this.imagePath = imagePath;
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView image, blend;
        RelativeLayout container;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivimg);
            blend = itemView.findViewById(R.id.ivBlend);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThumbnailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ThumbnailViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false);
        return new ThumbnailViewHolder(v);
    }

    public void bindItem(ThumbnailViewHolder holder, final int position) {
        // Center-cropped load of the shared photo. Glide replaces any request still pending on
        // this recycled view.
        Glide
                .with(activity)
                .load(imagePath)
                .centerCrop()
                .into(holder.image);
        // Setting visibility in both branches clears the state a recycled view carried from its
        // previous row. For example, a view reused for row 0 after showing row 3 would otherwise
        // still show row 3's overlay.
        if (position == 0) {
            holder.blend.setVisibility(View.GONE);
        } else {
            holder.blend.setVisibility(View.VISIBLE);
            // No alpha is set here, so the overlay draws at whatever alpha the view already has.
            holder.blend.setBackgroundResource(resIds[position]);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps read resIds at the captured position. For example, row 1 calls
                // showBlend(resIds[1]), and row 0 calls hideBlend with no id.
                if (position == 0) {
                    ((MainActivity) activity).hideBlend();
                } else {
                    ((MainActivity) activity).showBlend(resIds[position]);
                }
            }
        });
    }
}
