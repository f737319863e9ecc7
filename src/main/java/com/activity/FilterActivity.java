/*
 * Loads the photo from the "img" extra into a GPUImageView in a screen-wide square and lists every
 * FilterUtils.FilterConfig by title below it. FilterAdapter gets this activity as its
 * FilterUtils.FilterCallback, so a chosen filter arrives in onFilterSelected and is set on the
 * view at once. The done item runs FilterSaveTask. It shows the loader, renders the decoded bitmap
 * through the current filter off the main thread and writes it over imagePath. It then either
 * finishes with RESULT_OK or stays and shows a toast.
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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.FilterAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.welsatra.beautyphotoeditor.utils.FilterUtils;
import com.helper.ActivityHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Screen that shows the photo through a chosen GPUImage filter and writes the filtered picture back
 * over the input file at imagePath.
 */
public class FilterActivity extends AppCompatActivity implements FilterUtils.FilterCallback {

    /**
     * Decoded bitmap at its full size. saveImage filters this rather than the on-screen view, so
     * the output keeps the source dimensions.
     */
    Bitmap bitmap;
    GPUImageView imageView;
    ListView filterList;
    Toolbar toolbar;
    int screenWidth;
    String imagePath;
    AVLoadingIndicatorView loader;
    RelativeLayout imageLayout;

    public void initViews() {

        // Read before decodeFile and the adapter, which both use it.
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
        getSupportActionBar().setTitle("Filter");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditorUtils.onNavigationBack(FilterActivity.this);
            }
        });

        imageView = (GPUImageView) findViewById(R.id.iv_photo);
        loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_img);
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImage(bitmap);
        resizeLayout();

        // One row per FilterConfig, named by its title; row 0 is the plain photo.
        List<String> names = new ArrayList<>();
        // values() returns declaration order, and the same order is passed as the config list
        // below, so name i and config i describe the same row.
        for (FilterUtils.FilterConfig config : FilterUtils.FilterConfig.values()) {
            names.add(config.title);
        }
        filterList = (ListView) findViewById(R.id.grid);
        filterList.setAdapter(new FilterAdapter(this, names, Arrays.asList(FilterUtils.FilterConfig.values()), imagePath, this));
    }

    public void applyDefaultFilter() {
        // A bare GPUImageFilter passes the image through unchanged, so the view shows the plain
        // photo.
        imageView.setFilter(new GPUImageFilter());
    }

    @Override
    public void onFilterSelected(GPUImageFilter filter) {
        imageView.setFilter(filter);
    }

    /**
     * Makes the image area a square as wide as the screen, placed below the toolbar.
     */
    public void resizeLayout() {
        // Display width in pixels, used for both sides. On a screen 1080 px wide the area is 1080
        // x 1080, with the dimen margins added outside it.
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
        setContentView(R.layout.activity_filter);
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
            new FilterSaveTask().execute();
        }
        return true;
    }

    /**
     * Renders the photo through the chosen filter and writes it as PNG over imagePath.
     */
    @Nullable
    private File saveImage() {

        // The save folder is created if it is missing, though the picture itself goes to
        // imagePath.
        File file_dir = new File(EditorUtils.saveFolderPath);
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }

        // this.bitmap is the field, while the local of the same name holds the filtered copy. For
        // example, a 3000 x 2000 photo is saved as 3000 x 2000 whatever the screen width.
        Bitmap bitmap = imageView.getGPUImage().getBitmapWithFilterApplied(this.bitmap);

        File file = new File(imagePath);
        // A failed write returns null, which onPostExecute turns into a toast.
        if (!EditorUtils.writePng(bitmap, file)) {
            return null;
        }

        // Asks the media scanner to pick up the change. From API 19 the storage root goes out as a
        // scan request, and below that as a media-mounted broadcast. The written file is then
        // scanned on its own.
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

    public class FilterSaveTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            // Runs on AsyncTask's background thread; the File or null it returns reaches
            // onPostExecute on the main thread.
            return saveImage();
        }

        protected void onPreExecute() {
            loader.show();
        }

        protected void onPostExecute(File result) {

            loader.hide();
            // On failure the loader is hidden and the screen stays open with the current filter.
            if (result == null) {
                Toast.makeText(FilterActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }
            // RESULT_OK tells the screen that started this one that imagePath now holds the
            // filtered picture.
            setResult(FilterActivity.RESULT_OK);
            finish();
        }
    }

}
