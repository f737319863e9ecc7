/*
 * Lets the user place stickers over a photo whose path arrives in the "img" extra, then writes the
 * result back to that same path. initViews decodes the photo into a PhotoView inside a square
 * container as wide as the display. It also builds seven sticker groups and a seven-tab pager
 * whose selection swaps the group shown in a horizontal RecyclerView. addSticker adds a
 * StickerView to the container, appends it to stickerViews and makes it the sticker in edit mode,
 * which activeSticker tracks. The apply menu item clears edit mode and runs SaveImageTask, which
 * renders the container on a worker thread and finishes with RESULT_OK on success.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatra.beautyphotoeditor.R;
import com.welsatra.beautyphotoeditor.adapter.StickerAdapter;
import com.welsatra.beautyphotoeditor.model.StickerGroup;
import com.welsatra.beautyphotoeditor.utils.EditorUtils;
import com.helper.ActivityHelper;
import com.sticker.lib.view.StickerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class StickerActivity extends AppCompatActivity {

    /**
     * Display width in pixels, set by updateImageLayout; the container and each new sticker are
     * both laid out as imageSize by imageSize.
     */
    int imageSize;
    private TabLayout tabLayout;
    StickerPagerAdapter pagerAdapter;
    ViewPager viewPager;
    Toolbar toolbar;
    String imagePath;
    PhotoView photoView;
    /**
     * Stickers in stacking order: each new sticker is appended, onTop moves one to the end, so the
     * last entry is drawn on top.
     */
    private ArrayList<View> stickerViews;
    /**
     * The sticker in edit mode; null until the first sticker is added, and still set after
     * clearActiveSticker turns edit mode off.
     */
    private StickerView activeSticker;
    RelativeLayout imageContainer;
    Bitmap bitmap;
    ArrayList<StickerGroup> stickerGroups;
    RecyclerView stickerGrid;
    LinearLayoutManager gridLayoutManager;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * Tab icons, where index i is the icon for tab i, so its seven entries must stay aligned with
     * the seven groups built in initViews and with pageCount.
     */
    private final int[] stickerDrawables = new int[]{
            R.drawable.emoji_001,
            R.drawable.love_21,
            R.drawable.monster_01,
            R.drawable.sticker_type_01,
            R.drawable.sticker_type_02,
            R.drawable.sticker_type_03,
            R.drawable.sticker_type_04
    };

    /**
     * Takes edit mode away from the previous sticker before giving it to stickerView, which must
     * not be null.
     */
    private void setActiveSticker(StickerView stickerView) {

        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = stickerView;
        this.activeSticker.setInEdit(true);
    }

    /**
     * Acts on the activeSticker field rather than its argument, turning edit mode off while
     * keeping the reference.
     */
    private void clearActiveSticker(StickerView stickerView) {

        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
    }

    /**
     * Renders rl_img, the photo plus its stickers, into a bitmap the size of the container. It
     * writes that bitmap as PNG over imagePath, replacing the input file, or returns null if the
     * write failed.
     */
    private File saveImage() {

        File storageDir = new File(EditorUtils.saveFolderPath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        Bitmap bitmap = EditorUtils.drawOnUiThread(this, R.id.rl_img);

        File file = new File(imagePath);
        // The old file is replaced only once the new one is whole.
        if (!EditorUtils.writePng(bitmap, file)) {
            return null;
        }


        // From API 19 the broadcast asks for a scan of the external storage root; older versions
        // get ACTION_MEDIA_MOUNTED for the same root.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(Environment.getExternalStorageDirectory() + "");
            Uri contentUri = Uri.parse("file://" + f);
            intent.setData(contentUri);
            this.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        }


        // A second broadcast asks the scanner to index the written file itself, so galleries pick
        // up the updated image.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getAbsolutePath()))));




        return file;
    }


    /**
     * onPreExecute shows the loader, doInBackground renders and writes, and onPostExecute hides
     * the loader and finishes with RESULT_OK, or tells of a failed write and stays.
     */
    public class SaveImageTask extends AsyncTask<String, Integer, File> {

        /**
         * Returns the saved file, or null if the write failed.
         */
        protected File saveInBackground(String... params) {
            return saveImage();
        }

        protected void onSaveFinished(File saved) {

            loadingIndicator.hide();
            if (saved == null) {
                Toast.makeText(StickerActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                return;
            }
            // RESULT_OK tells the caller that imagePath now holds the edited image.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected File doInBackground(String... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(File result) {
            onSaveFinished(result);
        }
        protected void onPreExecute() {
            loadingIndicator.show();
        }
    }

    /**
     * Reads the photo path from the "img" extra, the key StartActivity also uses, and must run
     * after setContentView.
     */
    public void initViews() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("img");

        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/DancingScript-Regular.otf");
                if (tv.getText().equals(this.getTitle())) {
                    tv.setTypeface(myTypeface);
                    break;
                }
            }
        }
        this.getSupportActionBar().setTitle("Sticker");
        // The toolbar's back arrow is handled by EditorUtils.onNavigationBack.
        toolbar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorUtils.onNavigationBack(StickerActivity.this);
            }
        });
        stickerGroups = new ArrayList<>();
        // Group i gets the i-th sticker array, so tab position i, stickerDrawables[i] and
        // stickerGroups.get(i) all refer to the same set.
        for (int i = 0; i < 7; i++) {
            StickerGroup sc = new StickerGroup();
            if (i == 0)
                sc.setStickers(EditorUtils.emojiStickers);
            else if (i == 1)
                sc.setStickers(EditorUtils.loveStickers);
            else if (i == 2)
                sc.setStickers(EditorUtils.monsterStickers);
            else if (i == 3)
                sc.setStickers(EditorUtils.typeOneStickers);
            else if (i == 4)
                sc.setStickers(EditorUtils.typeTwoStickers);
            else if (i == 5)
                sc.setStickers(EditorUtils.typeThreeStickers);
            else if (i == 6)
                sc.setStickers(EditorUtils.typeFourStickers);
            stickerGroups.add(sc);
        }
        photoView = findViewById(R.id.iv_photo);
        loadingIndicator = findViewById(R.id.img_save_loader);
        imageContainer = findViewById(R.id.rl_img);

        // decodeFile returns null when the path cannot be decoded, in which case the PhotoView
        // shows no image.
        bitmap = BitmapFactory.decodeFile(imagePath);
        photoView.setImageBitmap(bitmap);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The square container size is set here, and imageSize is read later by addSticker.
        updateImageLayout();
        setupTabs();
        stickerGrid = findViewById(R.id.grid);
        gridLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerGrid.setLayoutManager(gridLayoutManager);
        // The grid starts on group 0, matching the tab selected first.
        StickerAdapter adapter = new StickerAdapter(this, stickerGroups.get(0).getStickers(), imagePath);
        stickerGrid.setAdapter(adapter);
        // stickerViews is created here, so addSticker works only after initViews.
        stickerViews = new ArrayList<>();
        // A tap on the photo turns edit mode off through PhotoTapListener.
        photoView.setOnPhotoTapListener(new PhotoTapListener());
    }

    /**
     * Example: after two calls, stickerViews holds the first and then the second sticker, the
     * second is in edit mode and is drawn above the first.
     */
    public void addSticker(int stickerResource) {
        final StickerView sticker = new StickerView(StickerActivity.this);
        sticker.setImageResource(stickerResource);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Deleting removes the sticker from both the list and the container so the two
                // stay in step.
                stickerViews.remove(sticker);
                imageContainer.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView view) {
                // activeSticker is non-null here because every sticker in the container went
                // through setActiveSticker in addSticker.
                activeSticker.setInEdit(false);
                activeSticker = view;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews and draws it above the others. A
                // sticker that is already last returns early.
                int currentIndex = stickerViews.indexOf(stickerView);
                if (currentIndex == stickerViews.size() - 1)
                    return;
                StickerView stickerTemp = (StickerView) stickerViews.remove(currentIndex);
                stickerViews.add(stickerViews.size(), stickerTemp);
                imageContainer.bringChildToFront(stickerTemp);
            }
        });

        // Each sticker is laid out at the full imageSize square of the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        imageContainer.addView(sticker, params);
        stickerViews.add(sticker);
        setActiveSticker(sticker);

    }


    /**
     * Builds seven tabs from the pager adapter and gives each a custom icon view; choosing a tab
     * replaces the grid's adapter rather than paging content.
     */
    public void setupTabs() {

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // A limit of 7 covers every page, so all seven stay retained while paging.
        viewPager.setOffscreenPageLimit(7);
        pagerAdapter = new StickerPagerAdapter(getApplicationContext(), stickerGroups);

        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // setupWithViewPager creates one tab per adapter page, seven here, and the loop then
            // fills each with a createPageView icon.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {

                TabLayout.Tab tab = tabLayout.getTabAt(i);

                if (tab != null) {
                    tab.setCustomView(pagerAdapter.createPageView(i));
                }
            }
        }

        // Each branch passes the selected position unchanged to showStickerGroup, so positions 0
        // to 6 select the matching group and any other does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tabLayout.getSelectedTabPosition() == 0) {
                    showStickerGroup(0);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    showStickerGroup(1);
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    showStickerGroup(2);
                } else if (tabLayout.getSelectedTabPosition() == 3) {
                    showStickerGroup(3);
                } else if (tabLayout.getSelectedTabPosition() == 4) {
                    showStickerGroup(4);
                } else if (tabLayout.getSelectedTabPosition() == 5) {
                    showStickerGroup(5);
                } else if (tabLayout.getSelectedTabPosition() == 6) {
                    showStickerGroup(6);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Swaps in a fresh StickerAdapter over the chosen group; stickergroup must be between 0 and 6
     * or get throws IndexOutOfBoundsException.
     */
    public void showStickerGroup(int stickergroup) {

        stickerGrid.setAdapter(new StickerAdapter(this, stickerGroups.get(stickergroup).getStickers(), imagePath));

    }

    /**
     * Example: on a 1080-pixel-wide display the container becomes 1080 by 1080, placed below the
     * toolbar with the top_margin and bottom_margin dimensions.
     */
    public void updateImageLayout() {

        Display display = getWindowManager().getDefaultDisplay();

        imageSize = display.getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        params.topMargin = (int) getResources().getDimension(R.dimen.top_margin);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_margin);
        imageContainer.setLayoutParams(params);
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View v, float x, float y) {
            // Ends edit mode on the current sticker; before the first sticker exists there is none
            // and the call does nothing.
            clearActiveSticker(StickerActivity.this.activeSticker);
        }
    }

    public void showGuide() {
        ActivityHelper guide = new ActivityHelper(this);
        guide.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        initViews();
        showGuide();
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
            // Edit mode is turned off before saving so the render captures no sticker in edit
            // state.
            clearActiveSticker(activeSticker);
            SaveImageTask mSaveImageTask = new SaveImageTask();
            // The activity finishes in onPostExecute only when the write succeeded.
            mSaveImageTask.execute();
        }
        return true;
    }


    /**
     * Supplies the tab count and the tab icon views; the stickers themselves are shown by the
     * RecyclerView, not by pager pages.
     */
    private class StickerPagerAdapter extends PagerAdapter {

        /**
         * Fixed at seven regardless of groups.size(), matching the seven groups and
         * stickerDrawables entries.
         */
        final public int pageCount = 7 ;

        Context context;
        ArrayList<StickerGroup> groups;

        public StickerPagerAdapter(Context context, ArrayList<StickerGroup> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the page object.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            throw new UnsupportedOperationException("Required method destroyItem was not overridden");
        }

        @Override
        public void  destroyItem(ViewGroup container, int position, Object object) {
            destroyItem((View) container, position, object);
        }

        /**
         * Inflates custom_sticker with no parent and sets stickerDrawables[position] as its icon;
         * position ranges from 0 to 6.
         */
        public View createPageView(int position) {

            LayoutInflater inflater = LayoutInflater.from(StickerActivity.this);
            View view = inflater.inflate(R.layout.custom_sticker, null);
            ImageView icon = (ImageView) view.findViewById(R.id.Icon);
            icon.setImageResource(stickerDrawables[position]);
            return view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                return null;
        }

    }

}
