/*
 * A press on the delete control calls onDelete. A press inside the image calls onEdit, then onTop,
 * and starts a drag that follows raw screen deltas. A listener must be set before any touch.
 */
package com.sticker.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the sticker library, which no registry serves: draws its image in the middle of the
 * view and moves it with a drag. In edit mode it shows a frame around the image and a delete
 * control at the frame's top-left corner. Touches outside the image pass on to the views below.
 */
public class StickerView extends ImageView {

    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteSize;
    private OperationListener operationListener;
    private boolean inEdit;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
        deleteSize = 24 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
        deletePaint.setColor(0xFFE53935);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    private RectF imageRect() {
        RectF rect = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inEdit && getDrawable() != null) {
            RectF rect = imageRect();
            canvas.drawRect(rect, framePaint);
            canvas.drawRect(rect.left - deleteSize / 2, rect.top - deleteSize / 2, rect.left + deleteSize / 2, rect.top + deleteSize / 2, deletePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF rect = imageRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit && Math.abs(event.getX() - rect.left) <= deleteSize / 2 && Math.abs(event.getY() - rect.top) <= deleteSize / 2) {
                    operationListener.onDelete();
                    return true;
                }
                if (!rect.contains(event.getX(), event.getY())) {
                    return false;
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                operationListener.onEdit(this);
                operationListener.onTop(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
        }
        return true;
    }
}
