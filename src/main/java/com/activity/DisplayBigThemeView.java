/*
 * Shows a vertical list of the entries in EditorUtils.moreApps under a toolbar with a back arrow.
 * onCreate inflates the layout first, so initViews can find the toolbar and list. initViews then
 * styles and titles the toolbar, hooks its back arrow to EditorUtils.onNavigationBack and hands
 * the list to MoreAppsAdapter.
 */
package com.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.MoreAppsAdapter;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;

/**
 * The gift screen: lists the other apps of EditorUtils.moreApps; a tap opens that app's listing.
 */
public class DisplayBigThemeView extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView appGrid;

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Finds the toolbar TextView whose text equals the activity's label and gives it the asset
        // font. The match is by text against getTitle(), so this loop has to run before setTitle
        // below changes what the toolbar shows. If no child matches, nothing is styled.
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
        getSupportActionBar().setTitle("More Apps");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorUtils.onNavigationBack(DisplayBigThemeView.this);
            }
        });

        appGrid = (RecyclerView) findViewById(R.id.gridapp);
        // One column, top to bottom. The adapter gets this activity as its context, while the
        // layout manager gets the application context.
        appGrid.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        appGrid.setAdapter(new MoreAppsAdapter(this, EditorUtils.moreApps));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_big_theme);
        initViews();
    }
}
