/*
 * Lists sticker thumbnails in a RecyclerView and, on a tap, passes that row's drawable id to the
 * hosting StickerActivity through addSticker. As in the colour adapter, the overridden callbacks
 * hand off to inflateViewHolder and bindItem, and the holder finds its views once. The row layout
 * also has a blend image, and this adapter always hides it.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.StickerActivity;
import com.welsatra.beautyphotoeditor.R;

/**
 * Sticker thumbnails for StickerActivity. Each entry of stickers is a drawable resource id; a tap
 * adds that sticker over the photo.
 */
public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * This must be a StickerActivity, because the tap handler casts it; with any other activity
     * the tap throws ClassCastException.
     */
    Activity activity;
    int[] stickers;
    String imagePath;

    public StickerAdapter(Activity activity, int[] stickers, String imagePath) {
        this.activity = activity;
        this.stickers = stickers;
        this.imagePath = imagePath;
    }

    @Override
    public int getItemCount() {
        // There is one row per entry, and an empty array shows an empty list.
        return stickers.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView sticker, blend;
        RelativeLayout container;

        public StickerViewHolder(View itemView) {
            super(itemView);
            sticker = itemView.findViewById(R.id.ivimg);
            blend = itemView.findViewById(R.id.ivBlend);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    public StickerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false);
        return new StickerViewHolder(v);
    }

    public void bindItem(StickerViewHolder holder, final int position) {
        // This is set on every bind because holders are recycled, which keeps the shared row
        // layout's blend image hidden for stickers.
        holder.blend.setVisibility(View.GONE);
        holder.sticker.setImageResource(stickers[position]);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StickerActivity) activity).addSticker(stickers[position]);
            }
        });
    }
}
