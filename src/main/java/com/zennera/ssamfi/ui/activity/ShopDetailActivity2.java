/*
 * Shows the detail screen for one shop, built from a single shop record fetched by id.
 * loadShopDetail starts each fetch: on success bindShop stores the record, rebuilds the header,
 * menu strip, rating block, photo pager and info rows, then swaps the warning panel for the
 * content. On failure showShopDetailError turns the warning panel into an error view with a retry
 * tap. A second flow starts when request code 902 returns a Wi‑Fi scan list, which
 * sendVisitRequest sends with the pending item and then reloads the shop on success. Each request
 * kind lives in one field, is cancelled before it is replaced, and all three are cancelled in
 * onDestroy.
 */
package com.zennera.ssamfi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GetShopDetailRequest;
import com.zennera.ssamfi.api.ItemThumbInfo;
import com.zennera.ssamfi.api.PhotoInfo;
import com.zennera.ssamfi.api.ShopDetail;
import com.zennera.ssamfi.api.ShopMenuItem;
import com.zennera.ssamfi.api.ShopReviewRequest;
import com.zennera.ssamfi.api.ShopVisitRequest;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.ui.ctrl.SwipeViewPager;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.dialog.BaseDialog;
import com.zennera.ssamfi.dialog.ExtendDialog;
import com.zennera.ssamfi.dialog.ReviewDialogFragment;
import com.zennera.wifi.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity2 extends BaseActivity
{
    /**
     * Set to this in onCreate and used as the Glide context by MenuItemView.bind and
     * loadThumbnail.
     */
    private Context activityContext;

    /**
     * The main content view, made visible by bindShop once the first record arrives.
     */
    private View container = null;
    /**
     * Placeholder in the thumbnail area, hidden by bindShop when the real thumbnail is loaded.
     */
    private View thumbDummy = null;
    private ImageView thumbImage = null;
    private View menuContainer = null;
    /**
     * Holds one MenuItemView per menu entry; bindShop empties it before each rebind because
     * bindMenuItems only appends.
     */
    private LinearLayout menuItemContainer = null;
    private View reviewContainer = null;
    /**
     * Vertical stack of info rows (address, url, hours, bus, subway, phone, tv); emptied by
     * bindShop before each rebind because every add method appends.
     */
    private LinearLayout infoContainer = null;
    private SwipeViewPager photosPager = null;
    private PhotoPagerAdapter photoAdapter = null;

    /**
     * Only one request of each kind is held at a time; the matching cancel method cancels it and
     * nulls the field before a new one is stored.
     */
    private GetShopDetailRequest detailRequest = null;
    private ShopReviewRequest reviewRequest = null;
    private ShopVisitRequest visitRequest = null;

    /**
     * Replaced in onCreate by the EXTRA_SHOP_ID extra, which is null when the extra is absent;
     * every load and visit request uses this value.
     */
    private String shopId = "";
    /**
     * Only used as the toolbar title shown while the warning panel is up, before the detail record
     * supplies the real name.
     */
    private String shopName = "";
    /**
     * Optional distance or place text from the intent; bindFilterInfo shows the location line only
     * when it is non-null and non-empty.
     */
    private String shopLocation = null;

    /**
     * Read from EXTRA_PUSH_PARENT_TYPE with default 0; the value 0x01 makes onCreate send one
     * extra push-related event.
     */
    private int pushParentType = 0;

    /**
     * Null until the first successful load; callers that can run earlier (options menu, visit
     * request) check it for null.
     */
    private ShopDetail shopDetail = null;
    /**
     * The item a visit request is made for; every outcome (visit success or error, cancelled scan,
     * rebind) sets it back to null, and sendVisitRequest does nothing without it.
     */
    private ItemThumbInfo pendingItem = null;
    /**
     * Guards the whole body of sendVisitRequest so the check of shopDetail and pendingItem and the
     * request built from them happen as one step.
     */
    private Object visitLock = new Object();
    private Object loadingLock = new Object();

    /**
     * Shared loading / error panel: initViews sets it to the loading look, showShopDetailError and
     * dismissDialog change its texts and tap action.
     */
    private WarningView warningView = null;
    private Toolbar toolbar = null;
    /**
     * Parent of the warning view; its visibility is the switch between warning state and loaded
     * state that onCreateOptionsMenu also reads.
     */
    private View warningContainer = null;

    /**
     * One "title: text" line inflated from a layout. Both labels forward taps to the same
     * listener, so a tap anywhere on the row runs the one action; with no listener set, taps do
     * nothing.
     */
    static class InfoRow extends LinearLayout
    {
        protected OnItemClickListener listener = null;
        public TextView titleView = null;
        public TextView textView = null;

        public InfoRow( Context context )
        {
            super( context );
            initViews();
        }

        protected void initViews()
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            inflater.inflate( R.layout.shop_detail2_info_item, this, true );

            titleView = findViewById( R.id.shop_detail2_info_item_title_text );
            textView = findViewById( R.id.shop_detail2_info_item_text );
            titleView.setOnClickListener( new OnClickListener()
            {
                @Override
                public void onClick( View arg0 )
                {
                    if( listener != null )
                        listener.onItemClick();
                }
            } );
            textView.setOnClickListener( new OnClickListener()
            {
                @Override
                public void onClick( View arg0 )
                {
                    if( listener != null )
                        listener.onItemClick();
                }
            } );
        }

        public void setOnItemClickListener( OnItemClickListener listener )
        {
            this.listener = listener;
        }

        public void setTitle( String text, boolean underline )
        {
            titleView.setText( text );

            // The flag is OR-ed in and never cleared, so passing false later leaves an existing
            // underline in place.
            if( underline == true )
                titleView.setPaintFlags( titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
        }

        public void setText( String text, boolean underline )
        {
            textView.setText( text );

            if( underline == true )
                textView.setPaintFlags( textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
        }

        public interface OnItemClickListener
        {
            public void onItemClick();
        }

        /**
         * Same as the two-argument setTitle but also sets the title's visibility, which addTvRow
         * and addUrlRow pass as VISIBLE.
         */
        public void setTitle( String text, boolean underline, int visibility )
        {
            titleView.setText( text );

            if( underline == true )
                titleView.setPaintFlags( titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );

            titleView.setVisibility( visibility );
        }
    }

    /**
     * A group box that stacks InfoRows in itemContainer beside an optional action button. The
     * button only becomes visible once setActionText is called, and its taps reach the listener
     * only if one is set.
     */
    static class ShopInfoRow extends RelativeLayout
    {
        protected OnActionClickListener listener = null;
        protected LinearLayout itemContainer = null;
        protected TextView actionButton = null;

        public ShopInfoRow( Context context )
        {
            super( context );
            initViews();
        }

        protected void initViews()
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            inflater.inflate( R.layout.shop_detail_info, this, true );

            itemContainer = findViewById( R.id.shop_detail_info_item_container );
            actionButton = findViewById( R.id.shop_detail_info_btn );
            actionButton.setOnClickListener( new OnClickListener()
            {
                @Override
                public void onClick( View arg0 )
                {
                    if( listener != null )
                        listener.onActionClick();
                }
            } );
        }

        /**
         * Overrides whatever layout params the child had, so each row fills the group's width and
         * wraps its own height.
         */
        public void addItem( View item )
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            item.setLayoutParams( params );
            itemContainer.addView( item );
        }

        public void setActionText( String text )
        {
            if( actionButton.getVisibility() != View.VISIBLE )
                actionButton.setVisibility( View.VISIBLE );

            actionButton.setText( text );
        }

        public void setOnActionClickListener( OnActionClickListener listener )
        {
            this.listener = listener;
        }

        public interface OnActionClickListener
        {
            public void onActionClick();
        }
    }

    /**
     * Holds only the image URL taken from a PhotoInfo; this is what the pager renders.
     */
    class PhotoItem
    {
        private String imageUrl;

        public PhotoItem( PhotoInfo photoInfo )
        {
            imageUrl = photoInfo.getImage();
        }
    }

    /**
     * Pages for the photo pager. photoItems decides the page count and content, while photoArray
     * is the raw JSON array handed to openShopPhoto when a page is tapped; bindPhotos fills both.
     */
    class PhotoPagerAdapter extends PagerAdapter
    {
        List<PhotoItem> photoItems = new ArrayList<>();
        JSONArray photoArray;

        public PhotoPagerAdapter()
        {
            super();
        }

        @Override
        public boolean isViewFromObject( View view, Object object )
        {
            // instantiateItem returns the page view itself as its key object, so identity
            // comparison is enough to match them.
            return view == ( View ) object;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object )
        {
            // Paired with the addView in instantiateItem; the pager calls this for pages that
            // scroll out of its retained range.
            container.removeView( ( View ) object );
        }

        @Override
        public int getCount()
        {
            return photoItems.size();
        }

        /**
         * Inflates one page, wires its tap to open the photo viewer at this position, starts an
         * async image load and attaches the page to the pager; the page view doubles as the key
         * returned to the pager.
         */
        @Override
        public Object instantiateItem( ViewGroup container, final int position )
        {
            final PhotoItem item = photoItems.get( position );

            // Inflated without a parent so the explicit container.addView below is the only
            // attach; attaching here as well would add it twice.
            View contentView = getLayoutInflater().inflate( R.layout.shop_detail2_photo_item, null, false );
            ImageView photoView = contentView.findViewById( R.id.shop_detail2_photo_item_image );
            photoView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    openShopPhoto( photoArray, position );

                    // Passes three string resource ids to the base class after the viewer is
                    // opened; the same triple pattern is used for every tracked tap on this
                    // screen.
                    applyAppSettings(R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_action, R.string.ga_v2_shop_detail_action_photo);
                }
            } );


            // Glide loads the URL as a bitmap; the default background serves as placeholder and
            // error image, a 0.3-size thumbnail is shown first, and dontAnimate skips the fade so
            // recycled pages do not flicker.
            final com.bumptech.glide.BitmapRequestBuilder photoRequest = Glide.with( ShopDetailActivity2.this ).load( Uri.parse( item.imageUrl ) ).asBitmap();
            photoRequest.error( R.drawable.shop_thumb_default_bg );
            photoRequest.placeholder( R.drawable.shop_thumb_default_bg );
            photoRequest.thumbnail( 0.3f );
            photoRequest.dontAnimate();
            photoRequest.into( photoView );

            container.addView( contentView );

            return contentView;
        }

        public void addItem( PhotoItem item )
        {
            photoItems.add( item );
        }

        public void clearItems()
        {
            photoItems.clear();
        }

        public void setPhotoArray( JSONArray photoArray )
        {
            this.photoArray = photoArray;
        }
    }

    /**
     * One tappable menu image with a divider after it; bindMenuItems hides the divider of the last
     * entry.
     */
    private class MenuItemView extends RelativeLayout
    {
        protected ImageView menuImage = null;
        protected View divider = null;

        public MenuItemView( Context context )
        {
            super( context );
            initViews();
        }

        protected void initViews()
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            inflater.inflate( R.layout.shop_detail_menu_item2, this, true );

            menuImage = (ImageView)findViewById( R.id.shop_detail_menu_item_image );
            divider = findViewById( R.id.shop_detail_menu_item_divider );
        }

        /**
         * Loads the menu image with the same placeholder, error image and 0.3 thumbnail settings
         * as the photo pages.
         */
        public void bind( ShopMenuItem item )
        {
            com.bumptech.glide.BitmapRequestBuilder photoRequest = Glide.with( activityContext ).load( item.getMenuImg() ).asBitmap();
            photoRequest.error( R.drawable.shop_thumb_default_bg );
            photoRequest.placeholder( R.drawable.shop_thumb_default_bg );
            photoRequest.thumbnail( 0.3f );
            photoRequest.dontAnimate();
            photoRequest.into( menuImage );
        }
    }

    /**
     * Appends a view to the info stack at full width and wrapped height; used by every info row
     * builder so rows line up the same way.
     */
    private void addInfoView( View v )
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        v.setLayoutParams( params );

        infoContainer.addView( v );
    }

    /**
     * Reverse of showWarningState, run at the end of bindShop. It hides the warning panel, lets
     * setupToolbar install the content toolbar, titles it with the loaded name, and invalidates
     * the options menu so onCreateOptionsMenu runs again with the panel hidden and can show the
     * phone and map items.
     */
    private void onShopLoaded()
    {
        if( warningContainer.getVisibility() != View.GONE )
            warningContainer.setVisibility( View.GONE );

        setTranslucentStatusBar(this, true);

        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is assumed non-null here, which holds once setupToolbar has
        // installed a toolbar.
        actionBar.setTitle( shopDetail.getName() );

        invalidateOptionsMenu();
    }

    /**
     * Looks up the views, attaches the photo adapter, puts the warning view into its loading look
     * with no tap action, and enters warning state so the loading panel covers the screen until
     * bindShop runs.
     */
    private void initViews()
    {
        container = findViewById( R.id.shop_detail2_container );

        RelativeLayout thumbContainer = findViewById( R.id.shop_detail2_thumb_container );

        thumbDummy = findViewById( R.id.shop_detail2_thumb_dummy );

        thumbImage = findViewById( R.id.shop_detail2_thumb_image );

        menuContainer = findViewById( R.id.shop_detail2_menu_container );

        menuItemContainer = findViewById( R.id.shop_detail2_menu_item_container );

        reviewContainer = findViewById( R.id.shop_detail2_review_container );

        infoContainer = findViewById( R.id.shop_detail2_info_container );

        photosPager = findViewById( R.id.shop_detail2_shop_photos_viewpager );
        photoAdapter = new PhotoPagerAdapter();
        // The adapter starts empty; bindPhotos fills it and calls notifyDataSetChanged after each
        // load.
        photosPager.setAdapter( photoAdapter );
        photosPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
            {

            }

            @Override
            public void onPageScrollStateChanged( int state )
            {

            }

            @Override
            public void onPageSelected( int position )
            {

            }
        } );

        warningView = findViewById( R.id.shop_detail2_warning_view );
        warningContainer = findViewById( R.id.shop_detail2_warning_view_container );


        warningView.setIconResource( R.drawable.loading_shop_icon );
        warningView.setTitle( R.string.shop_detail2_loading_text );
        // No tap action while loading; showShopDetailError and dismissDialog install a retry
        // action later.
        warningView.setOnClickListener( null );

        toolbar = findViewById( R.id.shop_detail2_warning_toolbar );
        // Uses shopName from the intent, so onCreate must read the extras before calling
        // initViews.
        toolbar.setTitle( shopName );

        showWarningState();

        // Ad setup is wrapped so any exception from it cannot stop the screen from building.
        try
        {
            SsamfiApplication application = (SsamfiApplication)getApplication();
            ViewGroup adContainer = findViewById( R.id.banner_ad_container );

            scheduleAdView( application.getTypeTenHandler().getShop(), adContainer, null );
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * Passes the loaded shop's id, name, image, category, address, rating and coordinates to
     * openShopMap; any exception, including a null shopDetail before the first load, is swallowed.
     */
    private void openMap()
    {
        // open map
        try
        {
            // The address is passed in two argument slots.
            openShopMap( shopDetail.getId(),
                    shopDetail.getName(),
                    shopDetail.getImage(),
                    shopDetail.getCategoryView(),
                    shopDetail.getAddress(),
                    shopDetail.getAddress(),
                    (float)shopDetail.getStar(),
                    shopDetail.getLatitude(),
                    shopDetail.getLongitude() );
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * Shows the rating dialog under the tag "review_dialog". With setRetainInstance the fragment
     * survives a configuration change, so onCreate finds it by this tag and gives it a listener
     * bound to the new activity.
     */
    private void showReviewDialog()
    {
        try
        {
            ReviewDialogFragment dialog = new ReviewDialogFragment(this);
            dialog.setRetainInstance( true );
            dialog.setPositiveListener( createReviewListener() );

            FragmentManager fm = getSupportFragmentManager();
            dialog.show( fm, "review_dialog" );

            applyAppSettings( R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_action, R.string.ga_v2_shop_detail_action_review );
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * The listener closes the dialog, reads the chosen rating from it and hands that rating to
     * submitReview; it casts the dialog, so it only fits ReviewDialogFragment.
     */
    private BaseDialog.ButtonListener createReviewListener()
    {
        return new BaseDialog.ButtonListener()
        {
            @Override
            public void onClick( BaseDialog dialog )
            {
                dialog.dismiss();
                int rating = ( (ReviewDialogFragment)dialog ).getRating();
                submitReview( rating );
            }
        };
    }

    /**
     * Dials the phone number at the given index of the shop's tel array through dialPhone. An
     * index past the end makes getString throw, which is caught and printed, so nothing is
     * dialled. With no tel array an alert with a single button explains there is no number.
     */
    private void callShop( int index )
    {
        try
        {
            JSONArray tels = shopDetail.getTels();
            if( tels != null )
            {
                String telNum = shopDetail.getTels().getString( index );
                dialPhone( telNum );
            }
            else
            {
                // The dialog context is wrapped in the app theme so the alert is styled the same
                // as the rest of the app; setCancelable(false) means only the button closes it.
                new AlertDialog.Builder( new ContextThemeWrapper( ShopDetailActivity2.this, R.style.Theme_SsamFi ) )
                        .setMessage( R.string.shop_detail2_no_telephone_message )
                        .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick( DialogInterface dialog, int which )
                            {
                            }
                        } )
                        .setCancelable( false )
                        .show();
            }
        }
        catch( JSONException ex )
        {
            ex.printStackTrace();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards the whole menu JSON text and the tapped position to openShopMenu, swallowing any
     * exception.
     */
    private void openMenu( String menus, int position )
    {
        try
        {
            openShopMenu(menus, position);
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * Builds an ExtendDialog from arguments: close button title, point icon and a message
     * formatted with the awarded value, for example 50 points fills the string's placeholder with
     * 50.
     */
    private void showPointDialog( int itemValue )
    {
        ExtendDialog dialog = new ExtendDialog();
        // The Bundle comes from the dialog itself and is filled in place, then set back; the keys
        // must match what ExtendDialog reads.
        Bundle args = dialog.getArguments();

        args.putString( "PositiveTitle", getString( R.string.shop_detail2_dialog_close_button_text ) );
        args.putInt( "KEY_CONTENT_IMAGE_ID", R.drawable.point_icon04 );
        args.putString( "KEY_CONTENT_MESSAGE", getString( R.string.shop_detail2_dialog_get_point_message, itemValue ) );

        dialog.setArguments( args );

        FragmentManager fm = getSupportFragmentManager();
        dialog.show( fm, null );
    }

    /**
     * Brings the warning panel to the front, makes the status bar non-translucent, installs the
     * panel's own toolbar with an up arrow, and invalidates the options menu so the phone and map
     * items are not updated while the panel shows.
     */
    private void showWarningState()
    {
        if( warningContainer.getVisibility() != View.VISIBLE )
            warningContainer.setVisibility( View.VISIBLE );

        setTranslucentStatusBar(this, false);

        setSupportActionBar( toolbar );
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        invalidateOptionsMenu();
    }

    /**
     * Adds the address group. An empty address adds nothing. When both coordinates are above zero,
     * tapping the row or its map button calls openMap; for example 37.5 / 127.0 gives a tappable
     * row, while 0.0 or any negative value leaves plain text with no button.
     */
    private void addAddressRow( ShopDetail shopDetail )
    {
        // Address
        String shopAddress = shopDetail.getAddress();
        // getAddress is expected to return a string, not null, since isEmpty is called on it
        // directly.
        if( shopAddress.isEmpty() == true )
            return;

        InfoRow addressRow = new InfoRow( ShopDetailActivity2.this );

        String shopInfo = getResources().getString( R.string.shop_detail2_info_address_title ) + ": ";
        addressRow.setTitle( shopInfo, true );

        addressRow.setText( shopAddress, true );

        // The coordinate check is repeated below for the button, so row tapping and the button
        // always appear together.
        if( shopDetail.getLatitude() > 0.0 && shopDetail.getLongitude() > 0.0 )
        {
            addressRow.setOnItemClickListener( new InfoRow.OnItemClickListener()
            {
                @Override
                public void onItemClick()
                {
                    openMap();
                }
            } );
        }

        ShopInfoRow infoRow = new ShopInfoRow( ShopDetailActivity2.this );
        infoRow.addItem( addressRow );

        if( shopDetail.getLatitude() > 0.0 && shopDetail.getLongitude() > 0.0 )
        {
            infoRow.setActionText( getString( R.string.shop_detail_info_address_btn_title ) );
            infoRow.setOnActionClickListener( new ShopInfoRow.OnActionClickListener()
            {
                @Override
                public void onActionClick()
                {
                    openMap();
                }
            } );
        }

        addInfoView( infoRow );
    }

    /**
     * Adds one group for all bus lines, one row per entry with whitespace trimmed. Only the first
     * row shows the title; later rows keep the title INVISIBLE rather than GONE so their text
     * stays aligned under the first. For ["10 ", "20"] the group has "Bus: 10" and an indented
     * "20". A JSON error drops the whole group, since addInfoView is never reached.
     */
    private void addBusRows( ShopDetail shopDetail )
    {
        // Bus
        JSONArray gobuses = shopDetail.getGoBuses();
        if( gobuses == null )
            return;

        try
        {
            ShopInfoRow infoRow = new ShopInfoRow( ShopDetailActivity2.this );

            int busCount = gobuses.length();

            for( int i = 0; i < busCount; i++ )
            {
                String bus = gobuses.getString( i );

                InfoRow shopRow = new InfoRow( this );

                String busInfo = getResources().getString( R.string.shop_detail2_info_bus_title ) + ": ";
                shopRow.setTitle( busInfo, false );

                String cleanBus = bus.trim();
                shopRow.setText( cleanBus, false );

                if( i > 0 )
                    shopRow.titleView.setVisibility( View.INVISIBLE );

                infoRow.addItem( shopRow );
            }

            addInfoView( infoRow );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the category, hit count and optional location labels of the filter strip; the
     * coordinates it reads are not used in this method.
     */
    private void bindFilterInfo( ShopDetail shopDetail )
    {
        String categoryView = shopDetail.getCategoryView();
        int hitCount = shopDetail.getHitCount();
        double latitude = shopDetail.getLatitude();
        double longitude = shopDetail.getLongitude();

        TextView categoryText = findViewById( R.id.shop_detail2_filter_category_text );
        categoryText.setText( categoryView );

        TextView hitText = findViewById( R.id.shop_detail2_filter_hit_count_text );
        hitText.setText( String.valueOf( hitCount ) );

        TextView locationText = findViewById( R.id.shop_detail2_filter_location_text );
        if( shopLocation != null && shopLocation.isEmpty() == false )
        {
            locationText.setVisibility( View.VISIBLE );
            // The label is a fixed prefix followed by the location text from the intent.
            locationText.setText( "현재위치에서 " + shopLocation );
        }
        else
            locationText.setVisibility( View.GONE );
    }

    /**
     * Adds one tappable image per menu entry. Each view is tagged with its 1-based position (first
     * entry is tagged 1), and a tap passes that position with the full menu JSON text to openMenu.
     * An entry that fails to parse is skipped. With no menus the container's visibility is left as
     * it was.
     */
    private void bindMenuItems( ShopDetail shopDetail )
    {
        final JSONArray menus = shopDetail.getMenus();
        if( menus != null && menus.length() > 0 )
        {
            if( menuContainer.getVisibility() != View.VISIBLE )
                menuContainer.setVisibility( View.VISIBLE );

            int menuCount = menus.length();

            for( int i = 0; i < menuCount; i++ )
            {
                try
                {
                    JSONObject menuObj = menus.getJSONObject( i );
                    ShopMenuItem menuItem = new ShopMenuItem( menuObj );

                    MenuItemView menuView = new MenuItemView( ShopDetailActivity2.this );
                    // The tag is read back in the click handler, so one listener shape serves
                    // every entry without capturing the loop index.
                    menuView.setTag( ( i + 1 ) );
                    menuView.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View view )
                        {
                            int position = (Integer)view.getTag();
                            openMenu( menus.toString(), position );

                            applyAppSettings(R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_action, R.string.ga_v2_shop_detail_action_menu);
                        }
                    } );
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
                    menuView.setLayoutParams( params );
                    menuItemContainer.addView( menuView );

                    menuView.bind( menuItem );

                    // Compared against the array length, so only the final array entry hides its
                    // divider.
                    if( i == menus.length() - 1 )
                        menuView.divider.setVisibility( View.GONE );
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the opening-hours group with the same layout as the bus group: trimmed rows, title only
     * on the first, and a parse error drops the group.
     */
    private void addOpenRows( ShopDetail shopDetail )
    {
        // Open
        JSONArray opens = shopDetail.getOpens();
        if( opens == null )
            return;

        try
        {
            ShopInfoRow infoRow = new ShopInfoRow( ShopDetailActivity2.this );

            String openInfo = getResources().getString( R.string.shop_detail2_info_open_title ) + ": ";

            int openCount = opens.length();

            for( int i = 0; i < openCount; i++ )
            {
                String open = opens.getString( i );

                InfoRow shopRow = new InfoRow( this );
                shopRow.setTitle( openInfo, false );

                String cleanOpen = open.trim();
                shopRow.setText( cleanOpen, false );

                if( i > 0 )
                    shopRow.titleView.setVisibility( View.INVISIBLE );

                infoRow.addItem( shopRow );
            }

            addInfoView( infoRow );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the rating block only when the shop has at least one review; with zero the block is
     * left as it was. The review button shows only when the user has not rated yet.
     */
    private void bindReviewInfo( ShopDetail shopDetail )
    {
        int reviewCount = shopDetail.getReviewCount();
        if( reviewCount <= 0 )
            return;

        double reviewRating = shopDetail.getStar();

        TextView reviewRatingText = findViewById( R.id.shop_detail2_review_rating_text );
        reviewRatingText.setText( String.valueOf( reviewRating ) );

        TextView reviewCountText = findViewById( R.id.shop_detail2_review_count_text );
        reviewCountText.setText( getString( R.string.shop_detail2_review_count_label, String.valueOf( reviewCount ) ) );

        RatingBar ratingBar = findViewById( R.id.shop_detail2_review_ratingbar );
        // Rounds the star average up to the next half: 3.2 and 3.7 both give 3 + 0.5 = 3.5, while
        // 4.0 stays 4.0, because the half is added only when there is a fractional part.
        float rating = (int)reviewRating;
        if( rating < reviewRating )
            rating += 0.5f;
        ratingBar.setRating( rating );

        boolean myReview = shopDetail.isMyStar();
        if( myReview == false )
        {
            Button reviewButton = findViewById( R.id.shop_detail2_review_btn );
            reviewButton.setVisibility( View.VISIBLE );
            reviewButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    showReviewDialog();
                }
            } );
        }
        else
        {
            Button reviewButton = findViewById( R.id.shop_detail2_review_btn );
            reviewButton.setVisibility( View.INVISIBLE );
        }

        if( reviewContainer.getVisibility() != View.VISIBLE )
            reviewContainer.setVisibility( View.VISIBLE );
    }

    /**
     * Rebuilds the pager from the photos array: the adapter is cleared first, null entries and
     * entries that fail to parse are skipped, paging is enabled and the adapter notified. With no
     * photos the whole photo section is hidden.
     */
    private void bindPhotos( ShopDetail shopDetail )
    {
        View photosContainer = findViewById( R.id.shop_detail2_shop_photos_container );
        JSONArray photos = shopDetail.getPhotos();
        if( photos != null && photos.length() > 0 )
        {
            if( photosContainer.getVisibility() != View.VISIBLE )
                photosContainer.setVisibility( View.VISIBLE );

            photoAdapter.clearItems();

            int photoCount = photos.length();

            for( int i = 0; i < photoCount; i++ )
            {
                try
                {
                    if( photos.isNull( i ) == true )
                        continue;

                    JSONObject photoObj = photos.getJSONObject( i );
                    PhotoInfo photoInfo = new PhotoInfo( photoObj );
                    PhotoItem photoItem = new PhotoItem( photoInfo );
                    photoAdapter.addItem( photoItem );
                }
                catch( JSONException e )
                {
                    e.printStackTrace();
                }
            }
            // Paging is switched on only after there are pages to swipe.
            photosPager.setPagingEnabled( true );
            // Stores the original JSON array, including any skipped entries, for openShopPhoto.
            photoAdapter.setPhotoArray( photos );
            photoAdapter.notifyDataSetChanged();
        }
        else
        {
            if( photosContainer.getVisibility() != View.GONE )
                photosContainer.setVisibility( View.GONE );
        }
    }

    /**
     * Adds the subway group with the same layout as the bus group: trimmed rows, title only on the
     * first, and a parse error drops the group.
     */
    private void addSubwayRows( ShopDetail shopDetail )
    {
        // Subway
        JSONArray gosubways = shopDetail.getGoSubways();
        if( gosubways == null )
            return;

        try
        {
            ShopInfoRow infoRow = new ShopInfoRow( ShopDetailActivity2.this );

            String subwayInfo = getResources().getString( R.string.shop_detail2_info_subway_title ) + ": ";

            int subwayCount = gosubways.length();

            for( int i = 0; i < subwayCount; i++ )
            {
                String subway = gosubways.getString( i );

                InfoRow shopRow = new InfoRow( this );
                shopRow.setTitle( subwayInfo, false );

                String cleanSubway = subway.trim();
                shopRow.setText( cleanSubway, false );

                if( i > 0 )
                    shopRow.titleView.setVisibility( View.INVISIBLE );

                infoRow.addItem( shopRow );
            }

            addInfoView( infoRow );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds a single TV info row straight into the info stack, without a group box; an empty value
     * adds nothing.
     */
    private void addTvRow( ShopDetail shopDetail )
    {
        // TV
        String shopTv = shopDetail.getTv();
        if( shopTv.isEmpty() == true )
            return;

        InfoRow infoRow = new InfoRow( ShopDetailActivity2.this );

        String tvInfo = getResources().getString( R.string.shop_detail2_info_tv_title ) + ": ";
        infoRow.setTitle( tvInfo, false, View.VISIBLE );

        infoRow.setText( shopTv, false );
        addInfoView( infoRow );
    }

    /**
     * Adds the phone group. Each row is tagged with its array index, and a tap dials that number
     * through callShop, while the group's action button always dials index 0. The button text is
     * set for every shop with a tel array, but taps are wired only on devices with telephony;
     * elsewhere the rows and the button do nothing.
     */
    private void addPhoneRows( ShopDetail shopDetail )
    {
        // Tel
        JSONArray tels = shopDetail.getTels();
        if( tels == null )
            return;

        try
        {
            final ShopInfoRow infoRow = new ShopInfoRow( ShopDetailActivity2.this );
            infoRow.setActionText( getString( R.string.shop_detail_info_tel_btn_title ) );

            int telCount = tels.length();

            for( int i = 0; i < telCount; i++ )
            {
                String tel = tels.getString( i );

                final InfoRow shopRow = new InfoRow( this );
                String phoneInfo = getResources().getString( R.string.shop_detail2_info_phone_number_title ) + ": ";
                shopRow.setTitle( phoneInfo, true );

                String cleanTel = tel.trim();
                shopRow.setText( cleanTel, true );
                // The tag, not the loop variable, carries the index into the click handler.
                shopRow.setTag( i );

                if( i > 0 )
                    shopRow.titleView.setVisibility( View.INVISIBLE );

                if( getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEPHONY ) == true )
                {
                    shopRow.setOnItemClickListener( new InfoRow.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick()
                        {
                            int index = (Integer)shopRow.getTag();

                            callShop( index );
                        }
                    } );
                    // Set again on each pass with the same behaviour, so the listener that remains
                    // after the loop still dials the first number.
                    infoRow.setOnActionClickListener( new ShopInfoRow.OnActionClickListener()
                    {
                        @Override
                        public void onActionClick()
                        {
                            final int index = 0;

                            callShop( index );
                        }
                    } );
                }

                infoRow.addItem( shopRow );
            }

            addInfoView( infoRow );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the shop's main image into the header with the same placeholder, error and thumbnail
     * settings used elsewhere on the screen.
     */
    private void loadThumbnail(ShopDetail shopDetail)
    {
        com.bumptech.glide.BitmapRequestBuilder thumbRequest = Glide.with(activityContext).load(shopDetail.getImage()).asBitmap();
        thumbRequest.error(R.drawable.shop_thumb_default_bg);
        thumbRequest.placeholder(R.drawable.shop_thumb_default_bg);
        thumbRequest.thumbnail(0.3f);
        thumbRequest.dontAnimate();
        thumbRequest.into(thumbImage);
    }

    /**
     * Adds the website group only for a non-empty URL that canResolveUrl accepts for this context.
     * The row shows a fixed label from resources instead of the URL itself, and both the row and
     * the button open the URL and record the same event.
     */
    private void addUrlRow( final ShopDetail shopDetail )
    {
        // URL
        final String shopUrl = shopDetail.getUrl();
        if( shopUrl.isEmpty() == true )
            return;

        if( canResolveUrl( this, shopUrl ) == false )
            return;

        InfoRow infoRow = new InfoRow( ShopDetailActivity2.this );

        String urlInfo = getResources().getString( R.string.shop_detail2_info_url_title ) + ": ";
        infoRow.setTitle( urlInfo, true, View.VISIBLE );

        infoRow.setText( getString( R.string.shop_detail2_info_url_text ), true );
        infoRow.setOnItemClickListener( new InfoRow.OnItemClickListener()
        {
            @Override
            public void onItemClick()
            {
                try
                {
                    openUrl( shopUrl );

                    applyAppSettings(R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_action, R.string.ga_v2_shop_detail_action_url);
                }
                catch( Exception ex )
                {
                }
            }
        } );

        ShopInfoRow shopInfoRow = new ShopInfoRow( ShopDetailActivity2.this );
        shopInfoRow.addItem( infoRow );
        shopInfoRow.setActionText( getString( R.string.shop_detail2_info_url_btn_title ) );
        shopInfoRow.setOnActionClickListener( new ShopInfoRow.OnActionClickListener()
        {
            @Override
            public void onActionClick()
            {
                try
                {
                    openUrl( shopUrl );

                    applyAppSettings(R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_action, R.string.ga_v2_shop_detail_action_url);
                }
                catch( Exception ex )
                {
                }
            }
        } );

        addInfoView( shopInfoRow );
    }

    /**
     * Shows an API error as an alert and closes the loading dialog first. Code -1 gets the generic
     * network retry text, any other code the exception's own message; both end with the code, for
     * example "message\n(code:500)".
     */
    protected void showApiError( ApiException ex )
    {
        dismissLoadingDialog();

        String message = null;

        if( ex.getCode() == -1 )
            message = String.format( "%s\n(code:%d)", getString( R.string.http_net_error_retry ), ex.getCode() );
        else
            message = String.format( "%s\n(code:%d)", ex.getLocalizedMessage(), ex.getCode() );

        new AlertDialog.Builder( new ContextThemeWrapper( ShopDetailActivity2.this, R.style.Theme_SsamFi ) )
                .setMessage( message )
                .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                    }
                } )
                .setCancelable( false )
                .show();
    }

    /**
     * Reports a failed visit request in an ExtendDialog and clears pendingItem so the next attempt
     * starts fresh. A null exception gives the retry text and no code line; code -1 gives the
     * retry text and "(code:-1)"; any other code gives the server message, or a fallback when it
     * is empty, plus the code line.
     */
    protected void showVisitError( ApiException ex )
    {
        dismissLoadingDialog();

        // clear item if error
        pendingItem = null;

        // Only the -1 case stores the code here, so the recorded failure event carries -1 in that
        // case and 0 in the others.
        int errorCode = 0;
        String errorMessage = "";
        String errorCodeStr = "";

        if (ex == null) {

            errorMessage = getString( R.string.http_net_error_retry2 );

        } else if( ex.getCode() == -1 ) {

            errorMessage = getString( R.string.http_net_error_retry2 );

            errorCodeStr = String.format( "(code:%d)", ex.getCode() );
            errorCode = ex.getCode();
        }
        else
        {
            String localizedMessage = ex.getLocalizedMessage();
            if( localizedMessage.isEmpty() == true )
                errorMessage = getString( R.string.http_net_error2 );
            else
                errorMessage = localizedMessage;

            errorCodeStr = String.format( "(code:%d)", ex.getCode() );
        }

        ExtendDialog dialog = new ExtendDialog();
        Bundle args = dialog.getArguments();

        args.putString( "PositiveTitle", getString( R.string.shop_detail2_dialog_close_button_text ) );
        args.putString( "KEY_CONTENT_MESSAGE", errorMessage );
        args.putString( "KEY_CONTENT_BELOW_SUB_MESSAGE", errorCodeStr );
        args.putInt( "KEY_CONTENT_IMAGE_ID", R.drawable.reward_icon08 );

        dialog.setArguments( args );

        FragmentManager fm = getSupportFragmentManager();
        dialog.show( fm, null );

        applyAppStrings( getString( R.string.ga_v2_shop_detail ),
                getString( R.string.ga_v2_shop_detail_reward_visit_item_action ),
                getString( R.string.ga_v2_shop_detail_reward_visit_item_action_request_point_failure, String.valueOf( errorCode ) ) );
    }

    /**
     * Applies a freshly loaded record. It shows the content, stores the record and clears
     * pendingItem, then fills each section. The menu and info containers are emptied first because
     * their builders append and this runs on every reload, while the photo adapter clears itself.
     * The info rows are added in a fixed order that sets their on-screen order. It ends by closing
     * the loading dialog and leaving warning state.
     */
    protected void bindShop( ShopDetail shopDetail )
    {
        if( container.getVisibility() != View.VISIBLE )
            container.setVisibility( View.VISIBLE );

        if( thumbDummy.getVisibility() != View.GONE )
            thumbDummy.setVisibility( View.GONE );

        this.shopDetail = shopDetail;

        shopDetail.getTotalPoint();

        pendingItem = null;

        loadThumbnail(shopDetail);

        bindFilterInfo(shopDetail);

        if( menuItemContainer.getChildCount() > 0 )
            menuItemContainer.removeAllViews();
        bindMenuItems(shopDetail);

        bindReviewInfo(shopDetail);

        bindPhotos(shopDetail);

        if( infoContainer.getChildCount() > 0 )
            infoContainer.removeAllViews();
        addAddressRow(shopDetail);

        addUrlRow(shopDetail);

        addOpenRows(shopDetail);

        addBusRows(shopDetail);

        addSubwayRows(shopDetail);

        addPhoneRows(shopDetail);

        addTvRow(shopDetail);

        dismissLoadingDialog();

        onShopLoaded();
    }

    /**
     * Called after a review is accepted; fetches the record again so the new rating and review
     * count are shown.
     */
    protected void reloadShop()
    {
        dismissLoadingDialog();

        loadShopDetail( shopId );
    }

    /**
     * Shows the awarded points, then fetches the shop again so the screen reflects the visit.
     */
    protected void onVisitSuccess( ItemThumbInfo item )
    {
        pendingItem = null;

        showPointDialog( item.getItemValue() );

        dismissLoadingDialog();

        loadShopDetail( shopId );

        applyAppSettings(R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_reward_visit_item_action, R.string.ga_v2_shop_detail_reward_visit_item_action_request_point_success);
    }

    /**
     * The first load happens here, after the base class has set up its SDKs.
     */
    @Override
    protected void initSdks()
    {
        super.initSdks();

        loadShopDetail( shopId );
    }

    /**
     * Cancel methods are safe to call when nothing is in flight, since each checks the field for
     * null first.
     */
    protected void cancelDetailRequest()
    {
        if( detailRequest != null )
        {
            detailRequest.cancel();
            detailRequest = null;
        }
    }

    protected void cancelReviewRequest()
    {
        if( reviewRequest != null )
        {
            reviewRequest.cancel();
            reviewRequest = null;
        }
    }

    protected void cancelVisitRequest()
    {
        if( visitRequest != null )
        {
            visitRequest.cancel();
            visitRequest = null;
        }
    }

    /**
     * Shows the loading dialog, cancels any earlier detail request so only the newest request's
     * callbacks bind data, and fetches the shop for the given id with the active user id. Success
     * binds the record; failure fills the warning panel.
     */
    protected void loadShopDetail( String shopId )
    {
        showLoadingDialog();

        cancelDetailRequest();

        detailRequest = new GetShopDetailRequest( ShopDetailActivity2.this, shopId, UserPrefs.getInstance(ShopDetailActivity2.this).getActiveId() );
        detailRequest.setSuccessListener( new ApiRequest.SuccessCallback()
        {
            @Override
            public void onSuccess( ApiObject object )
            {
                ShopDetail shopDetail = (ShopDetail)object;

                bindShop( shopDetail );

                setLoadingState( false );
            }
        } );
        detailRequest.setErrorListener( new ApiRequest.ErrorCallback()
        {
            @Override
            public void onError( ApiException ex )
            {
                showShopDetailError( ex );

                setLoadingState( false );
            }
        } );
        detailRequest.execute();
    }

    /**
     * Sends the chosen rating for this shop with the active user id, replacing any review request
     * in flight. Success reloads the shop; failure shows an alert through showApiError.
     */
    protected void submitReview( int rating )
    {
        showLoadingDialog();

        cancelReviewRequest();

        reviewRequest = new ShopReviewRequest( ShopDetailActivity2.this, UserPrefs.getInstance( ShopDetailActivity2.this ).getActiveId(), shopId, rating );
        reviewRequest.setErrorListener( new ApiRequest.ErrorCallback()
        {
            @Override
            public void onError( ApiException ex )
            {
                showApiError( ex );
            }
        } );
        reviewRequest.setSuccessListener( new ApiRequest.SuccessCallback()
        {
            @Override
            public void onSuccess( ApiObject object )
            {
                reloadShop();
            }
        } );
        reviewRequest.execute();
    }

    /**
     * Sends a visit for pendingItem with the scan results. Without a loaded shop or a pending item
     * it only clears pendingItem. Otherwise it sends the shop id, item id, item type and one JSON
     * object per scan entry (SSID, BSSID, signal level in dBm, frequency in MHz); an entry that
     * fails to serialize is left out rather than failing the request.
     */
    protected void sendVisitRequest( List<ScanResult> scanList )
    {
        synchronized( visitLock )
        {
            if( shopDetail == null || pendingItem == null )
            {
                pendingItem = null;
                return;
            }

            cancelVisitRequest();

            showLoadingDialog();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put( "sid", shopId );
            params.put( "itid", pendingItem.getItemId() );
            params.put( "itty", pendingItem.getItemType() );

            JSONArray scanArray = new JSONArray();
            int nScanCount = scanList.size();
            ScanResult scanResult = null;
            for( int i = 0; i < nScanCount; i++ )
            {
                scanResult = scanList.get( i );

                try
                {
                    JSONObject scanObj = new JSONObject();
                    // Android reports an SSID wrapped in double quotes when it decodes as text, so
                    // it goes through CommonUtils.stripQuotes before it is sent.
                    String escapedSsid = CommonUtils.stripQuotes( scanResult.SSID );
                    scanObj.put( "ssid", escapedSsid );
                    scanObj.put( "bssid", scanResult.BSSID );
                    scanObj.put( "rssi", scanResult.level );
                    scanObj.put( "frequency", scanResult.frequency );

                    scanArray.put( scanObj );
                }
                catch( Exception ex )
                {
                }
            }

            params.put( "scan_list", scanArray );

            // The user, reward and service ids all come from UserPrefs; the params map built above
            // is the request body.
            visitRequest = new ShopVisitRequest( ShopDetailActivity2.this,
                    2,
                    UserPrefs.getRewardId( ShopDetailActivity2.this ),
                    UserPrefs.getInstance( ShopDetailActivity2.this ).getActiveId(),
                    UserPrefs.getServiceId( ShopDetailActivity2.this ),
                    params );
            visitRequest.setErrorListener( new ApiRequest.ErrorCallback()
            {
                @Override
                public void onError( ApiException ex )
                {
                    showVisitError( ex );
                }
            } );
            visitRequest.setSuccessListener( new ApiRequest.SuccessCallback()
            {
                @Override
                public void onSuccess( ApiObject object )
                {
                    ItemThumbInfo itemThumbInfo = (ItemThumbInfo)object;
                    onVisitSuccess( itemThumbInfo );
                }
            } );
            visitRequest.execute();
        }
    }

    protected void setLoadingState( boolean isLoading )
    {
        synchronized( loadingLock )
        {
        }
    }

    @Override
    protected void setupToolbar()
    {
        super.setupToolbar();
    }

    /**
     * Request code 902 carries the scan result: with RESULT_OK and a scan list under
     * EXTRA_SCAN_LIST the visit request is sent, while a missing intent or list, or any other
     * result, clears pendingItem, and a cancel also records an event. Code 404 is left alone, and
     * any other code closes the loading dialog.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        switch( requestCode )
        {
            case 902:
            {
                if( resultCode == RESULT_OK )
                {
                    // if scan is done, do points request
                    if( data != null )
                    {
                        List<ScanResult> scanList = data.getParcelableArrayListExtra( "EXTRA_SCAN_LIST" );
                        if( scanList != null )
                        {
                            sendVisitRequest( scanList );
                        }
                        else
                            pendingItem = null;
                    }
                    else
                        pendingItem = null;
                }
                else
                {
                    // reset pending item on failure
                    pendingItem = null;

                    applyAppSettings( R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_reward_visit_item_action, R.string.ga_v2_shop_detail_reward_visit_item_action_poi_cancel );
                }
            }
            break;
            case 404:
            break;
            default:
                dismissLoadingDialog();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes the activity directly rather than using the default back handling.
        finish();
    }

    /**
     * Reads the intent extras before initViews, because initViews titles the toolbar with
     * shopName. It sets the back arrow, records the screen event, builds the views, and
     * re-attaches a review listener to a dialog retained from an earlier instance.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        applyAppInt( R.string.ga_v2_shop_detail );

        activityContext = this;

        // Reading extras is wrapped so a malformed intent leaves the field defaults in place
        // instead of crashing.
        try
        {
            shopId = getIntent().getStringExtra( "EXTRA_SHOP_ID" );
            shopName = getIntent().getStringExtra( "EXTRA_SHOP_NAME" );
            shopLocation = getIntent().getStringExtra( "EXTRA_SHOP_LOCATION" );
            getIntent().getStringExtra( "EXTRA_PUSH_ID" );
            getIntent().getStringExtra( "EXTRA_COUPON_ID" );

            pushParentType = getIntent().getIntExtra( "EXTRA_PUSH_PARENT_TYPE", 0 );
        }
        catch( Exception ex )
        {
        }


        ActionBar actionBar = getSupportActionBar();
        // The two-argument getDrawable with a theme exists from Lollipop on; earlier versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            actionBar.setHomeAsUpIndicator( getResources().getDrawable( R.drawable.back_icon02, null ) );
        else
            actionBar.setHomeAsUpIndicator( getResources().getDrawable( R.drawable.back_icon02 ) );

        if( pushParentType == 0x01 )
            applyAppSettings( R.string.ga_v2_push, R.string.ga_v2_push_coupon_step03_action, R.string.ga_v2_push_coupon_step03_action_show_shop );

        initViews();

        Object reviewDialog = getSupportFragmentManager().findFragmentByTag( "review_dialog" );
        if( reviewDialog instanceof ReviewDialogFragment )
            ( (ReviewDialogFragment)reviewDialog ).setPositiveListener( createReviewListener() );
    }

    private Menu optionsMenu;

    /**
     * Inflates the menu each time it is invalidated. Phone and map visibility is only set while
     * the warning panel is hidden: phone needs a tel array and map needs a non-null address on the
     * loaded shop. While the panel shows, the items keep their defaults from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.shop_detail_menu, menu );
        optionsMenu = menu;

        if( warningContainer.getVisibility() != View.VISIBLE )
        {
            MenuItem phoneItem = menu.findItem( R.id.menu_main_phone );
            if (shopDetail != null && shopDetail.getTels() != null )
                phoneItem.setVisible( true );
            else
                phoneItem.setVisible( false );

            MenuItem mapItem = menu.findItem( R.id.menu_main_map );
            if (shopDetail != null && shopDetail.getAddress() != null )
                mapItem.setVisible( true );
            else
                mapItem.setVisible( false );
        }

        return true;
    }

    /**
     * All three request kinds are cancelled before the base teardown so none is left running for
     * this activity.
     */
    @Override
    protected void onDestroy()
    {
        cancelDetailRequest();
        cancelReviewRequest();
        cancelVisitRequest();

        super.onDestroy();
    }

    /**
     * Home finishes the screen. Map and phone post their work 100 ms later and fall through to the
     * base handler; phone dials only on devices with telephony and always the first number.
     */
    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
        int id = item.getItemId();

        switch( id )
        {
            case android.R.id.home:
            {
                finish();
                return( true );
            }
            case R.id.menu_main_map:
            {
			    postDelayedTask(new Runnable()
			    {
    				@Override
    				public void run()
    			    {
                         // open map
                         openMap();
    			    }
			    }, 100);

                applyAppSettings( R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_action, R.string.ga_v2_shop_detail_action_map );
            }
            break;
            case R.id.menu_main_phone:
            {
                postDelayedTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEPHONY ) == true )
                            callShop( 0 );
                    }
                 }, 100);

                applyAppSettings( R.string.ga_v2_shop_detail, R.string.ga_v2_shop_detail_action, R.string.ga_v2_shop_detail_action_tel );
            }
            break;
        }

        return( super.onOptionsItemSelected( item ) );
    }

    @Override
    protected void onPause()
    {
	    super.onPause();
    }

    /**
     * Work runs 100 ms after resume. If the user cannot use the service or has no reward id,
     * initUser runs instead of loading. Otherwise the shop is reloaded on each resume, except
     * while pendingItem is set, so a visit waiting on its scan result is not interrupted.
     */
    @Override
    protected void onResume()
    {
        postDelayedTask( new Runnable()
        {
            @Override
            public void run()
            {
                if( initialized == false )
                {
                    initialized = true;
                }

                UserPrefs userPrefs = UserPrefs.getInstance( ShopDetailActivity2.this );
                if( userPrefs.canUseService() == false || UserPrefs.hasRewardId( ShopDetailActivity2.this ) == false )
                    initUser();
                else
                {
                    if( pendingItem != null )
                    {
                    }
                    else
                    {
                        loadShopDetail( shopId );
                    }
                }
            }
        }, 100 );

        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Turns the warning panel into a network error view whose tap runs initUser again, then shows
     * it.
     */
    @Override
    protected void dismissDialog()
    {
        warningView.setTitle( R.string.http_net_error_retry2 );
        warningView.setRefreshText( R.string.http_net_error_refresh_title );
        warningView.setOnClickListener( null );
        warningView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                initUser();
            }
        } );

        showWarningState();
    }

    /**
     * Fills the warning panel after a failed detail load. No exception or code -1 shows the retry
     * text with an empty or "(code:-1)" subtitle; other codes show a generic error with the server
     * message and code as subtitle. Tapping it shows the loading dialog and reloads 500 ms later.
     */
    protected void showShopDetailError( ApiException ex )
    {
        dismissLoadingDialog();

        String errorMessage = null;
        String errorCode = null;

        if (ex == null) {

            errorMessage = getString( R.string.http_net_error_retry2 );
            errorCode = "";

        } else if( ex.getCode() == -1 ) {

            errorMessage = getString( R.string.http_net_error_retry2 );
            errorCode = String.format( "(code:%d)", ex.getCode() );
        }
        else
        {
            errorMessage = getString( R.string.http_net_error2 );
            errorCode = String.format( "%s\n(code:%d)", ex.getLocalizedMessage(), ex.getCode() );
        }

        warningView.setTitle( errorMessage );
        warningView.setSubtitle( errorCode );
        warningView.setRefreshText( R.string.http_net_error_refresh_title );
        warningView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view3 )
            {
                showLoadingDialog();
                postDelayedTask( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadShopDetail( shopId );
                    }
                }, 500 );
            }
        } );

        showWarningState();
    }

    @Override
    protected int getLayoutId()
    {
        // The base class inflates this layout; all view ids looked up in this class must exist in
        // it.
        return R.layout.shop_detail_activity2;
    }

    @Override
    protected boolean hasGoogleAnalytics()
    {
        return true;
    }
}
