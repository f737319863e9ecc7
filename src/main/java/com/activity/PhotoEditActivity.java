/*
 * Runs the main editing screen. It shows the photo named by the "img" extra in a square container
 * as wide as the display, and uses eleven tabs as buttons that launch tool activities. Selecting a
 * tab, or tapping the selected one again, starts that tool on the same path under request code 3.
 * When a tool returns RESULT_OK, the photo is decoded again from the path, because tools such as
 * ShapedActivity hand back their work by overwriting that file. The save menu item runs SaveTask,
 * which writes the container over the path and then opens ShareActivity under request code 4.
 * RESULT_OK from ShareActivity closes this screen with RESULT_OK as well.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.helper.ActivityHelper;
import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class PhotoEditActivity extends AppCompatActivity {

    ImageView photoView;
    RelativeLayout imageContainer;
    AVLoadingIndicatorView saveLoader;

    Toolbar toolbar;
    /**
     * Position i here is the index the tab listeners map to a tool activity and the index into
     * EditorUtils.tabIcons, so reordering titles without reordering both listeners and icons opens
     * the wrong tool.
     */
    private final String[] tabTitles = {"Tools", "Effects", "Magic", "Sticker", "Text", "Square Fit", "Frame","Signature","Glare","Filter","Shaped Out"};
    private TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    int displayWidth;



    /**
     * Set once from the launching intent. It is read to show the photo, forwarded unchanged to
     * every tool and to ShareActivity, and overwritten by each save.
     */
    String imagePath;

    /**
     * Renders the square image container into an ARGB_8888 bitmap at its current size and writes
     * it as PNG over imagePath. The container must already be laid out, because createBitmap
     * throws IllegalArgumentException for a width or height of 0. Returns null if the write failed.
     */
    private File saveLayoutToFile() {
        // Only makes sure the save folder exists; the file actually written is taken from
        // imagePath, not from this folder.
        File newFile = new File(EditorUtils.saveFolderPath);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        // Captures rl_img, the container that adjustImageLayout sized to a displayWidth square, so
        // the saved PNG has the container's size rather than the photo's original size.
        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

        newFile = new File(imagePath);

        // A failed write leaves the file as it was and gives null.
        if (!EditorUtils.writePng(bitmap, newFile)) {
            return null;
        }

        // On API 19 and later the scan broadcast targets the storage root; older versions get
        // ACTION_MEDIA_MOUNTED for the same root instead. Either way, the single-file scan below
        // is sent afterwards.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // Asks the media scanner to index the written file itself, so media apps see its new
        // contents.
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                newFile.getAbsolutePath()))));
        return newFile;
    }

    /**
     * Needs setContentView to have run first, because every findViewById here would otherwise
     * return null and the toolbar calls would then throw.
     */
    public void initUi(){
        imagePath = getIntent().getStringExtra("img");




        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Finds the toolbar's title TextView by matching its text to the activity title and gives
        // it the script font; the loop stops at the first match.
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
        // Set after the font pass, so the match above compares against the activity's own title,
        // not this text.
        getSupportActionBar().setTitle("Edit Photo");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorUtils.onNavigationBack(PhotoEditActivity.this);
            }
        });


        photoView = (ImageView) findViewById(R.id.iv_photo);
        saveLoader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        imageContainer = (RelativeLayout) findViewById(R.id.rl_img);
        // decodeFile returns null when the path cannot be decoded, which leaves the image view
        // empty instead of throwing.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        photoView.setImageBitmap(bitmap);
        // CENTER_CROP fills the square container and crops the longer side of a non-square photo.
        // The cropped view is what gets saved.
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adjustImageLayout();

        setupTabs();

    }

    public void setupTabs(){

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 11 keeps every one of the 11 pages on either side of the current one
        // attached.
        viewPager.setOffscreenPageLimit(11);
        // The titles array is passed in, but getPageTitle and getTabView read the outer tabTitles
        // field directly.
        pagerAdapter = new TabPagerAdapter(getApplicationContext(), tabTitles);

        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // setupWithViewPager creates one tab per adapter page, titled by getPageTitle. The
            // loop then swaps each tab's view for the icon-and-title layout from getTabView.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.getTabView(i));
                }
            }
        }
        // Tabs work as launch buttons rather than page switches. Each branch passes imagePath and
        // request code 3, so every tool's RESULT_OK reaches the reload branch in onActivityResult.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    Intent intent = new Intent(PhotoEditActivity.this, ToolActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 1) {
                    Intent intent = new Intent(PhotoEditActivity.this, EffectActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 2) {
                    Intent intent = new Intent(PhotoEditActivity.this, MagicActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 3) {
                    Intent intent = new Intent(PhotoEditActivity.this, StickerActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 4) {
                    Intent intent = new Intent(PhotoEditActivity.this, TextActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 5) {
                    Intent intent = new Intent(PhotoEditActivity.this, SquareFitActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 6) {
                    Intent intent = new Intent(PhotoEditActivity.this, FrameActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 7) {
                    Intent intent = new Intent(PhotoEditActivity.this, SignatureActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 8) {
                    Intent intent = new Intent(PhotoEditActivity.this, GlareActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 9) {
                    Intent intent = new Intent(PhotoEditActivity.this, FilterActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 10) {
                    Intent intent = new Intent(PhotoEditActivity.this, ShapedActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Needed because a tab stays selected after its tool returns, and tab 0 is already
            // selected when this listener is added. Without it, tapping the current tab again,
            // including Tools at start, would do nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    Intent intent = new Intent(PhotoEditActivity.this, ToolActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 1) {
                    Intent intent = new Intent(PhotoEditActivity.this, EffectActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 2) {
                    Intent intent = new Intent(PhotoEditActivity.this, MagicActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 3) {
                    Intent intent = new Intent(PhotoEditActivity.this, StickerActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 4) {
                    Intent intent = new Intent(PhotoEditActivity.this, TextActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 5) {
                    Intent intent = new Intent(PhotoEditActivity.this, SquareFitActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 6) {
                    Intent intent = new Intent(PhotoEditActivity.this, FrameActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 7) {
                    Intent intent = new Intent(PhotoEditActivity.this, SignatureActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 8) {
                    Intent intent = new Intent(PhotoEditActivity.this, GlareActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 9) {
                    Intent intent = new Intent(PhotoEditActivity.this, FilterActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }else if (tabLayout.getSelectedTabPosition() == 10) {
                    Intent intent = new Intent(PhotoEditActivity.this, ShapedActivity.class);
                    intent.putExtra("img", imagePath);
                    startActivityForResult(intent, 3);
                }
            }
        });


    }
    /**
     * Makes the container a square whose side is the display width in pixels, placed below the
     * toolbar with the dimen margins. For example, on a display 1080 px wide the container is 1080
     * by 1080, so saveLayoutToFile writes a 1080 by 1080 PNG.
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
     * Request code 3 comes from the tool tabs: on RESULT_OK the photo is decoded again from
     * imagePath. Request code 4 comes from SaveTask opening ShareActivity; RESULT_OK there ends
     * this screen and passes RESULT_OK to its own caller. Any other result, including a cancel,
     * leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                photoView.setImageBitmap(bitmap);
            } else if (requestCode == 4) {
                setResult(RESULT_OK);
                finish();
            }

        }
    }





    /**
     * The layout must be inflated before initUi looks up views; initUi also sets imagePath before
     * any tab or save can read it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoedit);
        initUi();
        initHelper();
    }

    /**
     * Only gives TabLayout its tabs: a fixed count, a title per position and a custom tab view.
     * The pages themselves hold no views.
     */
    private class TabPagerAdapter extends PagerAdapter {
        /**
         * Positions 0 to 10 index tabTitles and EditorUtils.tabIcons, so this count may not exceed
         * the length of either array.
         */
        public final int pageCount = 11;
        Context context;
        String[] titles;

        public TabPagerAdapter(Context context, String[] titles) {
            this.context = context;
            this.titles = titles;
        }

        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            return null;

        }


        /**
         * Called once per tab by setupTabs. It inflates custom_tab without a parent, then fills
         * its Title and Icon views for that position.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(PhotoEditActivity.this).inflate(R.layout.custom_tab, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.Title);
            txtTitle.setText(tabTitles[position]);
            ImageView img = (ImageView) view.findViewById(R.id.Icon);
            img.setImageResource(EditorUtils.tabIcons[position]);
            return view;
        }

    }
    /**
     * menu_save supplies the iv_apply item that starts the save.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                R.menu.menu_save, menu);

        return true;

    }
    /**
     * Returns true for any item, so no item is passed on to the superclass.
     */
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
     * Shows the loader and writes the container to imagePath off the UI thread. It then opens
     * ShareActivity on the same path with request code 4, or tells of a failed write and stays.
     */
    public class SaveTask extends AsyncTask<String, String, File> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loader is visible for the whole
            // write.
            saveLoader.show();

            super.onPreExecute();
        }

        @Override
        protected File doInBackground(String... params) {
            // saves the edited image back to its file on a background thread

            return saveLayoutToFile();
        }

        protected void onSaved(File saved) {
            // opens the share screen for the saved file
            saveLoader.hide();
            if (saved == null) {
                Toast.makeText(PhotoEditActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(PhotoEditActivity.this, ShareActivity.class);
            i.putExtra("img", imagePath);
            // Request code 4 routes ShareActivity's result to the branch in onActivityResult that
            // finishes this screen.
            startActivityForResult(i, 4);
        }

        /**
         * Runs on the UI thread, which onSaved needs in order to hide the loader, show a toast or
         * start an activity.
         */
        @Override
        protected void onPostExecute(File result) {

            onSaved(result);
        }
    }

}
