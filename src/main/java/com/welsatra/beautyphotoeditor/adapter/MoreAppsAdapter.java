/*
 * Lists other apps, each row showing an icon and a name, and opens the app's Google Play details
 * page when tapped. Three arrays are read at one index. images, from the constructor, sets the row
 * count and supplies the icons. The names and package ids come from the static arrays in Urls, so
 * both need at least images.length entries. A tap builds the details URL from the package id and
 * starts an ACTION_VIEW intent for it.
 */
package com.welsatra.beautyphotoeditor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.Urls;
import com.bumptech.glide.Glide;

public class MoreAppsAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Icon drawable resource ids that Glide loads. Its length sets the row count.
     */
    Integer[] images;
    public static int lastPosition = 0;

    public MoreAppsAdapter(Activity activity, Integer[] images) {
        this.activity = activity;
        this.images = images;
    }

    public static class MoreAppsViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        LinearLayout container;

        public MoreAppsViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivimg);
            name = itemView.findViewById(R.id.tvAppName);
            container=itemView.findViewById(R.id.lout_main);
        }
    }


    @Override
    public int getItemCount() {
        return images.length;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MoreAppsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public MoreAppsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_adtwoway, parent, false);
        return new MoreAppsAdapter.MoreAppsViewHolder(v);
    }

    public void bindItem(MoreAppsViewHolder holder, final int position) {

        // crossFade fades each icon in when it is ready. A request into a recycled view replaces
        // its previous one.
        Glide
                .with(activity)
                .load(images[position])
                .centerCrop()
                .crossFade()
                .into(holder.icon);

        // Index-aligned with images. If Urls.appNames is shorter, this line throws
        // ArrayIndexOutOfBoundsException for the rows past its end.
        holder.name.setText(Urls.appNames[position]);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The package id is appended unencoded as the id query parameter of the
                    // details URL.
                    String appPackageName = Urls.appPackages[position];
                    String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // ACTION_VIEW lets the system choose which installed app opens the URL.
                    // startActivity throws ActivityNotFoundException if no app on the device can
                    // handle it.
                    activity.startActivity(intent);
            }
        });
    }
}
