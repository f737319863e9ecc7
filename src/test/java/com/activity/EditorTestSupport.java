/*
 * Gives the Robolectric screen tests their fixtures and steps. photo writes a two-colour test
 * image, launch opens a screen on it through the "img" extra, and clickRow, touch and menu clicks
 * drive the screen. Robolectric holds main-looper work until idle runs it, so waitUntil keeps
 * idling while a screen's background save posts its drawing back to the main thread. red, green
 * and blue pull channels out of packed ARGB colours for the assertions.
 */
package com.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.beautyphotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Photos, screens and waits shared by the screen tests. */
class EditorTestSupport {

    /** A 100 x 100 PNG on external storage, left half one colour and right half another. */
    static File photo(int left, int right) throws Exception {
        // Pixels with x below 50 take left and the rest take right, so column 49 is left and
        // column 50 is right.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, x < 50 ? left : right);
            }
        }
        // Written under external storage, the same root that EditorUtils.saveFolderPath uses.
        File file = File.createTempFile("photo", ".png", Environment.getExternalStorageDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static <T extends Activity> T launch(Class<T> screen, File photo) {
        Intent intent = new Intent().putExtra("img", photo.getAbsolutePath());
        // setup runs the activity through create, start and resume, so its views exist before idle
        // runs.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Allows twenty seconds in all; each pass idles the main looper so that queued UI work can
        // make the condition true.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(20);
        }
    }

    /** Clicks the apply item and waits until the save task has finished the screen. */
    static Bitmap saveAndRead(Activity activity, int menuId, File photo) throws Exception {
        shadowOf(activity).clickMenuItem(menuId);
        waitUntil(activity::isFinishing);
        // Reads the photo path back because the save writes over the file the screen was launched
        // on.
        assertTrue(shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        return BitmapFactory.decodeFile(photo.getAbsolutePath());
    }

    static Bitmap saveAndRead(Activity activity, File photo) throws Exception {
        return saveAndRead(activity, R.id.iv_apply, photo);
    }

    /** The threads that draw the image area, recorded by a view put into it. */
    static Set<Thread> drawingThreads(Activity activity) {
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        ((ViewGroup) activity.findViewById(R.id.rl_img)).addView(new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                threads.add(Thread.currentThread());
            }
        }, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
        return threads;
    }

    static void clickRow(RecyclerView list, int position) {
        // Scrolling first makes the row's holder exist; otherwise findViewHolderForAdapterPosition
        // returns null for rows that are off screen.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lout_main).performClick();
    }

    private static long eventTime;

    static void touch(View view, int action, float x, float y) {
        // Each event comes 16 ms after the previous one, so a sequence of touches has rising event
        // times.
        eventTime += 16;
        MotionEvent event = MotionEvent.obtain(0, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static int red(int color) {
        // Takes bits 16 to 23. For 0xFF00C000, red is 0, green is 0xC0 (192) and blue is 0.
        return (color >> 16) & 0xFF;
    }

    static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    static int blue(int color) {
        return color & 0xFF;
    }
}
