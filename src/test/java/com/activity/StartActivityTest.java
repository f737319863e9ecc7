/*
 * Exercises the launcher screen: its toolbar title and app tiles, the camera and gallery flows
 * that both end by starting MainActivity on a local file, the store links and the menu items, plus
 * the setting and gift screens. The static helpers play the outside app: each pops the intent the
 * screen started, feeds bytes back and delivers RESULT_OK. installCamera must run before the
 * camera button is clicked, because it registers a capture activity and moves external storage
 * where FileProvider resolves the output uri. Each flow's result is checked by comparing the file
 * named by the img extra, byte for byte, with what was fed in.
 */
package com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.welsatra.beautyphotoeditor.utils.Urls;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    /**
     * Sets the activity up fully, then idles queued work so the tiles and toolbar text are in
     * place before any assertion.
     */
    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        EditorTestSupport.idle();
        return activity;
    }

    @Test
    public void opensWithTitleInToolbarFontAndTwoAppTiles() {
        StartActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        String appName = activity.getString(R.string.app_name);
        assertEquals(appName, toolbar.getTitle().toString());
        TextView title = null;
        // The toolbar's title view has no id, so it is found as the child TextView that holds the
        // app name.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(appName)) {
                title = (TextView) child;
            }
        }
        assertNotNull(title);
        // A typeface other than Typeface.DEFAULT shows that a custom font was applied.
        assertNotSame(Typeface.DEFAULT, title.getTypeface());
        assertEquals(EditorUtils.appNames[0], ((TextView) activity.findViewById(R.id.tvapp2)).getText().toString());
        assertEquals(EditorUtils.appNames[1], ((TextView) activity.findViewById(R.id.tvapp3)).getText().toString());
        assertNotNull(activity.findViewById(R.id.ivapp2).getBackground());
        assertNotNull(activity.findViewById(R.id.ivapp3).getBackground());
    }

    /** A camera app on the device: an activity that answers the capture intent. */
    static void installCamera(Activity activity) {
        // Gives the capture intent an activity to resolve to in the shadow package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, the public DCIM folder lies on external storage, where FileProvider looks.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Makes DCIM/Camera under the relocated storage root.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // FileProvider keeps its roots in a static cache, but each test has its own storage folder.
        try {
            // sCache is private and static, so it is reached by reflection. Clearing it makes
            // FileProvider rebuild its roots from the current storage folder.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed field or denied access fails the test rather than leaving stale roots
            // behind.
            throw new AssertionError(e);
        }
    }

    /** Plays the camera: writes the photo through the EXTRA_OUTPUT uri, then answers RESULT_OK. */
    static void takePhoto(Activity activity, byte[] bytes) throws Exception {
        // Pops the next started activity, so the capture must be the first start after the click.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(111, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must use the app's own FileProvider authority, the package name plus
        // ".provider", under the camera/temp path.
        assertEquals(activity.getPackageName() + ".provider", output.getAuthority());
        assertTrue(output.getPath().startsWith("/camera/temp"));
        // Writing through the content resolver puts the bytes in the file behind the uri, as a
        // camera app would.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(bytes);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void cameraResultStartsEditorOnTheWrittenFile() throws Exception {
        StartActivity activity = start();
        installCamera(activity);
        activity.findViewById(R.id.lout_camera).performClick();
        takePhoto(activity, new byte[]{1, 2, 3});

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The bytes need not form an image: the flow only hands the written file on, and the img
        // extra must name a file holding exactly these bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(editor.getStringExtra("img")).toPath()));
    }

    /** Plays the gallery: hands back a content uri that the resolver can open. */
    static void pickPhoto(Activity activity, byte[] bytes) {
        // Gallery results must come back on request code 222. The request is wrapped, and
        // EXTRA_INTENT holds the ACTION_PICK intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(222, pick.requestCode);
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, inner.getAction());
        // Any content uri works here, because an input stream is registered for it on the shadow
        // resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void galleryResultStartsEditorOnACopyOfThePickedBytes() throws Exception {
        StartActivity activity = start();
        activity.findViewById(R.id.lout_gallery).performClick();
        pickPhoto(activity, new byte[]{4, 5, 6, 7});

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The img file holds a copy of the picked stream's bytes, not the content uri itself.
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(new File(editor.getStringExtra("img")).toPath()));
    }

    @Test
    public void appTilesOpenTheirStoreListings() {
        StartActivity activity = start();
        activity.findViewById(R.id.lout_app2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + EditorUtils.appPackages[0], view.getDataString());
        activity.findViewById(R.id.lout_app3).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + EditorUtils.appPackages[1],
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuOpensSettingAndGiftScreens() {
        StartActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.iv_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.iv_gift);
        ShadowActivity.IntentForResult gift = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DisplayBigThemeView.class.getName(), gift.intent.getComponent().getClassName());
        // The gift screen is started for result with request code 1.
        assertEquals(1, gift.requestCode);
    }

    @Test
    public void settingRatesAndSharesThisAppsListing() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Both rate and share point at this app's own listing, built from its package name.
        String listing = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        activity.findViewById(R.id.tv_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(listing, rate.getDataString());
        activity.findViewById(R.id.tv_share).performClick();
        // Share wraps its ACTION_SEND in a chooser, so the send intent is taken from EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(listing));
    }

    @Test
    public void giftScreenListsTheOtherAppsAndOpensTheirListings() {
        DisplayBigThemeView activity = Robolectric.buildActivity(DisplayBigThemeView.class).setup().get();
        EditorTestSupport.idle();
        RecyclerView apps = activity.findViewById(R.id.gridapp);
        // The row count comes from EditorUtils.moreApps.
        assertEquals(EditorUtils.moreApps.length, apps.getAdapter().getItemCount());
        EditorTestSupport.clickRow(apps, 1);
        // Row 1's link and name come from Urls, so Urls and EditorUtils.moreApps must line up row
        // for row.
        assertEquals("https://play.google.com/store/apps/details?id=" + Urls.appPackages[1],
                shadowOf(activity).getNextStartedActivity().getDataString());
        TextView name = apps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvAppName);
        assertEquals(Urls.appNames[1], name.getText().toString());
    }
}
