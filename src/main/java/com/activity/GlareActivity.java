/*
 * Reuses EffectActivity's screen with the title "Glare" and a row from EditorUtils.glares. showPop
 * puts the given drawable over the photo, and hidePop removes it.
 */
package com.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welsatra.beautyphotoeditor.adapter.GlareAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;

/**
 * Screen that lays a chosen glare image over the photo and writes the combined picture back over
 * the input file at imagePath. Toolbar, image area and save come from EffectActivity.
 */
public class GlareActivity extends EffectActivity {

    @Override
    String screenTitle() {
        return "Glare";
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new GlareAdapter(this, EditorUtils.glares, imagePath);
    }

    public void showPop(int resId) {
        popImageView.setVisibility(View.VISIBLE);
        // Takes a drawable id directly, unlike FrameActivity.showPop, which takes an index.
        popImageView.setImageResource(resId);
    }

    public void hidePop(int resId) {
        // resId is not read.
        popImageView.setVisibility(View.GONE);
    }
}
