/*
 * Shows one colour swatch per entry of colors in a RecyclerView and makes a tap on a swatch set
 * that colour on the shared ink view. onCreateViewHolder and onBindViewHolder only hand off to
 * inflateViewHolder and bindItem, which do the work. The holder looks up its circle and its
 * clickable container once, so binding only sets values. The colors array is read both when a row
 * is bound and when it is tapped.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.simplify.ink.InkView;
import com.welsatra.beautyphotoeditor.R;

/**
 * Ink colour dots for SignatureActivity. colors holds packed ARGB values; a tap sets that colour
 * on the ink view.
 */
public class ColorFrameAdapter extends RecyclerView.Adapter {
    /**
     * Holds packed ARGB values, one row each, and its length is the row count.
     */
    int[] colors;
    Activity activity;
    InkView ink;

    public ColorFrameAdapter(Activity activity, int[] colors, InkView ink) {
        this.activity = activity;
        this.colors = colors;
        this.ink = ink;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only factory onCreateViewHolder uses.
        bindItem((ColorFrameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class ColorFrameViewHolder extends RecyclerView.ViewHolder {
        ImageView circle;
        RelativeLayout container;

        public ColorFrameViewHolder(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.ivCircle);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    public ColorFrameViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shaped_item_color, parent, false);
        return new ColorFrameViewHolder(v);
    }

    public void bindItem(ColorFrameViewHolder holder, final int position) {
        holder.circle.setBackgroundColor(colors[position]);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads colors again at tap time, using the position captured when the row was
                // bound, so the colour sent is whatever that slot holds when the tap happens.
                ink.setColor(colors[position]);
            }
        });
    }
}
