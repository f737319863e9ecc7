/*
 * The shrink factor is 1 + level / 4 in integer steps, so level 50 shrinks the image by 13. A
 * Drawable must be a BitmapDrawable.
 */
package com.qiushui.blurredview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the blurred-view library, which no registry serves: shows its image blurred by a
 * level from 0 (sharp) to 100, by shrinking the image and scaling it back up with filtering.
 */
public class BlurredView extends ImageView {
    private Bitmap source;
    private int level = 50;

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBlurredImg(Drawable drawable) {
        setBlurredImg(((BitmapDrawable) drawable).getBitmap());
    }

    public void setBlurredImg(Bitmap bitmap) {
        source = bitmap;
        showBlurred();
    }

    public void setBlurredLevel(int level) {
        this.level = level;
        showBlurred();
    }

    private void showBlurred() {
        if (source == null) {
            return;
        }
        int factor = 1 + level / 4;
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / factor), Math.max(1, source.getHeight() / factor), true);
        setImageBitmap(Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true));
    }
}
