package com.zennera.ssamfi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.ShopMenuItem;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.ui.ctrl.SwipeViewPager;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows a shop's menu as a pager of large images and a horizontal thumbnail strip. Both are filled
 * from the JSON array in EXTRA_MENU_INFO, and the action bar title shows the position, e.g.
 * "3/10".
 */
public class ShopMenuActivity extends BaseActivity {

    private Context context = null;
    private String menuInfo = "";

    private RecyclerView menuList = null;
    private LinearLayoutManager layoutManager = null;
    private SwipeViewPager viewPager = null;
    private MenuPagerAdapter pagerAdapter = null;
    private MenuThumbAdapter thumbAdapter = null;
    private TextView nameView = null, priceView = null;
    
    /**
     * Both positions are 1-based, while pager and adapter indices are 0-based. The default 0 means
     * no item is selected.
     */
    private int initialPosition = 0;
    private int currentPosition = 0;
    private JSONArray menuArray = null;

    private void initViews() {
        viewPager = findViewById(R.id.menu_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Page index i is 0-based, so the item is shown as position i + 1. If the JSON
                // object cannot be read, item stays null.
                ShopMenuItem item = null;
                try {
                    item = new ShopMenuItem(menuArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showMenuItem(item, i + 1); // +1 for index
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        pagerAdapter = new MenuPagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);

        nameView = findViewById(R.id.menu_name);
        priceView = findViewById(R.id.menu_price);

        menuList = findViewById(R.id.menu_item_list);
        menuList.setHasFixedSize(true);

        thumbAdapter = new MenuThumbAdapter(context);
        layoutManager = new LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
        menuList.setLayoutManager(layoutManager);
        menuList.setAdapter(thumbAdapter);

        menuList.addOnItemTouchListener(new MenuItemTouchListener(context,
                menuList,
                new MenuItemTouchListener.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ShopMenuItem item = null;
                        try {
                            item = new ShopMenuItem(menuArray.getJSONObject(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The text is updated first, then the pager is moved to the same 0-based
                        // index that was tapped.
                        showMenuItem(item, position + 1);
                        viewPager.setCurrentItem(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // ignore
                    }
                }
        ));

        // This must run after both adapters, the views and the strip's layout manager are set,
        // because loading fills the adapters and may call showMenuItem.
        loadMenuItems();

        try {
            scheduleAdView(((SsamfiApplication) getApplication()).getTypeTenHandler().getAdPackage(),
                    (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception e) {
            //not applied
        }
    }

    private void onResumeBase() {
        super.onResume();
    }

    /**
     * position is 1-based. It becomes currentPosition, the strip targets position - 1, and the
     * title reads position/length, e.g. 3/10.
     */
    private void showMenuItem(ShopMenuItem selected, int position) {
        currentPosition = position;

        menuList.smoothScrollToPosition(position - 1); // 선택된 아이템으로 이동

        nameView.setText(selected.getMenuName());

        int price = selected.getMenuPrice();
        // A price of 0 hides the price. INVISIBLE keeps its space, so the name does not shift
        // between items.
        if (price == 0) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setText(getString(R.string.cash_unit_won, CommonUtils.formatCount(price)));
            priceView.setVisibility(View.VISIBLE);
        }

        String title = position + "/" + menuArray.length();
        getSupportActionBar().setTitle(title);

        // Rebinding the thumbnails moves the selected mark to the new currentPosition.
        thumbAdapter.notifyDataSetChanged();
    }

    /**
     * Parses menuInfo, sets paging, fills both adapters, and shows the entry at initialPosition.
     */
    public void loadMenuItems() {
        try {
            menuArray = new JSONArray(menuInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Swiping is turned off when there is one item or none.
        if (menuArray.length() <= 1) {
            viewPager.setPagingEnabled(false);
        } else {
            viewPager.setPagingEnabled(true);
        }
        // The posted jump runs after this method returns, so the loop below and the two notify
        // calls have already run. It passes the 0-based index initialPosition - 1.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem((initialPosition - 1), false);
            }
        }, 100);

        for (int i = 0; i < menuArray.length(); i++) {
            try {
                ShopMenuItem item = new ShopMenuItem(menuArray.getJSONObject(i));
                MenuSummary ms = new MenuSummary();
                item.getMenuImg();
                item.getMenuThumb();
                ms.name = item.getMenuName();
                ms.price = item.getMenuPrice();
                // Only the entry at the 1-based initialPosition is shown. With the default 0 no
                // entry matches and nothing is selected during loading.
                if (i + 1 == initialPosition) {
                    showMenuItem(item, initialPosition);
                    currentPosition = initialPosition;
                }
                thumbAdapter.addItem(item);
                pagerAdapter.addItem(item);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        thumbAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.shop_menu_activity;
    }

    @Override
    protected boolean isHomeEnabled() {
        return false;
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        menuInfo = getIntent().getStringExtra("EXTRA_MENU_INFO");
        initialPosition = getIntent().getIntExtra("EXTRA_MENU_POSITION", 0);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeBase();
    }

    /**
     * Turns touches on the thumbnail strip into item callbacks carrying the view under the finger
     * and its position.
     */
    static class MenuItemTouchListener implements RecyclerView.OnItemTouchListener {

        public interface OnMenuItemClickListener {
            void onItemClick(View view, int position);
            void onItemLongClick(View view, int position);
        }

        private OnMenuItemClickListener listener = null;
        GestureDetector detector;

        public MenuItemTouchListener(Context context, final RecyclerView recyclerView, OnMenuItemClickListener listener) {
            this.listener = listener;
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true lets detector.onTouchEvent report the single tap-up, which
                    // the check below relies on to fire onItemClick.
                    return true;
                }

                // A long press is reported only when it lands on a child view. Presses between or
                // outside items fire nothing.
                @Override
                public void onLongPress(MotionEvent e) {
                    View v = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (v != null && MenuItemTouchListener.this.listener != null) {
                        MenuItemTouchListener.this.listener.onItemLongClick(v, recyclerView.getChildAdapterPosition(v));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View v = rv.findChildViewUnder(e.getX(), e.getY());
            // A touch counts as a click only over a child view, with a listener set, and when the
            // detector reports a tap. Anything else returns false and is passed on.
            if (v != null && listener != null && detector.onTouchEvent(e)) {
                listener.onItemClick(v, rv.getChildAdapterPosition(v));
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // Do nothing
        }
    }

    class MenuSummary {
        public String id = "";
        public String name = "";
        public int price = 0;

        @Override
        public String toString() {
            return String.format("id:%s, nema:%s, price:%s",
                    id, name, String.valueOf(price));
        }
    }

    private class MenuImageView extends RelativeLayout {
        protected ImageView imageView = null;

        public MenuImageView(Context context) {
            super(context);
            initView();
        }

        protected void initView() {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.shop_menu_image_item, this, true);

            imageView = findViewById(R.id.shop_menu_item);
        }

        public void bindImage(ShopMenuItem item) {

            com.bumptech.glide.BitmapRequestBuilder g = com.bumptech.glide.Glide
                    .with(ShopMenuActivity.this)
                    .load(item.getMenuImg())
                    .asBitmap();
            g.error(R.drawable.shop_thumb_default_bg);
            g.placeholder(R.drawable.shop_thumb_default_bg);
            g.thumbnail(0.3F);
            g.into(this.imageView);
        }
    }

    public class MenuPagerAdapter extends PagerAdapter {

        private List<ShopMenuItem> items = new ArrayList<>();
        private Context context = null;

        public MenuPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is the value of PagerAdapter.POSITION_NONE, and it is returned for every object.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's object is the view that instantiateItem adds, so a view matches only itself.
            return view == object;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((SwipeViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a new MenuImageView and starts a new image load. No page views are
            // reused.
            ShopMenuItem item = items.get(position);
            MenuImageView miv = new MenuImageView(context);
            miv.bindImage(item);
            container.addView(miv);
            return miv;
        }

        /**
         * Adding an item does not refresh the pager by itself.
         */
        public void addItem(ShopMenuItem item) {
            items.add(item);
        }
    }

    /**
     * The thumbnail order follows the order in which loadMenuItems adds entries that parsed.
     */
    private class MenuThumbAdapter extends RecyclerView.Adapter<MenuThumbAdapter.ThumbViewHolder> {

        private Context context = null;
        private List<ShopMenuItem> items = new ArrayList<>();
        /**
         * addItem and getItemCount both synchronise on lock while touching items.
         */
        private Object lock = new Object();

        public class ThumbViewHolder extends RecyclerView.ViewHolder {
            public View divider = null;
            public ImageView imageView = null;
            public View selectedMark = null;

            public ThumbViewHolder(View view) {
                super(view);
                divider = view.findViewById(R.id.menu_item_divider);
                imageView = view.findViewById(R.id.menu_item_image);
                // The empty listener makes the image clickable without acting on clicks. Selection
                // comes from MenuItemTouchListener on the list.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                selectedMark = view.findViewById(R.id.menu_item_selected);
            }
        }

        public MenuThumbAdapter(Context context) {
            this.context = context;
        }

        public void addItem(ShopMenuItem item) {
            synchronized (lock) {
                items.add(item);
            }
        }

        @Override
        public void onBindViewHolder(ThumbViewHolder holder, int position) {
            com.bumptech.glide.BitmapRequestBuilder g = com.bumptech.glide.Glide
                    .with(context)
                    .load(items.get(position).getMenuThumb())
                    .asBitmap();
            g.error(R.drawable.shop_thumb_default_bg);
            g.placeholder(R.drawable.shop_thumb_default_bg);
            g.thumbnail(0.3F);
            g.dontAnimate();
            g.into(holder.imageView);

            // The last thumbnail hides its divider, so no trailing line is drawn.
            if (position == (items.size() - 1)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // currentPosition is 1-based, so with currentPosition 3 the thumbnail at index 2 gets
            // the mark. With 0, no thumbnail is marked.
            if (position == currentPosition - 1) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }

        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View thumbView = inflater.inflate(R.layout.shop_menu_thumb_item, parent, false);
            ThumbViewHolder thumbViewHolder = new ThumbViewHolder(thumbView);
            return thumbViewHolder;
        }

        @Override
        public int getItemCount() {
            synchronized (lock) {
                return items.size();
            }
        }
    }
}
