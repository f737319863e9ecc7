/*
 * Lists frame thumbnails, each drawable id in frames set as a row's background, and routes taps to
 * the hosting FrameActivity. Row 0 calls hidePop, and any other row calls showPop with the row
 * index. No photo is loaded into the rows, and the overlay view stays hidden.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.FrameActivity;
import com.welsatra.beautyphotoeditor.R;

public class FrameAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Drawable resource ids, one per row. Row 0's drawable is drawn, but tapping it calls hidePop,
     * not showPop.
     */
    int[] frames;
    public static int lastPosition = 0;
    String imagePath;


    public FrameAdapter(Activity activity, int[] frames, String imagePath) {
        this.activity = activity;
        this.frames = frames;
        this.imagePath = imagePath;
    }

    @Override
    public int getItemCount() {
        return frames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FrameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView frame, blend;
        RelativeLayout container;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.ivimg);
            blend = itemView.findViewById(R.id.ivBlend);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    public FrameViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false);
        return new FrameViewHolder(v);
    }

    public void bindItem(FrameViewHolder holder, final int position) {
        // Hidden on every bind, so a recycled row never shows an overlay.
        holder.blend.setVisibility(View.GONE);
        // Drawn as the view's background rather than its image content.
        holder.frame.setBackgroundResource(frames[position]);
        holder.blend.setAlpha(0.4f);
        // A new listener replaces the old one on every bind, so the tap uses the position this row
        // now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showPop receives the index, not the drawable id. For example, tapping row 2
                // calls showPop(2).
                if (position == 0) {
                    ((FrameActivity) activity).hidePop();
                } else {
                    ((FrameActivity) activity).showPop(position);
                }
            }
        });
    }
}
