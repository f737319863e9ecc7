/*
 * Shows the photo in every row, with a different drawable on the overlay view at 40% opacity, and
 * forwards taps to the hosting MagicActivity. Row 0 shows the photo alone and its tap calls
 * hideBackground. Other rows show their overlay and pass its drawable id to showBackground. The
 * click handler casts the activity, so it must be a MagicActivity.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.MagicActivity;
import com.welsatra.beautyphotoeditor.R;
import com.bumptech.glide.Glide;

public class MagicAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Drawable ids, one per row. effects[0] is never read, since row 0 shows no overlay and its
     * tap passes no id.
     */
    int[] effects;
    public static int lastPosition = 0;
    String imagePath;


    public MagicAdapter(Activity activity, int[] effects, String imagePath) {
        this.activity = activity;
        this.effects = effects;
        this.imagePath = imagePath;
    }

    @Override
    public int getItemCount() {
        return effects.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MagicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class MagicViewHolder extends RecyclerView.ViewHolder {
        ImageView magic, blend;
        RelativeLayout container;

        public MagicViewHolder(View itemView) {
            super(itemView);
            magic = itemView.findViewById(R.id.ivimg);
            blend = itemView.findViewById(R.id.ivBlend);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    public MagicViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false);
        return new MagicViewHolder(v);
    }

    public void bindItem(MagicViewHolder holder, final int position) {
        // Loads the shared photo into each row, center-cropped by Glide. A new request into a
        // recycled view replaces its earlier one.
        Glide
                .with(activity)
                .load(imagePath)
                .centerCrop()
                .into(holder.magic);
        // Both branches set visibility because a recycled view may arrive in the other state from
        // an earlier position. For example, a view that showed row 3 and is reused for row 0 must
        // hide its overlay.
        if (position == 0) {
            holder.blend.setVisibility(View.GONE);
        } else {
            holder.blend.setVisibility(View.VISIBLE);
            holder.blend.setBackgroundResource(effects[position]);
            // Drawn at 40% opacity, so whatever lies beneath the overlay view stays partly
            // visible.
            holder.blend.setAlpha(0.4f);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 0 calls hideBackground. Other rows pass their id, e.g. row 4 calls
                // showBackground(effects[4]).
                if (position == 0) {
                    ((MagicActivity) activity).hideBackground();
                } else {
                    ((MagicActivity) activity).showBackground(effects[position]);
                }
            }
        });
    }
}
