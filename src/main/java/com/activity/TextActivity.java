/*
 * Shows the photo from the "img" extra in a screen-wide square. Above it sits a text view that
 * mirrors an edit field, and below it a horizontal row of fonts from EditorUtils.textFonts. Typing
 * updates the text view on each change, and applyFont loads a chosen font from assets. The done
 * item runs TextSaveTask: the loader shows, saveImage captures the rl_img area and writes it over
 * imagePath off the main thread. The screen then finishes with RESULT_OK or stays and shows a
 * toast.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.FontAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.helper.ActivityHelper;
import com.touch.listener.ImageTouchListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

/**
 * Screen that writes typed text in a chosen font over the photo and saves the picture back over
 * the input file at imagePath.
 */
public class TextActivity extends AppCompatActivity {

    Bitmap bitmap;
    ImageView imageView;
    /**
     * Text drawn over the photo. Its text follows editText, and its typeface is set by applyFont.
     */
    TextView textView;
    EditText editText;
    RecyclerView gridView;
    LinearLayoutManager layoutManager;
    Toolbar toolbar;
    int screenWidth;
    /**
     * Source path and save target at once.
     */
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
        getSupportActionBar().setTitle("Text");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditorUtils.onNavigationBack(TextActivity.this);
            }
        });

        imageView = (ImageView) findViewById(R.id.iv_photo);
        loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_img);
        bitmap = BitmapFactory.decodeFile(imagePath);
        textView = (TextView) findViewById(R.id.tv_text);
        editText = (EditText) findViewById(R.id.et_text);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // resizeLayout uses imageLayout, so it can only run after the findViewById above.
        resizeLayout();

        gridView = (RecyclerView) findViewById(R.id.grid);
        // HORIZONTAL with reverseLayout false, so the fonts run left to right in array order.
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(new FontAdapter(this, EditorUtils.textFonts));

        // The typed text shows over the photo as it is typed, and can be dragged into place.
        textView.setOnTouchListener(new ImageTouchListener());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, not just the change, so the overlay always equals
                // the field. Clearing the field leaves the overlay empty.
                textView.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * index is the row of EditorUtils.textFonts, which FontAdapter lists in the same order.
     */
    public void applyFont(int index) {
        // Loads a new Typeface from the textfonts asset folder on every call. Index 2 reads
        // textFonts[2] and opens "textfonts/" plus that name. An index past the array throws
        // ArrayIndexOutOfBoundsException, and a missing asset makes createFromAsset throw.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "textfonts/" + EditorUtils.textFonts[index]));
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
        setContentView(R.layout.activity_text);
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
            new TextSaveTask().execute();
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

        // Taken from the rl_img view as laid out rather than from the bitmap field, so it matches
        // what that area shows at save time.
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

    public class TextSaveTask extends AsyncTask<String, Void, File> {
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
            // On failure the loader is hidden and the typed text stays, so the user can save
            // again.
            if (result == null) {
                Toast.makeText(TextActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }
            // RESULT_OK tells the screen that started this one that imagePath now holds the
            // picture with text.
            setResult(TextActivity.RESULT_OK);
            finish();
        }
    }

}
