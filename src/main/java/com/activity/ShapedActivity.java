/*
 * Lets the user lay a coloured shape overlay on the photo named by the "img" extra and save the
 * result back over that file. Two horizontal lists are filled by ShapedAdapter with shape
 * thumbnails and by ShapedColorAdapter with the rainbow_shape colours. onShapeSelected, applyColor
 * and clearShape share selectedShapeRes, so a colour changes nothing until a shape is chosen, and
 * clearing hides the overlay and resets that choice. Saving draws the rl_img container, writes it
 * as PNG over imagePath and finishes with RESULT_OK, so the editing hub reloads the file.
 */
package com.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.helper.ActivityHelper;
import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.ShapedAdapter;
import com.welsatra.beautyphotoeditor.adapter.ShapedColorAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.touch.listener.ImageTouchListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class ShapedActivity extends AppCompatActivity {

    ImageView photoView;
    RelativeLayout imageContainer;
    AVLoadingIndicatorView saveLoader;

    Toolbar toolbar;

    int displayWidth;
    RecyclerView shapeList;
    RecyclerView colorList;
    LinearLayoutManager shapeLayoutManager;
    LinearLayoutManager colorLayoutManager;
    ImageView popupView;
    Bitmap sourceBitmap;
    /**
     * -1 means no shape is chosen. Otherwise it holds the drawable id of the current shape, which
     * applyColor decodes again for each colour.
     */
    int selectedShapeRes = -1;
    /**
     * Filled from the rainbow_shape array in initUi, and passed to the colour list adapter.
     */
    int[] colors;

    String imagePath;

    /**
     * Follows the same steps as PhotoEditActivity.saveLayoutToFile: it draws rl_img at its
     * laid-out size, writes PNG over imagePath, then requests a media scan. The container must
     * have a non-zero size. Returns null if the write failed.
     */
    private File saveLayoutToFile() {
        File newFile = new File(EditorUtils.saveFolderPath);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

        newFile = new File(imagePath);

        if (!EditorUtils.writePng(bitmap, newFile)) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                newFile.getAbsolutePath()))));
        return newFile;
    }
    /**
     * Builds a new bitmap in which every pixel exactly equal to fromColor becomes targetColor. The
     * match is on the full ARGB int, so with fromColor Color.BLACK (0xFF000000) a pixel of
     * 0xFF010101, or a half-transparent black one, is left unchanged. A null source gives null.
     */
    public Bitmap replaceColor(Bitmap src, int fromColor, int targetColor) {
        if(src == null) {
            return null;
        }
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        // Needs width * height ints: a 1000 by 1000 shape needs a 4 MB array on top of the source
        // and result bitmaps.
        int[] pixels = new int[width * height];
        // get pixels
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for(int x = 0; x < pixels.length; ++x) {
            pixels[x] = (pixels[x] == fromColor) ? targetColor : pixels[x];
        }
        // create result bitmap output
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
        // set pixels
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        return result;
    }

    public void initUi(){
        imagePath = getIntent().getStringExtra("img");




        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        for (int x = 0; x < toolbar.getChildCount(); x++) {
            View v = toolbar.getChildAt(x);
            if (v instanceof TextView) {
                TextView textViewTitle = (TextView) v;
                Typeface myCustomFont = Typeface.createFromAsset(this.getAssets(),"fonts/DancingScript-Regular.otf");
                if (textViewTitle.getText().equals(getTitle())) {
                    textViewTitle.setTypeface(myCustomFont);
                    break;
                }

            }
        }
        getSupportActionBar().setTitle("Frame");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorUtils.onNavigationBack(ShapedActivity.this);
            }
        });
        // Copies each colour out before recycle releases the TypedArray; an entry that is not a
        // colour reads as 0 through getColor's default.
        TypedArray ta = this.getResources().obtainTypedArray(R.array.rainbow_shape);
       colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        photoView = (ImageView) findViewById(R.id.iv_photo);
        saveLoader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        imageContainer = (RelativeLayout) findViewById(R.id.rl_img);

        sourceBitmap = BitmapFactory.decodeFile(imagePath);

        popupView = (ImageView) findViewById(R.id.ivPop);
        photoView.setImageBitmap(sourceBitmap);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adjustImageLayout();


        shapeList = (RecyclerView) findViewById(R.id.grid);

        shapeLayoutManager
                = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL, false);
        shapeList.setLayoutManager(shapeLayoutManager);
        ShapedAdapter myShapeAdapter = new ShapedAdapter(this, EditorUtils.shapeThumbs,imagePath);
        shapeList.setAdapter(myShapeAdapter);

        // The overlay, not the photo, receives touches.
        popupView.setOnTouchListener(new ImageTouchListener());

        colorList = (RecyclerView) findViewById(R.id.gridColor);

        colorLayoutManager
                = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);
        ShapedColorAdapter myColorAdapter = new ShapedColorAdapter(this, colors);
        colorList.setAdapter(myColorAdapter);




    }

    /**
     * position indexes EditorUtils.shapeResources, so it must lie within that array. The shape
     * also becomes selectedShapeRes for later recolouring.
     */
    public void onShapeSelected(int position){
        popupView.setVisibility(View.VISIBLE);
        selectedShapeRes = EditorUtils.shapeResources[position];

        // fill the transparent area with the shape color and cut out the black area
        Bitmap shapeBitmap = BitmapFactory.decodeResource(this.getResources(), EditorUtils.shapeResources[position]);
        // Order matters: transparent pixels are filled first, then black pixels become
        // transparent. If the lines were swapped, the black cut-out would be turned transparent
        // and then filled with the shape colour too.
        shapeBitmap = replaceColor(shapeBitmap, Color.TRANSPARENT, getResources().getColor(R.color.shaped));
        shapeBitmap = replaceColor(shapeBitmap, Color.BLACK, Color.TRANSPARENT);
        popupView.setImageBitmap(shapeBitmap);


    }
    /**
     * Decodes the selected resource afresh rather than editing the displayed bitmap, because once
     * filled, the former transparent area no longer equals Color.TRANSPARENT and replaceColor
     * would find nothing to change. With no shape selected, the call does nothing.
     */
    public void applyColor(int color, int position){
        if(selectedShapeRes != -1){
            Bitmap shapeBitmap = BitmapFactory.decodeResource(this.getResources(), selectedShapeRes);
            shapeBitmap = replaceColor(shapeBitmap, Color.TRANSPARENT, color);
            shapeBitmap = replaceColor(shapeBitmap, Color.BLACK, Color.TRANSPARENT);
            popupView.setImageBitmap(shapeBitmap);
        }


    }
    /**
     * Returns to the no-shape state; applyColor then does nothing until onShapeSelected runs
     * again.
     */
    public void clearShape(){
        selectedShapeRes = -1;
        popupView.setVisibility(View.GONE);
    }
    /**
     * Uses the same square sizing as PhotoEditActivity, so the saved image matches the hub's
     * display width.
     */
    public void adjustImageLayout() {
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
        param.addRule(RelativeLayout.BELOW, R.id.toolbar);
        param.topMargin = (int) getResources().getDimension(R.dimen.top_margin);
        param.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_margin);
        imageContainer.setLayoutParams(param);

    }
    public void initHelper(){

        ActivityHelper mActivityHelper = new ActivityHelper(this);
        mActivityHelper.start();

    }


    /**
     * Reloads the photo from imagePath when request code 3 returns RESULT_OK. The overlay and
     * selected shape stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                photoView.setImageBitmap(bitmap);
            }

        }
    }





    /**
     * The layout must be inflated before initUi looks up its views and lists.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shaped);
        initUi();
        initHelper();
    }



    /**
     * menu_done supplies the iv_apply item that triggers saving.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                R.menu.menu_done, menu);

        return true;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.iv_apply:
                // A new task is built for each tap because an AsyncTask instance can execute only
                // once.
                new SaveTask().execute();
                break;

        }
        return true;
    }
    /**
     * Same flow as PhotoEditActivity's SaveTask up to the write, but on success it returns to the
     * caller instead of opening ShareActivity.
     */
    public class SaveTask extends AsyncTask<String, String, File> {

        @Override
        protected void onPreExecute() {
            saveLoader.show();

            super.onPreExecute();
        }

        @Override
        protected File doInBackground(String... params) {
            // saves the edited image back to its file on a background thread

            return saveLayoutToFile();
        }

        /**
         * RESULT_OK under the hub's request code 3 makes PhotoEditActivity reload imagePath, which
         * now holds the saved image. A failed save is told and leaves the screen open.
         */
        protected void onSaved(File saved) {
            saveLoader.hide();
            if (saved == null) {
                Toast.makeText(ShapedActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK);
            finish();

        }

        /**
         * Runs on the UI thread, which onSaved needs in order to hide the loader, show a toast or
         * finish the activity.
         */
        @Override
        protected void onPostExecute(File result) {

            onSaved(result);
        }
    }

}
