/*
 * Shows the photo from the "img" extra in a screen-wide square with two buttons. Rotate turns the
 * photo 90 degrees clockwise, and mirror flips it left to right. Each tap passes a new Matrix to
 * transformPhoto, which replaces the bitmap field with a transformed copy, so taps stack. The done
 * item runs ToolSaveTask, which shows the loader, captures the rl_img area and writes it over
 * imagePath off the main thread. It then finishes with RESULT_OK or stays and shows a toast.
 */
package com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.helper.ActivityHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

/**
 * Plain photo tools: turn the photo by 90 degrees or mirror it, then write the result back over the
 * input file at imagePath.
 */
public class ToolActivity extends AppCompatActivity {

    /**
     * Current state of the photo. It starts as the decoded file and is replaced by every rotate or
     * mirror.
     */
    Bitmap bitmap;
    ImageView imageView;
    Toolbar toolbar;
    int screenWidth;
    String imagePath;
    AVLoadingIndicatorView loader;
    RelativeLayout imageLayout;

    public void initViews() {

        // Must be read first, because decodeFile below uses it.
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
        getSupportActionBar().setTitle("Tools");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditorUtils.onNavigationBack(ToolActivity.this);
            }
        });

        imageView = (ImageView) findViewById(R.id.iv_photo);
        loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_img);
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // resizeLayout uses imageLayout, so it can only run after the findViewById above.
        resizeLayout();


        findViewById(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                // Each press builds a new matrix and turns the current bitmap. Four presses bring
                // the photo back to where it started, and one press turns a 4000 x 3000 photo into
                // 3000 x 4000.
                matrix.postRotate(90);
                transformPhoto(matrix);
            }
        });
        findViewById(R.id.btn_mirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                // Scaling x by -1 flips the photo left to right, so two presses undo each other.
                matrix.preScale(-1, 1);
                transformPhoto(matrix);
            }
        });
    }

    /**
     * Replaces the shown photo with a copy drawn through matrix (a turn or a mirror).
     */
    public void transformPhoto(Matrix matrix) {
        // createBitmap maps the whole source through matrix and moves the result back to the
        // origin, so a turn swaps width and height. The final true asks for filtered sampling.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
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
        setContentView(R.layout.activity_tool);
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
            new ToolSaveTask().execute();
        }
        return true;
    }

    /**
     * Draws the laid-out image area and writes it as PNG over imagePath.
     */
    @Nullable
    private File saveImage() {

        // The save folder is created if it is missing, though the picture itself goes to
        // imagePath.
        File file_dir = new File(EditorUtils.saveFolderPath);
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }

        // Taken from the rl_img view as laid out, not from the bitmap field, so the saved picture
        // is what the square shows after CENTER_CROP.
        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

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

    public class ToolSaveTask extends AsyncTask<String, Void, File> {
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
            // On failure the loader is hidden and the turned or mirrored bitmap stays on screen.
            if (result == null) {
                Toast.makeText(ToolActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }
            // RESULT_OK tells the screen that started this one that imagePath now holds the
            // changed picture.
            setResult(ToolActivity.RESULT_OK);
            finish();
        }
    }

}
