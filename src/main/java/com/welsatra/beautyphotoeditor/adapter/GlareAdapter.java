/*
 * Lists glare drawables, one per row, each drawn as a row's background over a container filled
 * with the primary color. The drawable id of the tapped row goes to the hosting GlareActivity: row
 * 0 to hidePop, every other row to showPop. Binding runs inside a try block that prints any
 * exception.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activity.GlareActivity;
import com.welsatra.beautyphotoeditor.R;

public class GlareAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Drawable resource ids, one per row. glares[0] is both drawn and passed to hidePop.
     */
    int[] glares;
    String imagePath;


    public GlareAdapter(Activity activity, int[] glares, String imagePath) {
        this.activity = activity;
        this.glares = glares;
        this.imagePath = imagePath;
    }

    @Override
    public int getItemCount() {
        return glares.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GlareViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class GlareViewHolder extends RecyclerView.ViewHolder {
        ImageView glare, blend;
        RelativeLayout container;

        public GlareViewHolder(View itemView) {
            super(itemView);
            glare = itemView.findViewById(R.id.ivimg);
            blend = itemView.findViewById(R.id.ivBlend);
            container = itemView.findViewById(R.id.lout_main);
        }
    }

    public GlareViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_twoway, parent, false);
        return new GlareViewHolder(v);
    }

    public void bindItem(GlareViewHolder holder, final int position) {
        // An exception in any step is printed, and the steps after it are skipped for this bind.
        try {
            holder.blend.setVisibility(View.GONE);
            holder.glare.setBackgroundResource(glares[position]);
            // Reset on every bind, so each row gets the same primary-color backdrop behind its
            // glare.
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches pass the drawable id, not the index. For example, row 0 calls
                    // hidePop(glares[0]) and row 3 calls showPop(glares[3]).
                    if (position == 0) {
                        ((GlareActivity) activity).hidePop(glares[position]);
                    } else {
                        ((GlareActivity) activity).showPop(glares[position]);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
