/*
 * Draws one swatch per entry of colors and sends a tap to the hosting SquareFitActivity. The
 * useColor flag decides how each int is read, both when drawing and when tapping: as a packed ARGB
 * color value or as a drawable resource id. The click handler casts the activity to
 * SquareFitActivity, so it must be one, or the first tap throws ClassCastException.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.SquareFitActivity;
import com.welsatra.beautyphotoeditor.R;

public class ColorBlendAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Holds either ARGB color ints or drawable resource ids, depending on useColor. An array
     * mixing both kinds would draw the wrong kind for some rows.
     */
    int[] colors;
    /**
     * Fixed at construction. The same flag chooses both the swatch drawing call and the host
     * method that a tap reaches.
     */
    boolean useColor = false;

    public ColorBlendAdapter(Activity activity, int[] colors, boolean useColor) {
        this.activity = activity;
        this.colors = colors;
        this.useColor = useColor;
    }

    public static class ColorBlendViewHolder extends RecyclerView.ViewHolder {
        ImageView swatch, blend;
        RelativeLayout container;

        public ColorBlendViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.ivimg);
            blend = itemView.findViewById(R.id.ivBlend);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder creates a ColorBlendViewHolder for every view
        // type.
        bindItem((ColorBlendViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ColorBlendViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView add the view itself, while parent
        // still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false);
        return new ColorBlendAdapter.ColorBlendViewHolder(v);
    }

    public void bindItem(ColorBlendViewHolder holder, final int position) {
        // The overlay view of the shared row layout is hidden on every bind, so a swatch is never
        // shaded by it.
        holder.blend.setVisibility(View.GONE);
        if (useColor)
            holder.swatch.setBackgroundColor(colors[position]);
        else
            holder.swatch.setBackgroundResource(colors[position]);
        // A new listener replaces the old one on every bind, so a recycled row taps through to the
        // position it now shows, not the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In drawable mode the index is passed along with the id. For example, tapping row
                // 3 calls setBlurBackground(colors[3], 3), while in color mode it calls
                // applyBackgroundColor(colors[3]).
                if (useColor)
                    ((SquareFitActivity) activity).applyBackgroundColor(colors[position]);
                else
                    ((SquareFitActivity) activity).setBlurBackground(colors[position], position);
            }
        });
    }

}
