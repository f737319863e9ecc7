/*
 * Lets the user draw ink over the photo named by the "img" extra, then saves photo and ink
 * together over that same file. setupViews loads the photo into a zoomable view and sizes its
 * container to a screen-wide square. It also reads the rainbow colours and hands them, together
 * with the ink view, to ColorFrameAdapter. The next menu item starts SignatureSaveTask, which
 * shows a loader, runs saveImage on a worker thread and finishes with RESULT_OK on success. The
 * delete item clears only the ink. A RESULT_OK for request 3 reloads the file into the photo view.
 */
package com.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.ColorFrameAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.simplify.ink.InkView;
import com.helper.ActivityHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class SignatureActivity extends AppCompatActivity {
    Toolbar toolbar;
    String imagePath;

    InkView inkView;
    PhotoView photoView;
    RelativeLayout imageLayout;

    AVLoadingIndicatorView saveLoader;

    Bitmap bitmap;

    LinearLayoutManager colorLayoutManager;

    RecyclerView colorGrid;
    int rainbowColors[];


    int displayWidth;

    /**
     * Renders the rl_img container, photo plus ink, at its on-screen size and overwrites imagePath
     * as PNG. It must run after layout: a zero width or height makes createBitmap throw. A failed
     * write leaves the file as it was and returns null.
     */
    private File saveImage() {

        // The save folder is created when absent, but the file written is imagePath itself, so the
        // folder only matters when that path lies inside it.
        File folder = new File(EditorUtils.saveFolderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // saveImage is reached from doInBackground, so this capture is requested from the worker
        // thread; the activity and container id are what EditorUtils needs to find the view.
        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

        File publicFile = new File(imagePath);
        if (!EditorUtils.writePng(bitmap, publicFile)) {
            return null;
        }

        // From API 19 the scan request names the whole external-storage root; older versions get a
        // media-mounted broadcast for that root instead. The broadcast after this block then asks
        // for a scan of just the written file.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

        SignatureActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(publicFile.getAbsolutePath()))));

        return publicFile;
    }


    public void setupViews(){

        imagePath = getIntent().getStringExtra("img");

        toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        for(int i = 0; i < toolbar.getChildCount(); i++){
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView){
                TextView textView = (TextView)view;
                Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/DancingScript-Regular.otf");
                if(textView.getText().equals(getTitle())){
                    textView.setTypeface(myTypeface);
                    break;
                }

            }
        }
        getSupportActionBar().setTitle("Signature");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorUtils.onNavigationBack(SignatureActivity.this);
            }
        });


        // Copies each entry of the rainbow array into an int, using 0 for an entry that is not a
        // colour. recycle releases the TypedArray, so it must come after the loop has read every
        // index.
        TypedArray ta = getResources().obtainTypedArray(R.array.rainbow);
        rainbowColors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            rainbowColors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        inkView = (InkView)findViewById(R.id.ink);

        imageLayout = (RelativeLayout)findViewById(R.id.rl_img);
        saveLoader = (AVLoadingIndicatorView)findViewById(R.id.img_save_loader);


        // Decoded at full size into a field; the photo view crops it with CENTER_CROP to fill the
        // square container that adjustLayoutSize sets.
        bitmap = BitmapFactory.decodeFile(imagePath);

        photoView = (PhotoView)findViewById(R.id.ivMain);
        photoView.setImageBitmap(bitmap);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        adjustLayoutSize();

        colorGrid = (RecyclerView)findViewById(R.id.gridColorFrame);

        colorLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayout.HORIZONTAL, false);
        colorGrid.setLayoutManager(colorLayoutManager);

        colorGrid.setAdapter(new ColorFrameAdapter(this, rainbowColors, inkView));


    }

    /**
     * Makes rl_img a square as wide as the display, placed below the toolbar with the top and
     * bottom margins from dimens. For example, a display 1080 pixels wide gives a 1080×1080
     * container whatever the photo's shape.
     */
    public void adjustLayoutSize(){

        displayWidth = getWindowManager().getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
        imgParams.addRule(RelativeLayout.BELOW, R.id.toolbar);

        imgParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin);
        imgParams.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_margin);


        imageLayout.setLayoutParams(imgParams);
    }

    public void initHelper() {
        // init runs after setupViews in onCreate, so every view is already bound when the helper
        // starts.
        new ActivityHelper(this).init();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // For request 3 the file at imagePath is decoded again and shown, while the bitmap
            // field and the ink keep their earlier state; any other code or result leaves the
            // photo as it was.
            if (requestCode == 3) {

                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                    photoView.setImageBitmap(bitmap);
                }
            }

        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        setupViews();
        initHelper();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signature, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_next) {
            // The save goes through the task so that the loader shows before the capture and the
            // screen closes only after the write.
            new SignatureSaveTask().execute();
        }else if(id == R.id.iv_delete){
            // Clearing touches only the ink view; the photo and the file on disk stay as they are.
            inkView.clear();
        }

        return true;
    }

    /**
     * The result is the saved file, or null when the write failed: then the screen tells so and
     * stays open instead of finishing with RESULT_OK.
     */
    public class SignatureSaveTask extends AsyncTask<String, Integer, File> {

        protected File saveInBackground(String... params) {

            return saveImage();
        }

        protected void onSaveComplete(File saved) {
            saveLoader.hide();
            if (saved == null) {
                Toast.makeText(SignatureActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }

            setResult(RESULT_OK);
            finish();
        }

        /**
         * doInBackground and onPostExecute only forward to saveInBackground and onSaveComplete.
         * The first runs on the worker thread; the second runs on the main thread, where hiding
         * the loader, showing the toast and finishing the activity are allowed.
         */
        @Override
        protected File doInBackground(String... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(File result) {
            onSaveComplete(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the loader stays visible for the
            // whole capture and write.
            saveLoader.show();
        }
    }


}
