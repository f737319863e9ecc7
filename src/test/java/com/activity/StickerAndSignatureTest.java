/*
 * Covers the sticker editor and the signature editor. In the sticker editor, a grid row adds a
 * StickerView child to the rl_img area; a sticker can be deleted from its corner while in edit
 * mode, and a touch raises it. In the signature editor, strokes on inkView draw in the colour of a
 * chosen row. Results are checked by counting or sampling pixels in the PNG each screen saves back
 * over the photo. signWithColourRow holds the shared stroke sequence, so the draw and delete tests
 * start from the same ink.
 */
package com.activity;

import static com.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sticker.lib.view.StickerView;
import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerAndSignatureTest {

    private static final int GREEN = 0xFF00C000;

    @Test
    public void stickersAreAddedDeletedAndSavedWithoutTheEditFrame() throws Exception {
        File photo = photo(GREEN, GREEN);
        StickerActivity activity = launch(StickerActivity.class, photo);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        RecyclerView grid = activity.findViewById(R.id.grid);
        ViewGroup area = activity.findViewById(R.id.rl_img);
        // Seven category tabs. Tab 3 must fill the grid with typeOneStickers and tab 0 with
        // emojiStickers.
        assertEquals(7, tabs.getTabCount());
        tabs.getTabAt(3).select();
        idle();
        assertEquals(EditorUtils.typeOneStickers.length, grid.getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        idle();
        assertEquals(EditorUtils.emojiStickers.length, grid.getAdapter().getItemCount());

        // A new sticker is in edit mode: its delete control (the frame's top-left corner) removes it.
        int children = area.getChildCount();
        clickRow(grid, 0);
        idle();
        StickerView sticker = (StickerView) area.getChildAt(children);
        // One ACTION_DOWN at (128, 128) on the sticker is enough to delete it; no UP is sent.
        touch(sticker, MotionEvent.ACTION_DOWN, 128, 128);
        assertEquals(children, area.getChildCount());

        // A tap on the photo ends edit mode, and the corner no longer deletes.
        clickRow(grid, 0);
        idle();
        PhotoView photoView = activity.findViewById(R.id.iv_photo);
        // The tap listener is called directly with relative coordinates (0.1, 0.1) instead of
        // dispatching a touch event.
        photoView.getOnPhotoTapListener().onPhotoTap(photoView, 0.1f, 0.1f);
        touch(area.getChildAt(children), MotionEvent.ACTION_DOWN, 128, 128);
        // The sticker survives, so the area has one child more than before it was added.
        assertEquals(children + 1, area.getChildCount());

        // This sticker is still in edit mode when saved, so the pixels below show whether its
        // frame reached the file.
        clickRow(grid, 1);
        idle();
        Bitmap saved = saveAndRead(activity, photo);
        // The saved pixel at (160, 160) must be the sticker art's colour, while (128, 160) must
        // still be the photo's GREEN.
        assertEquals(0xFFFFA726, saved.getPixel(160, 160));
        assertEquals(GREEN, saved.getPixel(128, 160));
    }

    @Test
    public void touchingALowerStickerDrawsItAboveTheOthers() throws Exception {
        StickerActivity activity = launch(StickerActivity.class, photo(GREEN, GREEN));
        RecyclerView grid = activity.findViewById(R.id.grid);
        ViewGroup area = activity.findViewById(R.id.rl_img);
        clickRow(grid, 0);
        clickRow(grid, 1);
        idle();
        // Of the two new stickers, the one added first sits second from the end. Touching it moves
        // it to the last index, which is drawn on top.
        View lower = area.getChildAt(area.getChildCount() - 2);
        touch(lower, MotionEvent.ACTION_DOWN, 160, 160);
        assertSame(lower, area.getChildAt(area.getChildCount() - 1));
    }

    /**
     * A pixel counts when each channel is within 39 of the colour, so stroke edges that are
     * slightly off still count.
     */
    private static int inkPixels(Bitmap bitmap, int colour) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                if (Math.abs(red(c) - red(colour)) < 40 && Math.abs(green(c) - green(colour)) < 40 && Math.abs(blue(c) - blue(colour)) < 40) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The stroke starts at (40, 40), makes ten moves of (+20, +10) to (240, 140) and ends with UP
     * at that point.
     */
    private static SignatureActivity signWithColourRow(File photo, int row) {
        SignatureActivity activity = launch(SignatureActivity.class, photo);
        clickRow((RecyclerView) activity.findViewById(R.id.gridColorFrame), row);
        touch(activity.inkView, MotionEvent.ACTION_DOWN, 40, 40);
        for (int i = 1; i <= 10; i++) {
            touch(activity.inkView, MotionEvent.ACTION_MOVE, 40 + 20 * i, 40 + 10 * i);
        }
        touch(activity.inkView, MotionEvent.ACTION_UP, 240, 140);
        return activity;
    }

    @Test
    public void aStrokeDrawsInkInTheChosenColourAndNextSavesIt() throws Exception {
        File photo = photo(GREEN, GREEN);
        SignatureActivity activity = signWithColourRow(photo, 4);
        // Row 4's colour is read from the activity's rainbowColors, so the test follows whatever
        // palette that array holds.
        int colour = activity.rainbowColors[4];
        // More than 20 matching pixels counts as a visible stroke. This screen saves through
        // menu_next.
        assertTrue(inkPixels(saveAndRead(activity, R.id.menu_next, photo), colour) > 20);
    }

    @Test
    public void deleteClearsTheInk() throws Exception {
        File photo = photo(GREEN, GREEN);
        SignatureActivity activity = signWithColourRow(photo, 4);
        shadowOf(activity).clickMenuItem(R.id.iv_delete);
        // After delete, the saved file must hold no pixel near row 4's colour.
        assertEquals(0, inkPixels(saveAndRead(activity, R.id.menu_next, photo), activity.rainbowColors[4]));
    }
}
