package com.zennera.ssamfi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.config.OfferwallInfo;
import com.zennera.wifi.R;

import java.util.List;

public class CsOfferwallActivity extends BaseActivity {
    private List<OfferwallInfo.OfferwallItem> offerwallItems = null;
    private void onItemClicked(int index){
        OfferwallInfo.OfferwallItem item = offerwallItems.get(index);
        int type = item.getType();
        handleOfferwallItem(type, item);
    }
    private void populateOffers(){
        if(offerwallItems != null){
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.cs_offerwall_container);
            int count = offerwallItems.size();
            for(int k = 0; k < count; ++k){
                OfferwallInfo.OfferwallItem offer = offerwallItems.get(k);
                int type = offer.getType();
                if (type == 1) {
                    try {
                        if(!isVersionAllowed(((SsamfiApplication) getApplication()).getTypeThreeHandler())) continue;
                    }catch(Exception e){
                       continue;
                    }
                }
                OfferwallItemView offerwallItemView = new OfferwallItemView(this);
                offerwallItemView.setIndex(k);
                String desc = offer.getTitle();
                if(desc == null || desc.isEmpty()) desc = getString(R.string.point_external_offerwall_desc, String.valueOf(k + 1));
                offerwallItemView.setTitle(getString(R.string.cs_offerwall_go_offerwall_button_text, desc));
                viewGroup.addView(offerwallItemView);
            }
        }
        try { // 배너 광고에 대한 처리도 한다.
            ViewGroup bannerViewGroup = (ViewGroup) findViewById(R.id.banner_ad_container);
            scheduleAdView(((SsamfiApplication) getApplication()).getTypeTenHandler().getBannerSlotId(),
                    bannerViewGroup, null);
        }catch(Exception e){
            // NOP
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.cs_offerwall_activity;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        getSupportActionBar().setTitle(R.string.cs_offerwall_toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyAppInt(R.string.ga_v2_cs_offerwall);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                offerwallItems = (List<OfferwallInfo.OfferwallItem>) intent.getSerializableExtra("EXTRA_OFFERWALL_LIST");
            }catch(Exception e){
                offerwallItems = null;
            }
        }
        populateOffers();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishWithResult(RESULT_CANCELED);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCELED);
    }

    private class OfferwallItemView extends LinearLayout{
        protected TextView titleView = null;
        protected int index = 0;

        public OfferwallItemView(Context context) {
            super(context);
            initView();
        }
        protected void initView(){
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.cs_offerwall_item, this, true);
            titleView = (TextView) findViewById(R.id.cs_offerwall_item_title);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOuter().onItemClicked(index);
                }
            });
        }
        public void setIndex(int index){
            this.index = index;
        }
        public void setTitle(String title){
            this.titleView.setText(title);
        }

        final CsOfferwallActivity getOuter(){
            return CsOfferwallActivity.this;
        }
    }
}
