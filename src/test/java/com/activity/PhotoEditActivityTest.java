/*
 * Drives the photo editing hub through Robolectric, with one PNG on disk shared by every step.
 * Selecting a tab starts an editor, and an editor's result makes the hub re-read the file. Apply
 * writes over the file and starts sharing, and RESULT_OK then closes the screens one by one back
 * through MainActivity. The failure test opens each saving screen on a file whose folder is
 * deleted, then checks the toast, the absence of any result and the threads that drew. The share
 * test registers a fake installed target and reads the intent started by each button.
 */
package com.activity;

import static com.activity.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    /**
     * Editor screens in tab order: entry i is the activity that tab i must start. The array length
     * is also the expected number of tabs.
     */
    private static final Class<?>[] EDITORS = {ToolActivity.class, EffectActivity.class, MagicActivity.class,
            StickerActivity.class, TextActivity.class, SquareFitActivity.class, FrameActivity.class,
            SignatureActivity.class, GlareActivity.class, FilterActivity.class, ShapedActivity.class};

    @Test
    public void eachTabOpensItsEditorAndAnEditorsResultReloadsThePhoto() throws Exception {
        File photo = photo(0xFF00C000, 0xFF00C000);
        PhotoEditActivity activity = launch(PhotoEditActivity.class, photo);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(EDITORS.length, tabs.getTabCount());
        // Tab 10 is the last entry, ShapedActivity, and its title is read from the custom tab
        // view's Title text.
        assertEquals("Shaped Out", ((TextView) tabs.getTabAt(10).getCustomView().findViewById(R.id.Title)).getText());

        // Starts at 1 because TabLayout selects the first tab as it is added, so select() on tab 0
        // would not be a new selection.
        for (int i = 1; i < EDITORS.length; i++) {
            tabs.getTabAt(i).select();
            // Popping the queued intent means each iteration sees only the editor its own tab
            // started.
            ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(EDITORS[i].getName(), editor.intent.getComponent().getClassName());
            assertEquals(photo.getAbsolutePath(), editor.intent.getStringExtra("img"));
            // Every editor is started with request code 3, the same code the cancelled-result test
            // hands to onActivityResult.
            assertEquals(3, editor.requestCode);
        }
        // After the loop tab 10 is already selected, so this select() is a reselection, and it
        // must still start ShapedActivity.
        tabs.getTabAt(10).select();
        assertEquals(ShapedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An editor wrote its result over the file and answered RESULT_OK.
        Bitmap edited = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Overwriting the file with a solid colour before the result arrives lets the pixel check
        // prove that the screen re-read the file instead of keeping its old bitmap.
        edited.eraseColor(0xFF0000FF);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            edited.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult matches this intent's component to the ShapedActivity start recorded above
        // and delivers that start's request code with RESULT_OK.
        shadowOf(activity).receiveResult(new Intent(activity, ShapedActivity.class), Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        // 0xFF0000FF is the colour just written, and the launched photo had none of it.
        assertEquals(0xFF0000FF, shown.getPixel(5, 5));
    }

    @Test
    public void applySavesOverTheFileOpensShareAndHomeClosesTheChain() throws Exception {
        // Two colours are used so the saved file shows whether each side of the image kept its
        // place.
        File photo = photo(0xFF00C000, 0xFF0000FF);
        PhotoEditActivity activity = launch(PhotoEditActivity.class, photo);
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        // The save completes after the click returns, so the test polls until the share screen has
        // been started.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // The saved PNG is as wide as the rl_img container, so the save renders the on-screen area
        // rather than keeping the source file's size.
        assertEquals(activity.findViewById(R.id.rl_img).getWidth(), saved.getWidth());
        // Sampling 2 px in from each edge at mid-height shows the first colour still on the left
        // and the second on the right, so nothing was cropped away or mirrored.
        assertEquals(0xFF00C000, saved.getPixel(2, saved.getHeight() / 2));
        assertEquals(0xFF0000FF, saved.getPixel(saved.getWidth() - 3, saved.getHeight() / 2));

        // Robolectric only records the share intent, so this separate instance stands in for the
        // screen that intent would open.
        ShareActivity shareScreen = launch(ShareActivity.class, photo);
        shadowOf(shareScreen).clickMenuItem(R.id.iv_home);
        assertTrue(shareScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shareScreen).getResultCode());

        // Delivering RESULT_OK for the share intent must finish the hub with RESULT_OK as well,
        // which passes the close request up the chain.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MainActivity main = launch(MainActivity.class, photo);
        // MainActivity must also finish when it receives RESULT_OK under request code 4.
        main.onActivityResult(4, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedSaveIsToldAndKeepsTheScreenOpenAndTheImageIsDrawnOnTheMainThread() throws Exception {
        // These are the screens whose failing save is checked. SignatureActivity is the one among
        // them that saves through menu_next instead of iv_apply.
        Class<?>[] screens = {PhotoEditActivity.class, ToolActivity.class, EffectActivity.class, MagicActivity.class,
                StickerActivity.class, TextActivity.class, SquareFitActivity.class, SignatureActivity.class, ShapedActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The photo's folder goes away while the screen is open, so the PNG cannot be written.
            File folder = new File(Environment.getExternalStorageDirectory(), "album" + i);
            File photo = new File(folder, "photo.png");
            // photo() makes the file elsewhere, so it is moved into the new folder. Both the mkdir
            // and the move must succeed for the setup to hold.
            assertTrue(folder.mkdir() && photo(0xFF00C000, 0xFF00C000).renameTo(photo));
            Activity activity = launch(screens[i].asSubclass(Activity.class), photo);
            Set<Thread> drawing = drawingThreads(activity);
            // The file is deleted before its folder, since File.delete fails on a folder that is
            // not empty.
            assertTrue(photo.delete() && folder.delete());

            shadowOf(activity).clickMenuItem(screens[i] == SignatureActivity.class ? R.id.menu_next : R.id.iv_apply);
            // ShadowToast counts every toast in the test, so iteration i waits until i + 1 have
            // been shown in total.
            int toasts = i + 1;
            waitUntil(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
            // A failed save must leave the screen open, set no result and start no next screen.
            assertFalse(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertEquals(null, shadowOf(activity).peekNextStartedActivity());
            // The threads collected by drawingThreads must be exactly the main looper's thread;
            // the screen's class name is the failure message.
            assertEquals(screens[i].getName(), Collections.singleton(Looper.getMainLooper().getThread()), drawing);
        }
    }

    @Test
    public void anEditorThatWasCancelledLeavesThePhoto() throws Exception {
        File photo = photo(0xFF00C000, 0xFF00C000);
        PhotoEditActivity activity = launch(PhotoEditActivity.class, photo);
        // The file is gone before the cancel arrives, so a drawable that is still present shows a
        // cancelled result leaves the image alone.
        photo.delete();
        activity.onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertTrue(((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable() != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsToInstalledTargetsAndOpensTheStoreForMissingOnes() throws Exception {
        File photo = photo(0xFF00C000, 0xFF00C000);
        ShareActivity activity = launch(ShareActivity.class, photo);
        // A fake installed app that answers an image ACTION_SEND. lout_insta has no such entry and
        // so falls back to the store.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.whatsapp";
        messenger.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), messenger);

        activity.findViewById(R.id.lout_whatsapp).performClick();
        // The started intent carries the real send intent in EXTRA_INTENT, so it is unwrapped
        // before its package and stream are checked.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The stream is a file: uri built from the photo's path.
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.lout_insta).performClick();
        // With no resolvable target for this row, the button opens a market: store listing
        // instead.
        assertEquals("market://details?id=com.instagram.android", shadowOf(activity).getNextStartedActivity().getDataString());

        // lout_more builds a chooser around a send intent that names no package.
        activity.findViewById(R.id.lout_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent any = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(null, any.getPackage());
        assertEquals(Uri.fromFile(photo), any.getParcelableExtra(Intent.EXTRA_STREAM));

        // Row 0 of gridapp opens the web store listing for Urls.appPackages[0].
        clickRow((RecyclerView) activity.findViewById(R.id.gridapp), 0);
        assertEquals("https://play.google.com/store/apps/details?id=" + Urls.appPackages[0],
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
