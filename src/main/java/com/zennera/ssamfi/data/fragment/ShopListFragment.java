/*
 * Shows shops from ShopSummary data as a scrollable RecyclerView list and asks a listener for
 * further pages. setShopItems turns the data into rows: a leading margin row, one numbered
 * thumbnail row per shop and, unless setReachedEnd(true) came first, a trailing notice row. The
 * adapter maps each row's viewType to a layout and binds it. A scroll listener set up in
 * onViewCreated appends a loading row and calls onLoadMore when the list holds a multiple of 20
 * shops and the last of them is in view; the host then rebuilds the rows or drops the loading row.
 * The items list is shared by callers and the adapter and guarded by itemsLock.
 */
package com.zennera.ssamfi.data.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.api.ShopSummary;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods that touch adapter, recyclerView or warningView without a null check expect
 * onViewCreated to have run; setShopItems, setScrollPosition and setUserLocation may be called
 * earlier and take effect when the view is built.
 */
public class ShopListFragment extends BaseFragment {

    //상점 리스트 뷰아이템의 부모클래스
    class ShopListItem {
        /**
         * Row type read by getItemViewType and onCreateViewHolder: 0 shop thumbnail, 1 loading, 2
         * margin, 3 notice, 4 native ad layout.
         */
        public int viewType = 0;

        public ShopListItem(int type) {
            super();
            this.viewType = type;
        }
    }

    // 상점 뷰 타입
    class ShopThumbItem extends ShopListItem {
        /**
         * One-based display number, printed before the name; minus one it is the index passed to
         * onItemClick.
         */
        public int position = 0;
        public String name = "";
        public String address = "";
        public String imageUrl = "";
        public String category = "";
        public int hitCount = 0;
        public double rating = 0;
        /**
         * Latitude and longitude are used for the distance label only when both are above zero.
         */
        public double latitude = 0.0;
        public double longitude = 0.0;

        public ShopThumbItem(int type) {
            super(type);
        }
    }

    // 데이터 아이템 목록
    private List<ShopListItem> items = new ArrayList<ShopListItem>();
    /**
     * Every read or change of items, from callers or the adapter, is done while holding this lock.
     */
    private Object itemsLock = new Object();
    /**
     * Origin for the distance label; while null, every row hides its distance text.
     */
    private Location userLocation = null;

    // UI
    private RecyclerView recyclerView = null;
    private ShopListAdapter adapter = null;
    private WarningView warningView = null;
    private View loadingView = null;

    /**
     * Last requested scroll target, kept so onViewCreated can apply it if it was set before the
     * RecyclerView existed.
     */
    private int scrollPosition = 0;
    private Object scrollLock = new Object();

    private OnShopListListener listener = null;
    /**
     * Read only when setShopItems builds rows, so it must be set before that call to decide
     * whether a notice row is added.
     */
    private boolean reachedEnd = false;

    class ShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        class ThumbViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set in bindThumbItem each time the holder is reused, so the click handler always
             * reports the row currently shown.
             */
            public ShopThumbItem item = null;
            public ImageView thumbImage = null;
            public RatingBar ratingBar = null;
            public TextView ratingText = null;
            public TextView nameText = null;
            public TextView categoryText = null;
            public TextView hitCountText = null;
            public TextView addressText = null;
            public TextView distanceText = null;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                thumbImage = (ImageView)itemView.findViewById(R.id.shop_thumb_image);
                ratingBar = (RatingBar)itemView.findViewById(R.id.shop_thumb_review_ratingbar);
                ratingText = (TextView)itemView.findViewById(R.id.shop_thumb_review_rating);
                nameText = (TextView)itemView.findViewById(R.id.shop_thumb_name);
                categoryText = (TextView)itemView.findViewById(R.id.shop_thumb_category);
                hitCountText = (TextView)itemView.findViewById(R.id.shop_thumb_hit_count);
                addressText = (TextView)itemView.findViewById(R.id.shop_thumb_address);
                distanceText = (TextView)itemView.findViewById(R.id.shop_thumb_distance);

                View pointContainer = itemView.findViewById(R.id.shop_thumb_point_container);
                TextView notice = (TextView)itemView.findViewById(R.id.shop_thumb_point_notice);

                itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        try{
                            if( null != listener ){
                                // Converts the one-based display number to a zero-based index: the
                                // row shown as "3." reports 2. If the view is clicked before any
                                // bind, item is null and the exception is caught and printed.
                                listener.onItemClick(item.position - 1);
                            }
                        } catch(Exception exception){
                            exception.printStackTrace();
                        }
                    }
                });
            }
        }

        class NativeAdViewHolder extends RecyclerView.ViewHolder {
            public NativeAdViewHolder(View itemView) {
                super(itemView);
                ImageView thumbImage = (ImageView) itemView.findViewById(R.id.shop_thumb_image);
            }
        }

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View itemView) {
                super(itemView);
                ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.shop_list_item_loading_progressbar);
            }
        }

        class MarginViewHolder extends RecyclerView.ViewHolder {
            public MarginViewHolder(View itemView) {
                super(itemView);
            }
        }

        class NoticeViewHolder extends RecyclerView.ViewHolder {
            public NoticeViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Fills a thumbnail row from one ShopThumbItem and records it on the holder for the click
         * handler.
         */
        protected void bindThumbItem(ThumbViewHolder holder, ShopThumbItem item) {
            holder.item = item;

            // Loads the image as a bitmap, showing the default background while loading and on
            // error, first a 30% size thumbnail and no fade-in.
            com.bumptech.glide.BitmapRequestBuilder request = com.bumptech.glide.Glide.with(getActivity()).load(item.imageUrl).asBitmap();
            request.error(R.drawable.shop_thumb_default_bg);
            request.placeholder(R.drawable.shop_thumb_default_bg);

            request.thumbnail(0.3f);
            request.dontAnimate();
            request.into(holder.thumbImage);

            double rating = item.rating;
            // Rounds to half stars: any fraction becomes .5, so 3.2 and 3.7 both show 3.5, while
            // 3.0 stays 3.0.
            holder.ratingBar.setRating( ( (int)rating < rating ) ? (int)rating + 0.5f : (float)rating );

            holder.ratingText.setText(String.valueOf(item.rating));

            holder.nameText.setText( String.valueOf(item.position) + "." + item.name );
            holder.categoryText.setText(item.category);
            holder.hitCountText.setText(String.valueOf(item.hitCount));

            holder.addressText.setText(item.address);

            // A coordinate of zero or below on either axis hides the label, as does a missing user
            // location.
            if( null != userLocation && item.latitude > 0 && item.longitude > 0 ){
                Location dest = new Location("Dest");
                dest.setLatitude(item.latitude);
                dest.setLongitude(item.longitude);

                // Straight-line distance in meters from Location.distanceTo, truncated to an int.
                int meters = (int)userLocation.distanceTo(dest);

                // 1 km 미만
                if( meters < 1000 ){
                    holder.distanceText.setText(String.valueOf(meters) + getString(R.string.distance_unit_meter));
                } else {
                    // At 1000 m or more, shows kilometers with one decimal: 1530 m becomes "1.5"
                    // plus the kilometer unit, formatted with the default locale.
                    holder.distanceText.setText( String.format("%.1f", meters / 1000.0f) + getString(R.string.distance_unit_kilometer) );
                }

                holder.distanceText.setVisibility(View.VISIBLE);

            } else {
                holder.distanceText.setVisibility(View.INVISIBLE);
            }
        }

        protected void bindNoticeItem(NoticeViewHolder holder) {

        }

        protected void bindLoadingItem(LoadingViewHolder holder) {

        }

        protected void bindMarginItem(MarginViewHolder holder) {

        }

        @Override
        public int getItemCount() {
            // Locked so the count matches the list while another thread may be rebuilding it.
            synchronized (itemsLock) {
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            synchronized (itemsLock) {
                // RecyclerView only asks for positions below getItemCount, so the index is
                // expected to be in range.
                return items.get(position).viewType;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Casts rely on onCreateViewHolder having built the holder class that matches the same
            // viewType.
            synchronized (itemsLock) {
            ShopListItem item = items.get(position);

            switch (item.viewType) {
                case 0x00: {
                    bindThumbItem((ThumbViewHolder) holder, (ShopThumbItem) item);
                    break;
                }
                case 0x01: {
                    bindLoadingItem((LoadingViewHolder) holder);
                    break;
                }
                case 0x02: {
                    bindMarginItem((MarginViewHolder) holder);
                    break;
                }
                case 0x03: {
                    bindNoticeItem((NoticeViewHolder) holder);
                    break;
                }
                case 0x04: {
                    bindNoticeItem((NoticeViewHolder) holder);
                    break;
                }
            }
        }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType){
                case 0x00: {
                    return new ThumbViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offerwall_shop_list_thumb_item, parent, false));
                }
                case 0x01: {
                    return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_loading_item, parent, false));
                }
                case 0x02: {
                    return new MarginViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_margin_item, parent, false));
                }
                case 0x03: {
                    return new NoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_notice_item, parent, false));
                }
                case 0x04: {
                    return new NativeAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_native_ad_item, parent, false));
                }
            }
            // A viewType outside 0 to 4 returns null.
            return null;
        }
    }

    /**
     * Callbacks for the host: onItemClick gets a zero-based index into the list passed to
     * setShopItems, and onLoadMore is called after a loading row was appended.
     */
    public interface OnShopListListener {
        public void onItemClick(int index);
        public void onLoadMore();
    }

    @Deprecated
    private void hideLoadingView() {
        if( null != loadingView){
            if( loadingView.getVisibility() != View.GONE ){
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing while loadingView is null or already visible.
     */
    private void showLoadingView() {
        if( null != loadingView){
            if( loadingView.getVisibility() != View.VISIBLE ){
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideWarningView() {
        // Returns quietly before onViewCreated has assigned the view.
        if( null == warningView) return;

        if( warningView.getVisibility() != View.GONE ){
            warningView.setVisibility(View.GONE);
        }
    }

    private void showWarningView() {
        if( null == warningView) return;

        if( warningView.getVisibility() != View.VISIBLE ){
            warningView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a loading row at the end; while it is last, hasLoadingItem is true and the last row
     * is no longer the notice row, so the scroll listener won't request another page until the row
     * is removed or the list is rebuilt.
     */
    @Override
    public void ensureLoadingDialog() {
        synchronized (itemsLock) {
            items.add(new ShopListItem(0x01));
            adapter.notifyItemInserted(items.size() - 1);
        }
        hideLoadingView();
    }

    /**
     * Removes the trailing row only if it is a loading row, e.g. with 23 rows it removes index 22
     * and reports index 22 as removed. Pass false when the caller will notify the adapter itself.
     * On an empty list the lookup of index -1 throws, and the exception is printed.
     */
    public void removeLoadingItem(boolean notify) {
        synchronized (itemsLock) {
            try {
                if (items.get(items.size() - 1).viewType == 0x01) {
                    items.remove(items.size() - 1);
                    if (notify) {
                        adapter.notifyItemRemoved(items.size());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the last row is checked, matching where ensureLoadingDialog appends.
     */
    public boolean hasLoadingItem() {
        synchronized (itemsLock) {
            if( items.size() == 0 ) return false;

            if( items.get(items.size() - 1).viewType == 0x01 ) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shows the empty-list warning when there are no rows; warningView is used without a null
     * check here, so call only after onViewCreated.
     */
    public synchronized void updateEmptyState() {
        if( items.size() > 0 ){
            hideWarningView();
            showLoadingView();
        } else {
            warningView.setIconResource(R.drawable.reward_loading_icon);
            warningView.setTitle(R.string.shop_list_empty_warning_title);
            warningView.setSubtitle(R.string.shop_list_empty_warning_subtitle);
            warningView.setRefreshText(null);
            showWarningView();
            hideLoadingView();
        }
    }


    /**
     * Stores the target so onViewCreated can replay it, and scrolls right away if the list already
     * exists; any scroll exception is ignored.
     */
    public ShopListFragment setScrollPosition(int position) {
        synchronized (scrollLock) {
            scrollPosition = position;
            try {
                if ( recyclerView != null ){
                    recyclerView.scrollToPosition( position );
                }
            } catch(Exception exception ){}
            return this;
        }
    }

    public void setReachedEnd(boolean reachedEnd) {
        this.reachedEnd = reachedEnd;
    }

    public ShopListFragment setUserLocation(Location location){
        userLocation = location;
        return this;
    }

    /**
     * Replaces all rows, dropping any loading row, and needs non-null data. Empty data leaves no
     * rows at all; 20 shops with reachedEnd false give 22 rows: margin, 20 shops and a notice.
     */
    public ShopListFragment setShopItems(List<ShopSummary> data) {
        synchronized (itemsLock) {
            items.clear();

            if (data.size() > 0) {
                // 넓은 공백 여백 아이템을 추가
                items.add(new ShopListItem(0x02));

                int listIndex = 0;
                for (int i = 0, size = data.size(); i < size; i++) {
                    ShopSummary item = data.get(i);

                    ShopThumbItem thumbItem = new ShopThumbItem(0);
                    // Incremented before use, so numbering starts at 1 for the first shop.
                    listIndex++;
                    thumbItem.position = listIndex;
                    item.getRewardPointValue();
                    thumbItem.name = item.getName();
                    thumbItem.address = item.getAddress();
                    thumbItem.imageUrl = item.getThumb();
                    thumbItem.category = item.getCategoryView();
                    thumbItem.hitCount = item.getHitCount();
                    thumbItem.rating = item.getStar();
                    thumbItem.latitude = item.getLatitude();
                    thumbItem.longitude = item.getLongitude();
                    item.getCategory1Code();
                    item.getCouponInfoTitle();
                    items.add(thumbItem);
                }

                // The notice row is the marker the scroll listener looks for before asking for
                // more.
                if (!reachedEnd) {
                    items.add(new ShopListItem(0x03));
                }
            }

            try {
                // Before onViewCreated there is no adapter yet; the rows are shown once the
                // adapter is created and attached.
                if( null != adapter ) adapter.notifyDataSetChanged();
            } catch (Exception e){}
        }

        return this;
    }

    public void setListener(OnShopListListener listener) {
        this.listener = listener;
    }

    public ShopListFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offerwall_shop_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        warningView = (WarningView)view.findViewById(R.id.offerwall_shop_list_warning_view);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that content changes don't change the list's own size.
        recyclerView.setHasFixedSize(true);

        adapter = new ShopListAdapter();
        recyclerView.setAdapter(adapter);


        // Drives paging: checks on each scroll step whether the next page should be requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Captured when the listener is created, which is after the LinearLayoutManager above
            // has been set.
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int itemCount = 0;
            int lastVisible = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Shows the loading view only when scrolling has stopped, no loading row is
                // pending and the list isn't empty; in every other case it is hidden.
                if ( newState == RecyclerView.SCROLL_STATE_IDLE && !hasLoadingItem() && layoutManager.getItemCount() > 0 ) {
                    showLoadingView();
                } else {
                    hideLoadingView();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 이전 엔트리가 마지막 혹은 세번째 엔트리가 아이템 갯수보다 크다면 추가 로딩을 부탁한다.
                // dx 가로 스크롤 중심이동을 감지
                // dy 세로 스크롤 중심이동을 감지
                try {
                    // A pending loading row blocks any new request until the host removes it or
                    // rebuilds the list.
                    if (!hasLoadingItem()) {
                        itemCount = layoutManager.getItemCount();
                        lastVisible = layoutManager.findLastVisibleItemPosition();
                        // Fires when the list ends with the notice row, getItemCount() minus two is a positive multiple
                        // of 20 and not above findLastVisibleItemPosition(). For example, a count of 22 triggers once
                        // it reaches 20.
                        if (itemCount > 2 && adapter.getItemViewType(itemCount - 1) == 0x03
                                && (itemCount - 2) % 20 == 0 && itemCount - 2 <= lastVisible) {
                            if( listener != null ) {
                                // The loading row is added before onLoadMore, so a host that
                                // answers at once can already remove it; with no listener nothing
                                // is added or requested.
                                ensureLoadingDialog();
                                listener.onLoadMore();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Applies a position requested before the view existed; zero is skipped since a new list
        // already starts at the top.
        synchronized (scrollLock) {
            if (scrollPosition != 0) {
                try {
                    recyclerView.scrollToPosition(scrollPosition);
                } catch (Exception e) {
                }
            }
        }

        synchronized (itemsLock) {
            // The first state depends on whether setShopItems already supplied rows.
            if (items.size() > 0) {
                hideWarningView();
                showLoadingView();
            } else {
                // With no rows yet, shows the partner loading message, clearing the old title and
                // subtitle so no earlier text stays.
                warningView.setIconResource(R.drawable.loading_shop_icon);
                warningView.setTitle(null);
                warningView.setSubtitle(null);
                warningView.setRefreshText(null);
                warningView.setTitle(R.string.shop_list_partner_loading_text);
                showWarningView();
                hideLoadingView();
            }
        }

        // The base class is called only after the list and warning view are set up.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ){
        }
    }
}
