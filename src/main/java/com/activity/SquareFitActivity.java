/*
 * Fits the photo from the "img" extra inside a screen-wide square and fills the space around it,
 * then saves the square back over that file. The filling can be a blurred copy of the photo, a
 * solid colour or a blurred drawable. setupViews decodes the photo once into originalBitmap, which
 * feeds both the foreground and the blur layer, wires the blur bar, reads the rainbow colours and
 * then calls setupListeners. The three bottom buttons switch between the seek bar and the option
 * list, giving the list a new ColorBlendAdapter each time. applyBackgroundColor and
 * setBlurBackground are the public ways to change the container colour or the blur layer. The
 * apply item starts SquareFitSaveTask, which captures rl_img and finishes with RESULT_OK on
 * success.
 */
package com.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import com.welsatra.beautyphotoeditor.adapter.ColorBlendAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.qiushui.blurredview.BlurredView;
import com.touch.listener.ImageTouchListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SquareFitActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageView photoView;
    BlurredView blurView;
    RelativeLayout imageLayout;
    LinearLayout seekBarLayout;

    AVLoadingIndicatorView saveLoader;

    DiscreteSeekBar blurSeekBar;
    int displayWidth;
    int mode = 0;

    LinearLayout blurButton, colorButton, backgroundButton;
    RecyclerView optionGrid;
    LinearLayoutManager gridLayoutManager;
    /**
     * Filled in setupViews; colorButton reads colors[0], so the rainbow array must have at least
     * one entry before that button is tapped.
     */
    int[] colors;

    String imagePath;
    Bitmap originalBitmap;


    /**
     * Captures rl_img with whatever background is active at that moment and overwrites imagePath
     * as PNG. It needs a laid-out view, because a zero size makes createBitmap throw. A failed
     * write leaves the file as it was and returns null.
     */
    private File saveImage() {
        // The folder is only ensured to exist; the bytes go to imagePath, which need not be inside
        // it.
        File folder = new File(EditorUtils.saveFolderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Called from doInBackground, so this capture is requested off the main thread; it takes
        // whatever background, colour or blur, is showing at that instant.
        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

        File publicFile = new File(imagePath);
        if (!EditorUtils.writePng(bitmap, publicFile)) {
            return null;
        }

        // API 19 and later get a scan request for the external-storage root, and older versions a
        // media-mounted broadcast for it. The next broadcast then names the written file so it can
        // be indexed.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

        SquareFitActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(publicFile.getAbsolutePath()))));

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
        getSupportActionBar().setTitle("Square Fit");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorUtils.onNavigationBack(SquareFitActivity.this);
            }
        });

        photoView = (ImageView)findViewById(R.id.iv_photo);
        saveLoader = (AVLoadingIndicatorView)findViewById(R.id.img_save_loader);
        blurView = (BlurredView)findViewById(R.id.iv_background);
        imageLayout = (RelativeLayout)findViewById(R.id.rl_img);

        blurSeekBar = (DiscreteSeekBar)findViewById(R.id.seekbar);
        seekBarLayout = (LinearLayout)findViewById(R.id.lout_seekbar);

        // One decode feeds both layers. CENTER_INSIDE shrinks the photo to fit whole, leaving
        // margins where the background shows: a 4000×3000 photo in a 1080-pixel square view is
        // drawn at 1080×810, with 135-pixel bands above and below.
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        photoView.setImageBitmap(originalBitmap);
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        adjustLayoutSize();

        // The blur layer starts from the original photo, so the default background before any
        // button is tapped is a blurred copy of the photo.
        blurView.setBlurredImg(new BitmapDrawable(getResources(), originalBitmap));

        blurButton = (LinearLayout)findViewById(R.id.lout_blur);
        colorButton = (LinearLayout)findViewById(R.id.lout_color);
        backgroundButton = (LinearLayout)findViewById(R.id.lout_background);

        photoView.setOnTouchListener(new ImageTouchListener());

        optionGrid = (RecyclerView)findViewById(R.id.grid);
        gridLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayout.HORIZONTAL, false);
        optionGrid.setLayoutManager(gridLayoutManager);



        blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Every change, whether or not fromUser is set, passes value straight to the blur
                // layer, which applies it to whichever image it currently holds.
                blurView.setBlurredLevel(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Same reading as elsewhere: 0 for an entry that is not a colour, and recycle only after
        // every index has been read.
        TypedArray ta = getResources().obtainTypedArray(R.array.rainbow);
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        setupListeners();
    }

    /**
     * The colour is painted on the container behind its children, so it shows only where the blur
     * layer is hidden, as colorButton leaves it.
     */
    public void applyBackgroundColor(int color){
        imageLayout.setBackgroundColor(color);
    }

    /**
     * With mode 0, resId is ignored and the original photo is blurred again. Any other mode
     * decodes the drawable resId on each call.
     */
    public void setBlurBackground(int resId, int mode){
        // Making the layer visible again undoes the hiding done by colorButton, so a background
        // image chosen after a colour is not covered.
        blurView.setVisibility(View.VISIBLE);

        //0 : normal blur, else blur from drawable resource
        if(mode == 0){
            blurView.setBlurredImg(new BitmapDrawable(getResources(), originalBitmap));
        }else{
            blurView.setBlurredImg(BitmapFactory.decodeResource(getResources(), resId));
        }
    }

    public void setupListeners(){
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the level bar and hides the option list; the list keeps its current
                // adapter, only its visibility changes.
                if(seekBarLayout.getVisibility() != View.VISIBLE){
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                // The colour button hides the blur layer; the bar needs it shown again.
                blurView.setVisibility(View.VISIBLE);

                optionGrid.setVisibility(View.GONE);
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides both the blur layer and the bar so the container colour shows. It resets
                // the colour to colors[0] and builds a new adapter over the rainbow colours with
                // true, so a colour picked earlier is lost on each tap.
                if(optionGrid.getVisibility() != View.VISIBLE){
                    optionGrid.setVisibility(View.VISIBLE);
                }

                blurView.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);

                imageLayout.setBackgroundColor(colors[0]);
                optionGrid.setAdapter(new ColorBlendAdapter(SquareFitActivity.this, colors, true));

            }
        });

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the blur layer to the original photo before listing
                // EditorUtils.backgroundImages with false. Each tap therefore starts again from
                // the plain blurred photo, even after another drawable was chosen.
                setBlurBackground(0, 0);

                if(optionGrid.getVisibility() != View.VISIBLE){
                    optionGrid.setVisibility(View.VISIBLE);
                }

                seekBarLayout.setVisibility(View.GONE);

                optionGrid.setAdapter(new ColorBlendAdapter(SquareFitActivity.this, EditorUtils.backgroundImages, false));

            }
        });
    }

    /**
     * Same square sizing as the signature screen: for example, a 720-pixel-wide display gives a
     * 720×720 container below the toolbar, with the dimen margins above and below.
     */
    public void adjustLayoutSize(){

        displayWidth = getWindowManager().getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
        imgParams.addRule(RelativeLayout.BELOW, R.id.toolbar);

        imgParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin);
        imgParams.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_margin);


        imageLayout.setLayoutParams(imgParams);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squarefit);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.iv_apply) {
            // The loader shows, the save runs in the background, and the screen closes with
            // RESULT_OK once the photo is saved.
            new SquareFitSaveTask().execute();
        }

        return true;
    }

    /**
     * The result is the saved file, or null when the write failed: then the screen tells so and
     * stays open.
     */
    public class SquareFitSaveTask extends AsyncTask<String, Integer, File> {

        /**
         * Runs on the worker thread from doInBackground; the returned file, or null after a failed
         * write, travels to onSaveComplete through onPostExecute.
         */
        protected File saveInBackground(String... params) {

            return saveImage();
        }

        /**
         * Runs on the main thread, so hiding the loader and finishing are allowed here. On null
         * the apply item can be tapped again to retry.
         */
        protected void onSaveComplete(File saved) {

            saveLoader.hide();
            if (saved == null) {
                Toast.makeText(SquareFitActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }

            setResult(RESULT_OK);
            finish();
        }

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
            // Shown on the main thread before the worker starts, so it covers the whole capture
            // and write.
            saveLoader.show();
        }
    }


}
