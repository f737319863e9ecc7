/*
 * Serves as the launch screen: it gets a photo from a camera app or from the gallery and hands the
 * file path to MainActivity under the "img" extra. initViews wires the toolbar, the labels and two
 * promoted app entries. From API 23 it also requests storage and camera permissions in one batch,
 * then setClickListeners attaches the actions. The camera path makes a file under DCIM/Camera,
 * keeps its "file:" form in cameraUri and starts the capture with request code 111, while the
 * gallery path starts a chooser with code 222. onActivityResult turns either result into a file
 * path and starts the editor.
 */
package com.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.welsatra.beautyphotoeditor.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StartActivity extends AppCompatActivity {

    /**
     * Holds "file:" plus the absolute path of the last file made by createImageFile;
     * onActivityResult parses it back to a path when code 111 returns.
     */
    String cameraUri;
    LinearLayout cameraButton;
    TextView cameraLabel;

    LinearLayout galleryButton;

    LinearLayout app2Layout;
    LinearLayout app3Layout;
    ImageView app2Icon;
    ImageView app3Icon;
    TextView app2Label;
    TextView app3Label;

    Toolbar toolbar;
    /**
     * File resolved from the gallery pick in onActivityResult; its absolute path is what the
     * editor receives.
     */
    File pickedFile;
    TextView galleryLabel;
    Bitmap bitmap;


    // Returns false when the permission is missing and no rationale should be shown
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermissionIfNeeded(List<String> permissionsList, String permission) {

        // A granted permission adds nothing and yields true, so only missing permissions reach
        // permissionsList.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            // A missing permission with no rationale to show, as on a first request, returns false
            // so the caller records a display name for it.
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called only when initViews finds SDK 23 or higher, since checkSelfPermission and
     * requestPermissions exist from API M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestAppPermissions() {


        // permissionsNeeded collects display names for permissions that returned false, and
        // permissionsList collects the platform names to request. Both branches below send the
        // same permissionsList with code 124.
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();


        if (!addPermissionIfNeeded(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Read Storage");
        }
        if (!addPermissionIfNeeded(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Write Storage");
        }
        if (!addPermissionIfNeeded(permissionsList, Manifest.permission.CAMERA)) {
            permissionsNeeded.add("Camera");
        }
        // Example: with storage granted and camera never asked, permissionsList holds only CAMERA
        // and permissionsNeeded holds "Camera", and the request still goes out; with all three
        // granted both lists stay empty and no dialog appears.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() <= 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
        }
    }

    /**
     * Starts a capture only when some app can handle ACTION_IMAGE_CAPTURE; otherwise the click
     * does nothing.
     */
    private void dispatchCameraIntent() throws IOException {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException from createImageFile is swallowed, leaving photoFile null so no
                // capture starts.
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // getUriForFile builds a content URI under the authority made of the package name
                // plus ".provider"; the camera app writes through this URI rather than a raw path.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile);
                // Every activity able to handle the capture gets read and write access to the URI,
                // because which app the user picks is not known in advance.
                Iterator<ResolveInfo> it = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
                while (it.hasNext()) {
                    grantUriPermission(it.next().activityInfo.packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Code 111 is the value onActivityResult matches to read the photo back from
                // cameraUri.
                startActivityForResult(takePictureIntent, 111);
            }
        }
    }

    /**
     * Example: createTempFile puts a generated number between prefix and suffix, giving a name
     * such as temp123.jpg in DCIM/Camera, and cameraUri then becomes "file:" followed by that
     * absolute path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "temp";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        // A new device may have no DCIM/Camera yet. createTempFile throws IOException when the
        // directory cannot be made or written.
        storageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored as a "file:" string so onActivityResult can recover the path with Uri.parse and
        // getPath.
        cameraUri = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Must run after setContentView, since every findViewById here reads the activity_start
     * layout.
     */
    public void initViews() {

        toolbar = findViewById(R.id.toolbar);



        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setHomeButtonEnabled(false);

        // Finds the toolbar's title TextView by matching its text to the activity title, gives it
        // the script font at size 30, and stops at the first match.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/DancingScript-Regular.otf");
                if (tv.getText().equals(this.getTitle())) {
                    tv.setTypeface(myTypeface);
                    tv.setTextSize(30.0f);
                    break;
                }
            }
        }
        // The title is set after the font loop, so the match above compares against the activity
        // title, not this string.
        this.getSupportActionBar().setTitle(this.getResources().getString(com.wang.avi.R.string.app_name));

        cameraButton = findViewById(R.id.lout_camera);
        galleryButton = findViewById(R.id.lout_gallery);
        app2Layout = findViewById(R.id.lout_app2);
        app3Layout = findViewById(R.id.lout_app3);
        app2Icon = findViewById(R.id.ivapp2);
        app3Icon = findViewById(R.id.ivapp3);
        app2Label = findViewById(R.id.tvapp2);
        app3Label = findViewById(R.id.tvapp3);



        // Index 0 and index 1 of EditorUtils.appNames, appIcons and appPackages describe the same
        // two promoted apps, so those arrays need at least two entries in matching order.
        app2Label.setText(EditorUtils.appNames[0]);
        app3Label.setText(EditorUtils.appNames[1]);

        cameraLabel = findViewById(R.id.tvCamera);
        galleryLabel = findViewById(R.id.tvGallery);


        Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/DancingScript-Regular.otf");
        cameraLabel.setTypeface(myTypeface);
        galleryLabel.setTypeface(myTypeface);
        app2Label.setTypeface(myTypeface);
        app3Label.setTypeface(myTypeface);

        app2Icon.setBackgroundResource(EditorUtils.appIcons[0]);
        app3Icon.setBackgroundResource(EditorUtils.appIcons[1]);

        if (Build.VERSION.SDK_INT >= 23) {
            requestAppPermissions();
        }
        setClickListeners();
    }

    /**
     * Opens the store details page for EditorUtils.appPackages[i] with ACTION_VIEW; i is 0 or 1
     * from the listeners below.
     */
    public void openStoreListing(int i) {
        String url = "https://play.google.com/store/apps/details?id=" + EditorUtils.appPackages[i];
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The two app entries open store pages, camera goes through dispatchCameraIntent with code
     * 111, and gallery picks an image with code 222.
     */
    public void setClickListeners() {

        app2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreListing(0);
            }
        });
        app3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreListing(1);
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dispatchCameraIntent();
                } catch (IOException e) {
                    // A failure to start the camera is only printed; the user sees no message.
                    e.printStackTrace();
                }
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), 222);
            }
        });

    }

    /**
     * Any result other than RESULT_OK, such as a cancelled capture or pick, is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) return;
        // Both photo sources pass MainActivity an absolute path under "img" and start it with code
        // 4.
        final Intent editActIntent = new Intent(this, MainActivity.class);

        if (requestCode == 111) {
            try {
                Uri photoUri = Uri.parse(cameraUri);
                File file = new File(photoUri.getPath());
                try {
                    // Opening and closing a stream checks that the camera app wrote the file; if
                    // it is missing, FileNotFoundException ends the method without starting the
                    // editor.
                    new FileInputStream(file).close();
                    // Scanning the new file lets the media store list it; the completion callback
                    // does nothing.
                    MediaScannerConnection.scanFile(this, new String[]{photoUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    editActIntent.putExtra("img", file.getAbsolutePath());
                    startActivityForResult(editActIntent, 4);
                } catch (FileNotFoundException e) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 222) {
            Uri selectedImageUri = data.getData();
            try {
                // ImageUtils.getFileFromUri turns the picked URI into a File; any exception while
                // resolving it is printed and the editor is not started.
                pickedFile = ImageUtils.getFileFromUri(this, selectedImageUri);
                editActIntent.putExtra("img", pickedFile.getAbsolutePath());
                startActivityForResult(editActIntent, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2 && data != null) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Any exception from recycling is printed so that super.onDestroy still runs.
        try {
            bitmap.recycle();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens with startActivity and the gift screen with request code 1; every item,
        // matched or not, is reported as handled.
        int id = item.getItemId();

        if (id == R.id.iv_setting) {
            Intent setting = new Intent(StartActivity.this, SettingActivity.class);
            startActivity(setting);
        } else if (id == R.id.iv_gift) {
            Intent gift = new Intent(StartActivity.this, DisplayBigThemeView.class);
            startActivityForResult(gift, 1);
        }

        return true;
    }

}
