/*
 * Checks MainActivity end to end under Robolectric with native graphics. It covers four areas: the
 * effect and 3D strips show or hide the overlay, the colour dialog and photo taps recolour it,
 * camera and gallery items replace the photo, and apply either saves the image area and opens
 * PhotoEditActivity or reports a failed save. Each test launches the screen on a plain green photo
 * and asserts on real pixels of the overlay bitmap, the shown photo or the saved PNG. For that
 * reason, colour checks use channel thresholds rather than exact values.
 */
package com.activity;

import static com.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flask.colorpicker.ColorPickerView;
import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Red 0, green 192, blue 0, fully opaque.
     */
    private static final int GREEN = 0xFF00C000;

    private static int overlayCentre(MainActivity activity) {
        // Reads the overlay's current bitmap, so a recolour only shows here if the drawable's
        // bitmap is replaced or redrawn.
        Bitmap overlay = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivBlend)).getDrawable()).getBitmap();
        return overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2);
    }

    @Test
    public void effectAnd3DRowsShowAndHideTheOverlay() throws Exception {
        MainActivity activity = launch(MainActivity.class, photo(GREEN, GREEN));
        RecyclerView strip = activity.findViewById(R.id.grid);
        assertEquals(EditorUtils.effectResIds.length, strip.getAdapter().getItemCount());
        View blend = activity.findViewById(R.id.ivBlend);

        // Row 1 is the first real effect, and the test expects its centre to be near white, with
        // every channel above 200.
        clickRow(strip, 1);
        assertEquals(View.VISIBLE, blend.getVisibility());
        int white = overlayCentre(activity);
        assertTrue(red(white) > 200 && green(white) > 200 && blue(white) > 200);
        // Row 0 is the "none" row, and it hides the overlay view entirely.
        clickRow(strip, 0);
        assertEquals(View.GONE, blend.getVisibility());

        activity.findViewById(R.id.lout3D).performClick();
        idle();
        // The 3D button swaps the strip's list to threeDResIds, so the row count changes with it.
        assertEquals(EditorUtils.threeDResIds.length, strip.getAdapter().getItemCount());
        View row = strip.findViewHolderForAdapterPosition(1).itemView;
        // In the 3D list, the row's own ivBlend gets a background.
        assertNotNull(row.findViewById(R.id.ivBlend).getBackground());
        clickRow(strip, 1);
        assertEquals(View.VISIBLE, blend.getVisibility());
    }

    @Test
    public void colourDialogAndPhotoTapRecolourTheOverlay() throws Exception {
        MainActivity activity = launch(MainActivity.class, photo(GREEN, GREEN));
        clickRow((RecyclerView) activity.findViewById(R.id.grid), 1);

        activity.findViewById(R.id.loutColor).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // A touch lifted at the picker's corner; the test expects that pick to come out red, with
        // red above 200 and the other channels below 50.
        touch(picker, MotionEvent.ACTION_UP, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        int red = overlayCentre(activity);
        assertTrue(red(red) > 200 && green(red) < 50 && blue(red) < 50);

        PhotoView photo = activity.findViewById(R.id.iv_photo);
        // Calls the tap listener directly at the photo's centre, after which the overlay takes on
        // the green photo colour there.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        int tapped = overlayCentre(activity);
        assertTrue(red(tapped) < 50 && green(tapped) > 150 && blue(tapped) < 50);
    }

    @Test
    public void tapWithNoOverlayShownChangesNothing() throws Exception {
        MainActivity activity = launch(MainActivity.class, photo(GREEN, GREEN));
        PhotoView photo = activity.findViewById(R.id.iv_photo);
        // With the overlay hidden, a tap at the photo's far corner leaves selectedColor at its
        // starting white.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 1f, 1f);
        assertEquals(activity.getResources().getColor(R.color.white), activity.selectedColor);
        assertEquals(View.GONE, activity.findViewById(R.id.ivBlend).getVisibility());
    }

    @Test
    public void cameraAndGalleryItemsReplaceThePhoto() throws Exception {
        MainActivity activity = launch(MainActivity.class, photo(GREEN, GREEN));
        // Uses StartActivityTest's camera and picker helpers, fed with single-colour PNGs built by
        // png.
        StartActivityTest.installCamera(activity);
        shadowOf(activity).clickMenuItem(R.id.iv_camera);
        StartActivityTest.takePhoto(activity, png(0xFF0000FF));
        assertEquals(0xFF0000FF, shownPixel(activity));

        shadowOf(activity).clickMenuItem(R.id.iv_gallery);
        StartActivityTest.pickPhoto(activity, png(0xFFFF0000));
        assertEquals(0xFFFF0000, shownPixel(activity));
        // The gallery pick must leave imagePath pointing at a file that exists.
        assertTrue(new File(activity.imagePath).exists());
    }

    @Test
    public void applySavesTheImageAreaAndOpensPhotoEdit() throws Exception {
        MainActivity activity = launch(MainActivity.class, photo(GREEN, GREEN));
        clickRow((RecyclerView) activity.findViewById(R.id.grid), 1);
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        // The save runs in the background, so the test keeps idling until the edit screen's intent
        // has been posted.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        String saved = edit.getStringExtra("img");
        assertTrue(saved.startsWith(EditorUtils.saveFolderPath));
        Bitmap png = BitmapFactory.decodeFile(saved);
        View area = activity.findViewById(R.id.rl_img);
        // The saved PNG takes the image area's width.
        assertEquals(area.getWidth(), png.getWidth());
        // Corner pixel (2, 2) still shows the bare green photo.
        assertEquals(GREEN, png.getPixel(2, 2));
        // The white overlay over the green photo: the saved centre is no longer the bare photo.
        assertTrue(red(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)) > 150);
    }

    @Test
    public void aFailedSaveIsToldAndOpensNothing() throws Exception {
        MainActivity activity = launch(MainActivity.class, photo(GREEN, GREEN));
        Set<Thread> drawing = drawingThreads(activity);
        // A file stands where the save folder should be, so the PNG cannot be written.
        File folder = new File(EditorUtils.saveFolderPath);
        // Any real save folder is moved aside here and restored in finally, so the test leaves
        // storage as it found it.
        File aside = new File(folder.getPath() + ".aside");
        folder.getParentFile().mkdirs();
        folder.renameTo(aside);
        assertTrue(folder.createNewFile());
        try {
            shadowOf(activity).clickMenuItem(R.id.iv_apply);
            waitUntil(() -> ShadowToast.shownToastCount() == 1);
        } finally {
            folder.delete();
            aside.renameTo(folder);
        }
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Every draw of the image area, including the one for the failed save, ran on the main
        // thread.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), drawing);
    }

    /**
     * A 20 x 20 PNG of one colour, as bytes that a camera or picker result can carry.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int shownPixel(MainActivity activity) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        // In a single-colour picture, pixel (10, 10) has the same colour as any other pixel.
        return shown.getPixel(10, 10);
    }

    /**
     * A depth-first search that returns the first view of the given type, checking the root itself
     * first, and returns null when none is found.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
