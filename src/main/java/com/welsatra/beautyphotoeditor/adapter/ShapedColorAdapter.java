/*
 * Lists color swatches, painting each entry of colors as a row's background color. A tap passes
 * both the color and its index to applyColor on the hosting ShapedActivity. The whole bind runs in
 * a try block that prints any exception.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.ShapedActivity;
import com.welsatra.beautyphotoeditor.R;

public class ShapedColorAdapter extends RecyclerView.Adapter {
    /**
     * Packed ARGB color ints, not resource ids, since they go straight to setBackgroundColor.
     */
    int[] colors;
    Activity activity;
    LayoutInflater inflater;

    public ShapedColorAdapter(Activity activity, int[] colors) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShapedColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class ShapedColorViewHolder extends RecyclerView.ViewHolder {
        ImageView circle;
        RelativeLayout container;

        public ShapedColorViewHolder(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.ivCircle);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    public ShapedColorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shaped_item_color, parent, false);
        return new ShapedColorViewHolder(v);
    }

    public void bindItem(ShapedColorViewHolder holder, final int position) {
        // A failure is printed, and the remaining steps of this bind are skipped.
        try {
            // The int is used as the color itself. For example, 0xFFFF0000 paints the view opaque
            // red, while an alpha byte of 00 would leave it fully transparent.
            holder.circle.setBackgroundColor(colors[position]);
            // A new listener replaces the old one on every bind, so the tap reports the row's
            // current position along with its color. For example, row 2 calls
            // applyColor(colors[2], 2).
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ShapedActivity) activity).applyColor(colors[position], position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
