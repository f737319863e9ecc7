/*
 * Shows the photo read from the path in the "img" extra in a screen-wide square, with a horizontal
 * row of overlays below it. applyEffect and resetEffect show or hide popImageView on top of the
 * photo. The done item starts EffectSaveTask: the loader shows, saveImage captures the square and
 * writes it over imagePath on a background thread, and the screen either finishes with RESULT_OK
 * or stays and shows a toast. screenTitle and createAdapter are the hooks that subclasses
 * override; initViews calls both, so an override changes only the title and the row.
 */
package com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.EffectAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.helper.ActivityHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

/**
 * Screen that lays a chosen effect image over the photo and writes the combined picture back over
 * the input file at imagePath. FrameActivity and GlareActivity extend it.
 */
public class EffectActivity extends AppCompatActivity {

    /**
     * Decoded once from imagePath in initViews; in this class it is used only to fill imageView.
     */
    Bitmap bitmap;
    ImageView imageView;
    /**
     * Overlay view that applyEffect fills and resetEffect hides; FrameActivity and GlareActivity
     * drive it the same way.
     */
    ImageView popImageView;
    RecyclerView gridView;
    LinearLayoutManager layoutManager;
    Toolbar toolbar;
    int screenWidth;
    /**
     * Path from the "img" extra; it is both the source read here and the file the save overwrites.
     */
    String imagePath;
    AVLoadingIndicatorView loader;
    RelativeLayout imageLayout;

    public void initViews() {

        // Must be read first, because decodeFile and createAdapter below both use imagePath.
        imagePath = getIntent().getStringExtra("img");
        //Setting the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Styles the toolbar TextView whose text equals the activity label. It matches by text, so
        // it must run before setTitle replaces that text.
        for (int i = 0; i < toolbar.getChildCount(); i++) {

            View v = toolbar.getChildAt(i);

            if (v instanceof TextView) {

                TextView txt = (TextView) v;
                Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/DancingScript-Regular.otf");
                CharSequence txt_title = this.getTitle();

                if (txt.getText().equals(txt_title)) {

                    txt.setTypeface(myTypeface);
                    break;
                }
            }
        }
        getSupportActionBar().setTitle(screenTitle());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditorUtils.onNavigationBack(EffectActivity.this);
            }
        });

        imageView = (ImageView) findViewById(R.id.iv_photo);
        loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_img);
        bitmap = BitmapFactory.decodeFile(imagePath);
        popImageView = (ImageView) findViewById(R.id.ivPop);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // resizeLayout uses imageLayout, so it can only run after the findViewById above.
        resizeLayout();

        gridView = (RecyclerView) findViewById(R.id.grid);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(createAdapter());
    }

    /**
     * FrameActivity and GlareActivity are this screen with their own title and overlay list.
     */
    String screenTitle() {
        return "Effects";
    }

    /**
     * Package-private hook that runs inside initViews after imagePath is set, so an override may
     * pass imagePath to its adapter.
     */
    RecyclerView.Adapter createAdapter() {
        return new EffectAdapter(this, EditorUtils.effects, imagePath);
    }

    public void applyEffect(int resId) {
        popImageView.setVisibility(View.VISIBLE);
        popImageView.setImageResource(resId);
    }

    /**
     * resId is not read; the overlay is simply hidden.
     */
    public void resetEffect(int resId) {
        popImageView.setVisibility(View.GONE);
    }

    /**
     * Makes the image area a square as wide as the screen, placed below the toolbar.
     */
    public void resizeLayout() {
        // Display width in pixels, used for both sides. On a screen 1080 px wide the area is 1080
        // x 1080, with the dimen margins added above and below.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin);
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_margin);
        imageLayout.setLayoutParams(layoutParams);
    }

    public void showHint() {

        ActivityHelper helper = new ActivityHelper(this);
        helper.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        initViews();
        showHint();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item is reported as handled, but only the done item starts a save.
        if (item.getItemId() == R.id.iv_apply) {
            new EffectSaveTask().execute();
        }
        return true;
    }

    /**
     * Draws the laid-out image area and writes it as PNG over imagePath.
     */
    @Nullable
    private File saveImage() {

        // The save folder is created if it is missing, though the picture itself is written to
        // imagePath.
        File file_dir = new File(EditorUtils.saveFolderPath);
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }

        // The picture comes from the rl_img view as laid out rather than from the bitmap field, so
        // it is what that square area shows at save time.
        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

        File file = new File(imagePath);
        // A failed write returns null, which onPostExecute turns into a toast.
        if (!EditorUtils.writePng(bitmap, file)) {
            return null;
        }

        // Asks the media scanner to pick up the change. From API 19 the storage root is sent as a
        // scan request, and below that as a media-mounted broadcast. In both cases the written
        // file is then scanned on its own.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getAbsolutePath()))));
        return file;
    }

    public class EffectSaveTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            // Runs on AsyncTask's background thread; the File or null it returns is handed to
            // onPostExecute on the main thread.
            return saveImage();
        }

        protected void onPreExecute() {
            loader.show();
        }

        protected void onPostExecute(File result) {

            loader.hide();
            // On failure the loader is already hidden and the screen stays open, so the user can
            // try again.
            if (result == null) {
                Toast.makeText(EffectActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }
            // RESULT_OK tells the screen that started this one for a result that the file at
            // imagePath now holds the edited picture.
            setResult(EffectActivity.RESULT_OK);
            finish();
        }
    }

}
