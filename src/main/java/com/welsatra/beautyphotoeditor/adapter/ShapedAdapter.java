/*
 * Lists shape thumbnails, each shape drawable set as a row's background, and routes taps to the
 * hosting ShapedActivity. Row 0 calls clearShape, and every other row calls onShapeSelected with
 * the row index. The overlay view of the shared row layout is hidden, and no photo is loaded into
 * the rows.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.ShapedActivity;
import com.welsatra.beautyphotoeditor.R;

public class ShapedAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Drawable ids, one per row. Row 0's drawable is drawn, but its tap calls clearShape, not
     * onShapeSelected.
     */
    int[] shapes;
    public static int lastPosition = 0;
    String imagePath;


    public ShapedAdapter(Activity activity, int[] shapes, String imagePath) {
        this.activity = activity;
        this.shapes = shapes;
        this.imagePath = imagePath;
    }

    @Override
    public int getItemCount() {
        return shapes.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShapedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class ShapedViewHolder extends RecyclerView.ViewHolder {
        ImageView shape, blend;
        RelativeLayout container;

        public ShapedViewHolder(View itemView) {
            super(itemView);
            shape = itemView.findViewById(R.id.ivimg);
            blend = itemView.findViewById(R.id.ivBlend);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    public ShapedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false);
        return new ShapedViewHolder(v);
    }

    public void bindItem(ShapedViewHolder holder, final int position) {
        // Hidden on every bind, so no overlay covers the shape, even on a recycled view.
        holder.blend.setVisibility(View.GONE);
        // Drawn as the view's background rather than its image content.
        holder.shape.setBackgroundResource(shapes[position]);
        holder.blend.setAlpha(0.4f);
        // A new listener replaces the old one on every bind, so the tap reports the position this
        // row now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index rather than the drawable id is sent. For example, row 5 calls
                // onShapeSelected(5).
                if (position == 0) {
                    ((ShapedActivity) activity).clearShape();
                } else {
                    ((ShapedActivity) activity).onShapeSelected(position);
                }
            }
        });
    }
}
