/*
 * Reuses EffectActivity's screen with the title "Frame" and a row built from EditorUtils.frames.
 * showPop and hidePop put a frame over the photo or take it away.
 */
package com.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welsatra.beautyphotoeditor.adapter.FrameAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;

/**
 * Screen that shows a chosen frame over the whole square photo and writes the framed picture back
 * over the input file at imagePath. Toolbar, image area and save come from EffectActivity.
 */
public class FrameActivity extends EffectActivity {

    @Override
    String screenTitle() {
        return "Frame";
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new FrameAdapter(this, EditorUtils.frames, imagePath);
    }

    /**
     * index is the row of EditorUtils.frames, which FrameAdapter lists in the same order.
     */
    public void showPop(int index) {
        popImageView.setVisibility(View.VISIBLE);
        // An index outside EditorUtils.frames throws ArrayIndexOutOfBoundsException.
        popImageView.setImageResource(EditorUtils.frames[index]);
    }

    public void hidePop() {
        popImageView.setVisibility(View.GONE);
    }
}
