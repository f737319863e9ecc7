/*
 * Holds constants shared across the editor screens, plus helpers used by their save paths.
 * Background save tasks call drawOnUiThread to render a view on the main thread and block until
 * the bitmap comes back, then call writePng to store it through a temporary file. The resource
 * arrays are indexed by list row, so arrays described as paired must keep the same length and
 * order. Most overlay arrays repeat their first drawable, and the tests expect row 0 to hide the
 * overlay.
 */
package com.welsatra.beautyphotoeditor.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.welsatra.beautyphotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Data shared by the screens: the app entries, the overlay, shape, frame and sticker sets (row 0
 * of each overlay set stands for "none"), the save folder and the toolbar back action.
 */
public class EditorUtils {

    /**
     * Saved pictures go here. It ends with a separator because callers append the file name.
     */
    public static final String saveFolderPath = Environment.getExternalStorageDirectory() + File.separator + "PhotoEditor" + File.separator;

    // The two app tiles of the start screen, in pairs by index.
    public static final String[] appNames = {"Collage Maker", "Photo Frames"};
    /**
     * Index i here matches appNames[i] and appPackages[i], and all three arrays have two entries.
     */
    public static final int[] appIcons = {R.drawable.app_icon_1, R.drawable.app_icon_2};
    public static final String[] appPackages = {"com.example.collagemaker", "com.example.photoframes"};

    // Icons of the share screen's app strip, in the order of Urls.appNames and Urls.appPackages.
    public static final Integer[] moreApps = {R.drawable.app_icon_1, R.drawable.app_icon_2, R.drawable.app_icon_3};

    /**
     * Entries 0 and 1 name the same drawable, and row 0 is the "none" row; effects holds this same
     * list as an int[].
     */
    public static final Integer[] effectResIds = {R.drawable.effect_1, R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3};
    public static final Integer[] threeDResIds = {R.drawable.three_d_1, R.drawable.three_d_1, R.drawable.three_d_2};
    public static final int[] magicEffects = {R.drawable.magic_1, R.drawable.magic_1, R.drawable.magic_2};
    public static final int[] effects = {R.drawable.effect_1, R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3};
    public static final int[] frames = {R.drawable.frame_1, R.drawable.frame_1, R.drawable.frame_2};
    public static final int[] glares = {R.drawable.glare_1, R.drawable.glare_1, R.drawable.glare_2};

    // Same order in both: the thumbnail of row i shows the shape of row i.
    public static final int[] shapeThumbs = {R.drawable.shape_heart, R.drawable.shape_heart, R.drawable.shape_star};
    /**
     * Keep this array the same length as shapeThumbs, or a row will index past the end of one of
     * them.
     */
    public static final int[] shapeResources = {R.drawable.shape_heart, R.drawable.shape_heart, R.drawable.shape_star};

    // Row 0 blurs the photo itself; the other rows blur these pictures.
    public static final int[] backgroundImages = {R.drawable.background_1, R.drawable.background_1, R.drawable.background_2};

    // One icon per PhotoEditActivity tab, in tab order.
    public static final int[] tabIcons = {R.drawable.tab_tools, R.drawable.tab_effects, R.drawable.tab_magic,
            R.drawable.tab_sticker, R.drawable.tab_text, R.drawable.tab_square_fit, R.drawable.tab_frame,
            R.drawable.tab_signature, R.drawable.tab_glare, R.drawable.tab_filter, R.drawable.tab_shaped};

    public static final int[] emojiStickers = {R.drawable.emoji_001, R.drawable.emoji_002};
    public static final int[] loveStickers = {R.drawable.love_21, R.drawable.love_22};
    public static final int[] monsterStickers = {R.drawable.monster_01, R.drawable.monster_02};
    public static final int[] typeOneStickers = {R.drawable.sticker_type_01};
    public static final int[] typeTwoStickers = {R.drawable.sticker_type_02};
    public static final int[] typeThreeStickers = {R.drawable.sticker_type_03};
    public static final int[] typeFourStickers = {R.drawable.sticker_type_04};

    // File names under assets/textfonts/.
    public static final String[] textFonts = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf"};

    /**
     * Draws the laid-out view with this id into a bitmap of its size. Views may only be looked up
     * and drawn on the main thread, so the save tasks call this from their background threads and
     * wait for the bitmap there.
     */
    public static Bitmap drawOnUiThread(final Activity activity, final int viewId) {
        // The FutureTask is both the Runnable posted to the main thread and the handle the caller
        // waits on, and it carries back either the bitmap or the exception.
        FutureTask<Bitmap> drawing = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                View view = activity.findViewById(viewId);
                // A zero width or height, before layout, makes createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                // Draws the view and its children as they look at this moment.
                view.draw(new Canvas(bitmap));
                return bitmap;
            }
        });
        // When called on the main thread, this runs the task at once, so the get below returns
        // without waiting; from any other thread it queues the task.
        activity.runOnUiThread(drawing);
        try {
            // Blocks until the main thread has drawn; an exception thrown inside call arrives here
            // as an ExecutionException and is rethrown unchecked.
            return drawing.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the bitmap as PNG to a temporary file beside file and moves it over file only once it
     * is whole, so a failed write leaves the old file as it was. Returns false when the write failed.
     */
    public static boolean writePng(Bitmap bitmap, File file) {
        // The temporary file sits in the same folder, so the rename stays within one file system.
        File temp = new File(file.getPath() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                // compress answers false, without throwing, when the stream fails (storage full).
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("PNG not written: " + temp);
                }
                out.flush();
            } finally {
                out.close();
            }
            // The old file is removed first, since how File.renameTo behaves when the target
            // exists depends on the platform.
            if (file.exists()) {
                file.delete();
            }
            if (temp.renameTo(file)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any IOException or a failed rename; a missing save folder makes new
        // FileOutputStream throw and ends up here.
        temp.delete();
        return false;
    }

    /**
     * The toolbar's back action: closes the screen without saving.
     */
    public static void onNavigationBack(Activity activity) {
        activity.finish();
    }
}
