/*
 * Shows a swipeable gallery of shop photos that arrive as a JSON array string, opening at a
 * requested entry. onCreate reads the extras and calls setupViewPager, which wires the page
 * listener, installs an empty adapter and runs loadPhotos. loadPhotos parses the array, fills the
 * adapter, sets the start page, builds one indicator dot per page and notifies the adapter last.
 * currentPosition records the visible page: setPageIndex writes it along with the toolbar title,
 * and updateIndicator uses it to move the highlighted dot. A banner ad is then scheduled from the
 * application's shop ad settings.
 */
package com.zennera.ssamfi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.PhotoInfo;
import com.zennera.ssamfi.ui.ctrl.SwipeViewPager;
import com.zennera.wifi.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPhotoActivity extends BaseActivity {
    private String photoJson;
    private Context context;

    /**
     * Adapter index of the page now shown. The page listener reads it as the previous page before
     * setPageIndex overwrites it.
     */
    private int currentPosition = 0;
    /**
     * Index into the JSON array, not into the adapter, of the entry to open first. It is 0 when
     * the extra is absent.
     */
    private int startPosition = 0;
    private PhotoPagerAdapter adapter;
    private SwipeViewPager viewPager;
    /**
     * Parsed array whose length decides paging and the title's total. It is separate from the
     * adapter's list, which holds only entries that parsed.
     */
    private JSONArray photos = null;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_photo_activity;
    }

    @Override
    protected boolean isBannerEnabled() {
        return false;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.photo_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Captured before setPageIndex replaces currentPosition, so the dot of the page
                // being left can be switched off.
                int oldPosition = currentPosition;
                updateIndicator(oldPosition, position);
                setPageIndex(position);
            }
        });

        // The adapter starts empty and loadPhotos fills it, so loadPhotos must run after this
        // assignment.
        adapter = new PhotoPagerAdapter(context);
        viewPager.setAdapter(adapter);

        loadPhotos();
    }

    public class PhotoPagerAdapter extends PagerAdapter {
        private List<PhotoInfo> photos = new ArrayList<>();
        private Context context;
        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PhotoInfo photo = photos.get(position);
            PhotoItemView itemView = new PhotoItemView(context, photo);
            container.addView(itemView);

            return itemView;
        }

        public void addPhoto(PhotoInfo photo) {
            photos.add(photo);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes each notifyDataSetChanged drop and rebuild all
            // live pages, so photos added after setAdapter are shown.
            return POSITION_NONE;
        }
    }

    private class PhotoItemView extends RelativeLayout {
        public PhotoItemView(@NonNull Context context, PhotoInfo photo) {
            super(context);

            bindPhoto(photo);
        }

        protected void bindPhoto(PhotoInfo photo) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The item layout is attached as a child of this view before the image view inside it
            // is looked up.
            inflater.inflate(R.layout.shop_photo_image_item, this, true);

            ImageView photoView = (ImageView)findViewById(R.id.shop_photo_item);

            // Glide decodes a bitmap, shows the default background while loading and on error, and
            // first displays a copy at 30% of full size.
            com.bumptech.glide.BitmapRequestBuilder request = Glide.with(ShopPhotoActivity.this).load(photo.getImage()).asBitmap();
            request.error(R.drawable.shop_thumb_default_bg);
            request.placeholder(R.drawable.shop_thumb_default_bg);
            request.thumbnail(0.3f);
            request.into(photoView);
        }
    }

    private void createIndicators() {
        ViewGroup container = (ViewGroup)findViewById(R.id.photo_indicator_container);
        // One dot per adapter page, in page order, so child i of the container is page i.
        // updateIndicator depends on that mapping.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;

            ImageView indicator = new ImageView(this);
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dot, index and title change first. The setCurrentItem that follows fires
                    // onPageSelected with currentPosition already equal to index, so that pass
                    // only marks the same dot again.
                    updateIndicator(currentPosition, index);
                    setPageIndex(index);
                    viewPager.setCurrentItem(index);
                }
            });

            // At this point currentPosition is the start entry's page if that entry parsed, otherwise 0.
            if (i == currentPosition) {
                indicator.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.page_indicator_on));
            } else {
                indicator.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.page_indicator_off));
            }
            container.addView(indicator);
        }
    }

    private void callSuperResume() {
        // Runs BaseActivity's onResume directly, bypassing this class's override.
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        photoJson = getIntent().getStringExtra("EXTRA_PHOTO_INFO");
        startPosition = getIntent().getIntExtra("EXTRA_PHOTO_POSITION", 0);

        setupViewPager();

        // Ad setup failures are swallowed, so the gallery still opens without a banner.
        try {
            SsamfiApplication app = (SsamfiApplication)getApplication();
            JSONArray admobAdSettings = app.getAdConfig().getShop();
            ViewGroup adLayout = (ViewGroup)findViewById(R.id.banner_ad_container);
            scheduleAdView(admobAdSettings, adLayout, null);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        callSuperResume();
    }

    private void setPageIndex(int index) {
        currentPosition = index;
        // The title is one-based over the raw array length: index 2 in a five-entry array reads
        // 3/5.
        getSupportActionBar().setTitle(index + 1 + "/" + photos.length());
    }

    /**
     * Both indices must be valid child positions, so createIndicators must already have run. With
     * equal indices the dot ends up on, because the on image is set last.
     */
    private void updateIndicator(int oldIndex, int index) {
        ViewGroup container = (ViewGroup)findViewById(R.id.photo_indicator_container);

        ImageView oldIndicatorView = (ImageView)container.getChildAt(oldIndex);
        oldIndicatorView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.page_indicator_off));

        ImageView indicatorView = (ImageView)container.getChildAt(index);
        indicatorView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.page_indicator_on));
    }

    public void loadPhotos() {
        try {
            photos = new JSONArray(photoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Swiping is turned off when there are zero or one entries.
        if (photos.length() <= 1) {
            viewPager.setPagingEnabled(false);
        } else viewPager.setPagingEnabled(true);

        // The 100 ms delay lets the loop below set currentPosition and the adapter be notified
        // before the pager jumps there.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(currentPosition, false);
            }
        }, 100);

        for (int i = 0; i < photos.length(); i++) {
            try {
                PhotoInfo photo = new PhotoInfo(photos.getJSONObject(i));
                // The start page is the adapter count before this add, which is the position this
                // entry takes. Example: entries 0 to 3, entry 1 fails to parse and startPosition
                // is 3, so the page is 2 and the title reads 3/4.
                if (i == startPosition) setPageIndex(adapter.getCount());
                adapter.addPhoto(photo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        createIndicators();
        // Guarded so that an empty gallery, which has no dots, is not touched.
        if (adapter.getCount() > 0) updateIndicator(0, currentPosition);
        // Called last, so the pager builds its pages only after all photos are in the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
