/*
 * Lists font samples, one per file name in fontNames, each drawn in a typeface loaded from the
 * textfonts asset folder. A tap reports the row's index to the hosting TextActivity. The click
 * handler casts the activity, so it must be a TextActivity.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.TextActivity;
import com.welsatra.beautyphotoeditor.R;

public class FontAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * File names relative to the textfonts asset folder. For example, an entry x.ttf loads
     * textfonts/x.ttf.
     */
    String[] fontNames;

    public FontAdapter(Activity activity, String[] fontNames) {
        this.activity = activity;
        this.fontNames = fontNames;
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        TextView sample;
        LinearLayout container;

        public FontViewHolder(View itemView) {
            super(itemView);
            sample = itemView.findViewById(R.id.tvFont);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FontViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_font, parent, false);
        return new FontAdapter.FontViewHolder(v);
    }

    public void bindItem(FontViewHolder holder, final int position) {
        // A new Typeface is created from assets on every bind, including rebinds of recycled rows.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "textfonts/" + fontNames[position]);
        // Only the typeface is changed. No text is set here, so the sample shows whatever text the
        // view already holds.
        holder.sample.setTypeface(tf);
        // The tap sends the index, not the file name. For example, tapping row 2 calls
        // applyFont(2).
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextActivity) activity).applyFont(position);
            }
        });
    }
}
