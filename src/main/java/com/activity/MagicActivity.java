/*
 * Shows the image whose path comes in the "img" extra inside a square frame as wide as the screen,
 * with a horizontal MagicAdapter list and an overlay view, popImageView, whose opacity the seek
 * bar sets. showBackground and hideBackground show or hide that overlay together with the seek
 * bar. The apply menu item runs MagicSaveTask. It renders the rl_img frame off the UI thread and
 * writes it as a PNG over the same imagePath the screen loaded. It then announces the file to the
 * media scanner, returns RESULT_OK and closes.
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
import com.welsatra.beautyphotoeditor.adapter.MagicAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.helper.ActivityHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MagicActivity extends AppCompatActivity {

    Bitmap bitmap;
    ImageView imageView;
    ImageView popImageView;
    RecyclerView gridView;
    LinearLayoutManager layoutManager;
    Toolbar toolbar;
    int screenWidth;
    String imagePath;
    /**
     * Resource id of the overlay now shown, or 0 when none; set by showBackground and cleared by
     * hideBackground.
     */
    int backgroundRes = 0;
    AVLoadingIndicatorView loader;
    RelativeLayout imageLayout;

    DiscreteSeekBar seekBar;

    /**
     * Looks up views, so it must run after setContentView, as onCreate does.
     */
    public void initViews() {

        // imagePath is both the file decoded below and the file the save overwrites.
        imagePath = getIntent().getStringExtra("img");
        //Setting the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Gives the custom font to the first toolbar TextView whose text equals the activity
        // title, then stops. This runs before setTitle below, so the match is against the title
        // the activity had at that point.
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
        getSupportActionBar().setTitle("Magic Effect");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditorUtils.onNavigationBack(MagicActivity.this);
            }
        });

        imageView = (ImageView) findViewById(R.id.iv_photo);
        loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_img);
        // BitmapFactory.decodeFile gives null for a missing or unreadable file, which leaves the
        // image view empty.
        bitmap = BitmapFactory.decodeFile(imagePath);
        popImageView = (ImageView) findViewById(R.id.ivPop);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Needs imageLayout, found just above.
        resizeLayout();
        seekBar = (DiscreteSeekBar) findViewById(R.id.seekbar);

        gridView = (RecyclerView) findViewById(R.id.grid);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(new MagicAdapter(this, EditorUtils.magicEffects, imagePath));

        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Maps the seek value onto view alpha by dividing by 255, so 255 is fully opaque
                // and 150 is about 0.59.
                popImageView.setAlpha(value / 255.0f);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

    }

    /**
     * Shows the overlay and its seek bar, draws resId as the overlay background, and resets the
     * seek bar to 150, which the listener's mapping turns into alpha 150 / 255, about 0.59.
     */
    public void showBackground(int resId) {
        backgroundRes = resId;
        seekBar.setVisibility(View.VISIBLE);
        popImageView.setVisibility(View.VISIBLE);
        popImageView.setBackgroundResource(resId);
        seekBar.setProgress(150);
    }

    /**
     * Hides the overlay and seek bar; the background resource set on popImageView is left as it
     * was.
     */
    public void hideBackground() {

        backgroundRes = 0;
        seekBar.setVisibility(View.GONE);
        popImageView.setVisibility(View.GONE);
    }

    /**
     * Sizes the frame as a square of screen width under the toolbar, with margins from dimens; a
     * 1080 px wide screen gives a 1080 x 1080 frame.
     */
    public void resizeLayout() {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        int top = (int) getResources().getDimension(R.dimen.top_margin);
        int below = (int) getResources().getDimension(R.dimen.bottom_margin);
        layoutParams.topMargin = top;
        layoutParams.bottomMargin = below;
        imageLayout.setLayoutParams(layoutParams);
    }

    /**
     * Builds a new ActivityHelper on each call.
     */
    public void showHint() {

        ActivityHelper helper = new ActivityHelper(this);
        helper.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {


            // On an OK result for request 3, re-decodes the file at imagePath so that changes
            // written to it show. Only the view gets the new bitmap; the local below shadows the
            // bitmap field, which keeps the one from initViews.
            if (requestCode == 3) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        initViews();
        showHint();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    /**
     * Only iv_apply acts; true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.iv_apply) {
            MagicSaveTask saveTask = new MagicSaveTask();
            saveTask.execute();
        }

        return true;

    }

    /**
     * Runs on the AsyncTask worker thread through doInBackground and gives null when the PNG write
     * fails. Gets a bitmap of the rl_img frame from EditorUtils.drawOnUiThread, writes it over
     * imagePath, then sends the scanner broadcasts.
     */
    @Nullable
    private File saveImage() {

        // Makes the save folder if missing; the result of mkdirs is not checked here.
        File file_dir = new File(EditorUtils.saveFolderPath);
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }


        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

        File file = new File(imagePath);

        // A failed write leaves the file as it was and gives null, so the screen stays open.
        if (!EditorUtils.writePng(bitmap, file)) {
            return null;
        }

        // From API 19 on, the storage root is sent with ACTION_MEDIA_SCANNER_SCAN_FILE; older
        // versions get ACTION_MEDIA_MOUNTED for the same root.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent =
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getAbsolutePath()))));
        return file;
    }

    /**
     * Executed with no arguments. onPreExecute and onPostExecute run on the UI thread around the
     * background save, so the loader is shown before the save and hidden after it.
     */
    public class MagicSaveTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            return saveImage();
        }

        protected void onPreExecute() {
            loader.show();

        }

        /**
         * Returns RESULT_OK and closes this screen once the photo is saved. A failed save is told
         * and leaves the screen open.
         */
        protected void onPostExecute(File result) {

            loader.hide();
            if (result == null) {
                Toast.makeText(MagicActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(MagicActivity.RESULT_OK);
            finish();
        }
    }

}
