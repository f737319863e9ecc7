/*
 * Shows the same photo in every row, each with its own drawable set on the overlay view, and tells
 * the hosting EffectActivity which row was tapped. Row 0 is special: tapping it calls resetEffect,
 * while any other row calls applyEffect. Both calls take that row's drawable id. The click handler
 * casts the activity, so it must be an EffectActivity.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.EffectActivity;
import com.welsatra.beautyphotoeditor.R;
import com.bumptech.glide.Glide;

public class EffectAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Drawable resource ids, one per row. Index 0 is still read, both for drawing and for the id
     * passed to resetEffect.
     */
    int[] effects;
    public static int lastPosition = 0;
    /**
     * Photo path or URL handed to Glide. Every row loads this same image.
     */
    String imagePath;


    public EffectAdapter(Activity activity, int[] effects, String imagePath) {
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
        bindItem((EffectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView effect, blend;
        RelativeLayout container;

        public EffectViewHolder(View itemView) {
            super(itemView);
            effect = itemView.findViewById(R.id.ivimg);
            blend = itemView.findViewById(R.id.ivBlend);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    public EffectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false);
        return new EffectViewHolder(v);
    }

    public void bindItem(EffectViewHolder holder, final int position) {
        // Glide loads the shared photo center-cropped to fill the thumbnail. A new request into a
        // recycled view replaces whatever request that view had before.
        Glide
                .with(activity)
                .load(imagePath)
                .centerCrop()
                .into(holder.effect);
        // Set as the overlay's background on every row, including row 0, so each thumbnail shows
        // its drawable over the photo.
        holder.blend.setBackgroundResource(effects[position]);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was last bound. For example, row 0
                // calls resetEffect(effects[0]) and row 2 calls applyEffect(effects[2]).
                if (position == 0) {
                    ((EffectActivity) activity).resetEffect(effects[position]);
                } else {
                    ((EffectActivity) activity).applyEffect(effects[position]);
                }
            }
        });
    }
}
