/*
 * Main editing screen. It shows the image from the "img" extra in a zoomable PhotoView inside a
 * screen-wide square frame, and it can lay a blend image over it in blendView, tinted through a
 * LightingColorFilter. blendResId is 0 when no blend is shown, and the colour picker and photo
 * taps recolour the blend only when it is not 0. The buttons switch the thumbnail list between the
 * effect and 3D sets. The menu can take a camera photo (request 111) or pick one from the gallery
 * (222); either replaces imagePath and the shown bitmap. Apply saves the frame to a new PNG and
 * opens PhotoEditActivity (request 4), and an OK result from it closes this screen with RESULT_OK.
 */
package com.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.ThumbnailAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.welsatra.beautyphotoeditor.utils.ImageUtils;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.helper.ActivityHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MainActivity extends AppCompatActivity {

    Bitmap bitmap;
    RecyclerView gridView;
    LinearLayoutManager layoutManager;
    /**
     * Replaced on every applyLightingFilter call.
     */
    Canvas canvas;
    /**
     * Set by saveImageFile on the worker thread and read in onPostExecute to rebuild the saved
     * path.
     */
    String savedFileName;
    String imagePath;
    ImageView blendView;
    PhotoView photoView;
    int screenWidth;
    RelativeLayout imageLayout;
    LinearLayout effectButton;
    LinearLayout button3D;
    LinearLayout colorButton;
    AVLoadingIndicatorView loader;
    Toolbar toolbar;
    /**
     * "file:" plus the absolute path of the camera temp file, set by createTempImageFile and
     * parsed back in onActivityResult for request 111.
     */
    String cameraPath;
    File selectedFile;

    int blendResId = 0;
    /**
     * Starts as white; changed by the picker's OK button, or by a photo tap while a blend is
     * shown.
     */
    int selectedColor;

    public void initViews() {

        imagePath = getIntent().getStringExtra("img");
        selectedColor = getResources().getColor(R.color.white);
        //Setting the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);


        // Gives the custom font to the first toolbar TextView whose text equals the activity
        // title, before setTitle changes it below.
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

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        photoView = (PhotoView) findViewById(R.id.iv_photo);
        loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        blendView = (ImageView) findViewById(R.id.ivBlend);
        imageLayout = (RelativeLayout) findViewById(R.id.rl_img);
        effectButton = (LinearLayout) findViewById(R.id.loutEffect);
        button3D = (LinearLayout) findViewById(R.id.lout3D);
        colorButton = (LinearLayout) findViewById(R.id.loutColor);

        bitmap = BitmapFactory.decodeFile(imagePath);
        photoView.setImageBitmap(bitmap);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reads the drawable's intrinsic size, so it must come after setImageBitmap.
        setupLayout();

        photoView.setOnPhotoTapListener(new PickColorListener());

        gridView = (RecyclerView) findViewById(R.id.grid);
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        gridView.setLayoutManager(layoutManager);
        // The list starts on the effect set, as the effect button would set it.
        gridView.setAdapter(new ThumbnailAdapter(this, EditorUtils.effectResIds, imagePath));
        bindListeners();


    }

    /**
     * Tints with white whatever selectedColor holds, so a colour chosen earlier is not reapplied
     * to a new blend.
     */
    public void showBlend(int blendResId) {

        this.blendResId = blendResId;
        blendView.setVisibility(View.VISIBLE);
        applyBlendColor(getResources().getColor(R.color.white), this.blendResId);

    }

    /**
     * Decodes the resource again on each call and passes color as both the multiply and the add
     * colour of the filter.
     */
    public void applyBlendColor(int color, int resId) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        applyLightingFilter(bitmap, blendView, color, color);
    }

    /**
     * Each button first shows the hint. The effect and 3D buttons put a new ThumbnailAdapter on
     * the grid, built with the current imagePath. The colour button opens the picker.
     */
    public void bindListeners() {


        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showHint();
                gridView.setAdapter(new ThumbnailAdapter(MainActivity.this, EditorUtils.effectResIds, imagePath));
            }
        });

        button3D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showHint();
                gridView.setAdapter(new ThumbnailAdapter(MainActivity.this, EditorUtils.threeDResIds, imagePath));
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showHint();
                showColorPicker();
            }
        });

    }

    /**
     * The dialog always opens on white. Only the OK button changes state: it stores the colour and
     * recolours the blend if one is shown. Selecting while dragging and cancel leave everything as
     * it was.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose Background color")
                .initialColor(getResources().getColor(R.color.white))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                        MainActivity.this.selectedColor = selectedColor;

                        if (blendResId != 0) {

                            applyBlendColor(MainActivity.this.selectedColor, blendResId);
                        }

                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();

    }


    /**
     * Setting 0 turns off recolouring by tap and picker until showBlend runs again.
     */
    public void hideBlend() {

        blendResId = 0;
        blendView.setVisibility(View.GONE);
    }


    /**
     * Sizes rl_img as a screen-wide square under the toolbar; a 1080 px wide screen gives a 1080 x
     * 1080 frame.
     */
    public void setupLayout() {


        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        int top = (int) getResources().getDimension(R.dimen.top_margin);
        int below = (int) getResources().getDimension(R.dimen.bottom_margin);
        layoutParams.topMargin = top;
        layoutParams.bottomMargin = below;
        imageLayout.setLayoutParams(layoutParams);

        // Maps the drawable's intrinsic rectangle through the current image matrix to get its
        // shown size; only the height is used, and only for logging.
        RectF imageRect = new RectF();
        imageRect.right = photoView.getDrawable().getIntrinsicWidth();
        imageRect.bottom = photoView.getDrawable().getIntrinsicHeight();
        photoView.getImageMatrix().mapRect(imageRect);
        int width = (int) imageRect.width();
        int height = (int) imageRect.height();
        Log.e("height", "" + height);
    }

    public void showHint() {


        ActivityHelper helper = new ActivityHelper(this);
        helper.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK) {

            // Request 111 is the camera photo, written to the file named by cameraPath.
            if (requestCode == 111)
                try {


                    // cameraPath has the form "file:/sdcard/DCIM/Camera/temp123.jpg", and getPath
                    // gives "/sdcard/DCIM/Camera/temp123.jpg".
                    Uri selectedImageUri = Uri.parse(cameraPath);
                    File imageFile = new File(selectedImageUri.getPath());
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(imageFile);
                    } catch (FileNotFoundException e) {
                        // Opening the stream only checks that the camera wrote the file; a missing
                        // file leaves the screen as it was.
                        return;
                    }
                    fis.close();

                    // Passes no MIME types and a callback that does nothing.
                    MediaScannerConnection.scanFile(this, new String[]{selectedImageUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });


                    // The grid's current adapter keeps the old path until a list button builds a
                    // new one.
                    imagePath = imageFile.getAbsolutePath();
                    bitmap = BitmapFactory.decodeFile(imagePath);

                    photoView.setImageBitmap(bitmap);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else if (requestCode == 222) {
                // Request 222 is the gallery pick. ImageUtils.getFileFromUri turns the content Uri
                // into a File, and any exception is printed and leaves the image as it was.
                Uri selectedImageUri = data.getData();
                try {
                    selectedFile = ImageUtils.getFileFromUri(MainActivity.this, selectedImageUri);
                    imagePath = selectedFile.getAbsolutePath();
                    bitmap = BitmapFactory.decodeFile(imagePath);

                    photoView.setImageBitmap(bitmap);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {

                // Request 2 closes this screen only when it returns data.
                if (data != null) {

                    setResult(MainActivity.RESULT_OK);
                    finish();
                }
            } else if (requestCode == 4) {
                // Request 4 is PhotoEditActivity, opened after a save.
                setResult(MainActivity.RESULT_OK);
                finish();
            }


        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        showHint();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    /**
     * Apply saves and opens the next screen, camera starts a capture, and gallery opens a chooser
     * with request 222; true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.iv_apply) {
            SaveImageTask saveTask = new SaveImageTask();
            saveTask.execute();
        } else if (id == R.id.iv_camera) {

            try {
                dispatchCameraIntent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.iv_gallery) {

            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select File"), 222);

        }

        return true;

    }

    /**
     * Runs on the worker thread through doInBackground. Names the file "image" plus the current
     * time in milliseconds plus ".png", renders the rl_img frame, writes it, and then sends the
     * scanner broadcasts.
     */
    @Nullable
    private File saveImageFile() {

        File file_dir = new File(EditorUtils.saveFolderPath);
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }

        savedFileName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";
        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

        // saveFolderPath is joined by plain concatenation, so it must end with a path separator. The
        // same path is passed on in onPostExecute.
        File file = new File(EditorUtils.saveFolderPath + savedFileName);
        // A failed write gives null, so no edit screen opens on a missing file.
        if (!EditorUtils.writePng(bitmap, file)) {
            return null;
        }

        // From API 19 on, the storage root is sent with ACTION_MEDIA_SCANNER_SCAN_FILE; older
        // versions get ACTION_MEDIA_MOUNTED.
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
     * Executed with no arguments; the loader is shown on the UI thread before the save and hidden
     * after it.
     */
    public class SaveImageTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            return saveImageFile();
        }

        protected void onPreExecute() {
            loader.show();

        }

        /**
         * Opens PhotoEditActivity on the saved file with request code 4. An OK result from it
         * closes this screen as well. A failed save is told and opens nothing.
         */
        protected void onPostExecute(File result) {

            loader.hide();
            if (result == null) {
                Toast.makeText(MainActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(MainActivity.this, PhotoEditActivity.class);
            intent.putExtra("img", EditorUtils.saveFolderPath + savedFileName);
            startActivityForResult(intent, 4);

        }
    }

    /**
     * Crops one pixel off the right and bottom, scales the result to a screenWidth square, shows
     * it, then draws it onto itself through the filtered paint. A 500 x 500 resource becomes 499 x
     * 499, then 1080 x 1080 on a 1080 px screen.
     */
    private void applyLightingFilter(Bitmap bitmap, ImageView target, int mul, int add) {

        Bitmap dest = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint paint = new Paint();
        // LightingColorFilter turns each colour channel c into c times mul over 255 plus add,
        // clamped to 255. With both set to 0x804020, a red of 100 gives 100 * 128 / 255 + 128,
        // about 178; with white, every channel reaches 255.
        paint.setColorFilter(new LightingColorFilter(mul, add));
        Bitmap scaled = Bitmap.createScaledBitmap(dest, screenWidth, screenWidth, true);
        target.setImageBitmap(scaled);
        canvas = new Canvas(scaled);
        canvas.drawBitmap(scaled, 0, 0, paint);
    }

    private class PickColorListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {

            // x and y are fractions (0 to 1) of the shown image, so they scale to bitmap pixels.
            // A tap at (0.5, 0.25) on a 400 x 300 bitmap reads pixel (200, 75).
            int positionX = (int) (x * ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth());
            int positionY = (int) (y * ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getHeight());

            // Clamp the touch point to the bitmap bounds
            if (positionX < 0) {
                positionX = 0;
            } else if (positionX > ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() - 1) {
                // A tap on the right edge gives x = 1.0, which is 400 on a 400-wide bitmap.
                // getPixel would reject that, so it becomes 399.
                positionX = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() - 1;
            }
            if (positionY < 0) {
                positionY = 0;
            } else if (positionY > ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getHeight() - 1) {
                positionY = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getHeight() - 1;
            }

            // Reads from the bitmap the PhotoView shows, which is the photo and not the blend
            // overlay.
            int color = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(positionX, positionY);


            // With no blend shown, a tap changes nothing, not even selectedColor.
            if (blendResId != 0) {

                selectedColor = color;
                applyBlendColor(selectedColor, blendResId);
            }

        }
    }

    /**
     * Acts only when some app can handle ACTION_IMAGE_CAPTURE. It makes a temp file, wraps it in a
     * FileProvider Uri whose authority is the package name plus ".provider", grants that Uri to
     * the capturing apps, and starts the capture with request 111. If the temp file fails, it
     * returns without launching.
     */
    private void dispatchCameraIntent() throws IOException {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createTempImageFile();

                if (photoFile == null)
                    return;
            } catch (IOException ex) {
                // Error occurred while creating the File

                return;
            }
            // Continue only if the File was successfully created

            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", photoFile);

            // Every app that can take the capture intent gets read and write access to the Uri, so
            // whichever one runs can write the photo into it.
            List<ResolveInfo> resInfoList =
                    this.getPackageManager()
                            .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                this.grantUriPermission(
                        packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }


            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, 111);
        }
    }


    private File createTempImageFile() throws IOException {
        // createTempFile puts generated characters between "temp" and ".jpg". A missing
        // DCIM/Camera folder is made first; if it cannot be made or written, createTempFile throws
        // and dispatchCameraIntent returns without launching.
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        cameraDir.mkdirs();
        File file = File.createTempFile("temp", ".jpg", cameraDir);
        // Keeping the "file:" prefix lets onActivityResult parse cameraPath as a Uri and take its
        // path.
        cameraPath = "file:" + file.getAbsolutePath();

        return file;
    }

}
