/*
 * Draws the density hues, evenly spaced at full saturation and brightness, above a band of the
 * selected colour. Lifting a finger picks the hue under it, clamped to the row's ends, and tells
 * the listener.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour-picker library, which no registry serves: a row of density colours
 * around the hue circle, with the selected colour in a band below them; a touch selects the colour
 * under the finger.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {FLOWER, CIRCLE}

    private final Paint paint = new Paint();
    private final int[] colors;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int density, int initialColor, OnColorSelectedListener listener) {
        super(context);
        colors = new int[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        selectedColor = initialColor;
        this.listener = listener;
        setMinimumHeight((int) (96 * getResources().getDisplayMetrics().density));
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * width, 0, (i + 1) * width, getHeight() / 2f, paint);
        }
        paint.setColor(selectedColor);
        canvas.drawRect(0, getHeight() / 2f, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = (int) (event.getX() * colors.length / getWidth());
            selectedColor = colors[Math.max(0, Math.min(colors.length - 1, index))];
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
            invalidate();
        }
        return true;
    }
}
