/*
 * Shows the photo whose path arrives in the "img" extra and lets the user share that file.
 * setupViews is called from onCreate after setContentView, so every view it looks up must exist in
 * activity_share. Five buttons each pass a package string to shareToApp. That method asks the
 * package manager which activities accept an image send and pins the intent to the first one whose
 * package or class name contains the string. When no listed activity matches, it opens a market:
 * page for that package instead. The more button skips the package step and offers every image
 * receiver.
 */
package com.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.MoreAppsAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;

import java.io.File;
import java.util.List;

public class ShareActivity extends AppCompatActivity {
    String imagePath;
    ImageView imageView;
    Toolbar toolbar;

    LinearLayout instaLayout, twitterLayout, facebookLayout, whatsappLayout, gmailLayout, moreLayout;


    RecyclerView appGrid;
    LinearLayoutManager gridLayoutManager;

    /**
     * Matching is a substring test on the lowercased package and class names, so the argument must
     * be lowercase to ever match; a request for "com.a" would also match a package "com.ab" listed
     * earlier. Only the first match is used.
     */
    private void shareToApp(String packageName,String filePath){

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);



        sharingIntent.setType("image/*");

        PackageManager packManager = getPackageManager();
        // The query runs while the intent carries only its action and type, so the extras added
        // below play no part in which activities are listed.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(sharingIntent, 0);

        // Nothing happens when no app can receive an image
        if(!resolvedInfoList.isEmpty()){
            boolean resolved = false;
            for(ResolveInfo resolveInfo: resolvedInfoList){
                if(resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName) ||
                        resolveInfo.activityInfo.name.toLowerCase().contains(packageName) ){
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "your text");

                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));

                    // Pinning the package means the chooser below lists only that package's
                    // activities that accept this intent.
                    sharingIntent.setPackage(resolveInfo.activityInfo.packageName);
                    resolved = true;
                    break;
                }
            }
            if(resolved){
                startActivity(Intent.createChooser(sharingIntent, "Select"));
            }else{
                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                appStoreIntent.setData(Uri.parse("market://details?id=" + packageName));
                startActivity(appStoreIntent);
            }
        }


    }


    public void setupViews(){
        // The same path is decoded for the preview and passed unchanged to every share action; if
        // it cannot be decoded, the preview stays empty but the buttons still share the path.
        imagePath = getIntent().getStringExtra("img");
        imageView = (ImageView)findViewById(R.id.ivImg);

        toolbar = (Toolbar)findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Walks the toolbar's children to find the title TextView by comparing its text with the
        // activity title, and gives only that view the script font. This runs before setTitle
        // below, so the match uses the starting title; the font asset is loaded again for each
        // TextView visited until the match.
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
        getSupportActionBar().setTitle("Share Photo");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bitmap bmp = BitmapFactory.decodeFile(imagePath);

        imageView.setImageBitmap(bmp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        instaLayout = (LinearLayout)findViewById(R.id.lout_insta);
        twitterLayout = (LinearLayout)findViewById(R.id.lout_twitter);
        facebookLayout = (LinearLayout)findViewById(R.id.lout_facebook);
        whatsappLayout = (LinearLayout)findViewById(R.id.lout_whatsapp);
        gmailLayout = (LinearLayout)findViewById(R.id.lout_gamil);
        moreLayout = (LinearLayout)findViewById(R.id.lout_more);

        appGrid = (RecyclerView)findViewById(R.id.gridapp);

        // Lays the adapter's items out as one horizontally scrolling row; the list itself comes
        // from EditorUtils.moreApps.
        gridLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayout.HORIZONTAL, false);
        appGrid.setLayoutManager(gridLayoutManager);

        appGrid.setAdapter(new MoreAppsAdapter(this, EditorUtils.moreApps));

        instaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.instagram.android",imagePath);
            }
        });
        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.twitter.android",imagePath);
            }
        });
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.facebook.orca",imagePath);
            }
        });
        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.whatsapp",imagePath);
            }
        });
        gmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.google.android.apps.plus",imagePath);
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the type and the stream, with no package and no query, so the system
                // chooser lists every app that accepts an image. The clear-when-task-reset flag
                // asks that the chosen activity be removed from this task when the task is reset
                // from the launcher.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                Uri screenshotUri = Uri.fromFile(new File(imagePath));

                intent.setType("image/*");
                intent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(intent, "Share image using"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true for every item marks it as handled; only iv_home acts, ending the screen
        // with RESULT_OK.
        if(item.getItemId() == R.id.iv_home){

            setResult(RESULT_OK);
            finish();
        }
        return true;
    }
}
