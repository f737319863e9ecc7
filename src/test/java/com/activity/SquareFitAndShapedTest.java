/*
 * Checks the square-fit and shaped editors by reading pixels from the views they display and from
 * the PNG each screen writes back over the photo. Square fit puts the photo either over a blurred
 * background layer or onto a flat colour or background picked from a grid. Shaped shows an ivPop
 * layer made from the chosen shape and colour; the layer can be dragged, and its transparent hole
 * lets the photo show through in the saved file. Each case launches its own file, so choices made
 * in one case do not affect another.
 */
package com.activity;

import static com.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welsatra.beautyphotoeditor.R;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareFitAndShapedTest {

    private static final int GREEN = 0xFF00C000;
    private static final int BLUE = 0xFF0000FF;

    /**
     * Reads one pixel from the bitmap an ImageView displays. It throws ClassCastException if the
     * drawable is not a BitmapDrawable.
     */
    private static int shown(View view, int x, int y) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void blurBarSetsHowBlurredThePhotoBehindIs() throws Exception {
        SquareFitActivity activity = launch(SquareFitActivity.class, photo(GREEN, BLUE));
        // Blur after colour, which hid the blur layer, shows the layer again.
        activity.findViewById(R.id.lout_color).performClick();
        // Blur is clicked after colour, which hid the layer, to check that it brings the layer
        // back.
        activity.findViewById(R.id.lout_blur).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lout_seekbar).getVisibility());
        DiscreteSeekBar bar = activity.findViewById(R.id.seekbar);
        View background = activity.findViewById(R.id.iv_background);
        assertEquals(View.VISIBLE, background.getVisibility());

        bar.setProgress(0);
        // The pixel at (52, 50) lies on the BLUE side, and with zero blur it keeps its exact
        // colour.
        assertEquals(BLUE, shown(background, 52, 50));
        bar.setProgress(100);
        int blurred = shown(background, 52, 50);
        // Full blur mixes the two sides, so the same pixel gets both green and blue above 20.
        assertTrue(green(blurred) > 20 && blue(blurred) > 20);
    }

    @Test
    public void photoFitsInsideAndColourOrBackgroundFillsAroundIt() throws Exception {
        File photo = photo(GREEN, GREEN);
        SquareFitActivity activity = launch(SquareFitActivity.class, photo);
        int[] rainbow = activity.getResources().getIntArray(R.array.rainbow);
        RecyclerView options = activity.findViewById(R.id.grid);

        activity.findViewById(R.id.lout_color).performClick();
        idle();
        // Colour mode hides the background image, so the fill in the saved file comes from the
        // colour alone.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_background).getVisibility());
        // Row 2 picks rainbow[2]. The saved corner (2, 2) must be that colour while the centre
        // stays GREEN, which shows the photo fits inside and the colour fills around it.
        clickRow(options, 2);
        Bitmap coloured = saveAndRead(activity, photo);
        assertEquals(rainbow[2], coloured.getPixel(2, 2));
        assertEquals(GREEN, coloured.getPixel(coloured.getWidth() / 2, coloured.getHeight() / 2));

        // A second file and a second launch keep the background case apart from the colour chosen
        // above.
        File second = photo(GREEN, GREEN);
        SquareFitActivity again = launch(SquareFitActivity.class, second);
        again.findViewById(R.id.lout_background).performClick();
        idle();
        clickRow((RecyclerView) again.findViewById(R.id.grid), 1);
        Bitmap background = saveAndRead(again, second);
        // Background row 1 must put this fixed colour in the saved corner.
        assertEquals(0xFF7CB342, background.getPixel(2, 2));
    }

    @Test
    public void shapeRowShowsTheShapeCutOutOfTheShapedColourAndColourRowsRecolourIt() throws Exception {
        File photo = photo(GREEN, GREEN);
        ShapedActivity activity = launch(ShapedActivity.class, photo);
        RecyclerView shapes = activity.findViewById(R.id.grid);
        View pop = activity.findViewById(R.id.ivPop);

        clickRow((RecyclerView) activity.findViewById(R.id.gridColor), 1);
        // A colour chosen before any shape leaves ivPop hidden.
        assertEquals(View.GONE, pop.getVisibility());

        clickRow(shapes, 1);
        assertEquals(View.VISIBLE, pop.getVisibility());
        int shaped = activity.getResources().getColor(R.color.shaped);
        // Shape row 1 shows the layer. Its corner takes the alpha of R.color.shaped, and its
        // middle (32, 32) is fully transparent, which is the cut-out.
        assertEquals(shaped >>> 24, shown(pop, 1, 1) >>> 24);
        assertEquals(0, shown(pop, 32, 32));

        int[] colours = activity.getResources().getIntArray(R.array.rainbow_shape);
        clickRow((RecyclerView) activity.findViewById(R.id.gridColor), 2);
        // Recolouring gives the corner the red channel of rainbow_shape[2], within 2 for rounding.
        assertEquals(red(colours[2]), red(shown(pop, 1, 1)), 2);
        assertEquals(0, shown(pop, 32, 32));

        touch(pop, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pop, MotionEvent.ACTION_MOVE, 60, 40);
        // Dragging from (10, 10) to (60, 40) moves the layer by (50, 30).
        assertEquals(50, pop.getTranslationX(), 0.01);
        assertEquals(30, pop.getTranslationY(), 0.01);

        // Row 0 hides the layer, and row 1 shows it again with the drag offset kept.
        clickRow(shapes, 0);
        assertEquals(View.GONE, pop.getVisibility());
        clickRow(shapes, 1);
        Bitmap saved = saveAndRead(activity, photo);
        // The hole, moved by the (50, 30) drag, shows the GREEN photo, while (60, 40) is covered
        // by the coloured layer.
        assertEquals(GREEN, saved.getPixel(160 + 50, 160 + 30));
        assertTrue(saved.getPixel(60, 40) != GREEN);
    }
}
