/*
 * Sets up the toolbar with a back arrow and wires the rate and share rows. Both rows use one store
 * listing URL built from this app's package name. Rate opens that URL with ACTION_VIEW, and share
 * sends it as plain text through a chooser.
 */
package com.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;

/**
 * The app keeps no preferences, so this page offers two rows: rate the app and share the app,
 * both through this app's store listing.
 */
public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Styles the toolbar TextView whose text equals the activity label. The match is by text,
        // so this must run before setTitle replaces the shown title.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/DancingScript-Regular.otf");
                if (textView.getText().equals(getTitle())) {
                    textView.setTypeface(myTypeface);
                    break;
                }
            }
        }
        getSupportActionBar().setTitle("Setting");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorUtils.onNavigationBack(SettingActivity.this);
            }
        });

        // Built as StartActivity.openStoreListing builds a listing, for this app's own package.
        final String storeListing = "https://play.google.com/store/apps/details?id=" + getPackageName();
        findViewById(R.id.tv_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on an https URL opens whichever installed app handles it, such as
                // the store app or a browser. If none does, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(storeListing));
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the app name, then ": ", then storeListing.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": " + storeListing);
                // The chooser lets the user pick a target app each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(intent, "Share app using"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }
}
