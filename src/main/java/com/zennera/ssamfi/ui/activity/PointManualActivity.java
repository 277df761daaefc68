package com.zennera.ssamfi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.user.FontLoader;
import com.zennera.ssamfi.ui.ctrl.DisplayTextView;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that shows one of two point-earning manuals, chosen by the EXTRA_MANUAL_TYPE intent
 * extra: 1 (visit earning) or 2 (offerwall earning).
 */
public class PointManualActivity extends BaseActivity {

    /**
     * Stays 1 when the intent has no extra, so the visit manual is the fallback.
     */
    private int manualType = 1;

    /**
     * Titled block of mixed step views (titles, descriptions, down arrows) stacked in the step
     * container of point_manual_item.
     */
    private class ManualStepSection extends LinearLayout {

        private Context context = null;
        private String title = null;
        private ViewGroup stepContainer = null;

        public ManualStepSection(Context context, String title) {

            super(context);

            this.context = context;
            this.title = title;

            initView();
        }

        /**
         * Inflates point_manual_item into this section and shows the title row only when a
         * non-empty title is given.
         */
        private void initView() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.point_manual_item, this, true);

            // Centers every step view horizontally inside the container.
            this.stepContainer = (ViewGroup)v.findViewById(R.id.point_manual_item_step_container);
            ((LinearLayout)this.stepContainer).setGravity(Gravity.CENTER_HORIZONTAL);

            TextView titleView = (TextView)v.findViewById(R.id.point_manual_item_title);
            if(this.title != null && this.title.isEmpty() == false) {
                titleView.setText(this.title);
            }
            else {
                // A null or empty title hides the whole title row, so sections after the first in
                // a group have no heading.
                v.findViewById(R.id.point_manual_item_title_container).setVisibility(View.GONE);

                View offerwallContainer = v.findViewById(R.id.point_manual_offerwall_container);
                // setMargins replaces all four margins, so any top margin from the layout is
                // dropped and only a bottom margin is set.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)offerwallContainer.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_margin_top));
            }
        }

        /**
         * Builds one step view by type: 1 title, 2 description, 3 full-width step text, 4 down
         * arrow. Every type gets a top margin so the steps sit apart.
         */
        private View createStepView(int type, String message) {

            View v = null;

            LinearLayout.LayoutParams layoutParams = null;

            switch(type) {

                case 1: { // 제목

                    DisplayTextView titleTV = new DisplayTextView(this.context);
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_title_margin_top), 0, 0);
                    titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
                    titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_title_text_size));
                    titleTV.setText(message);
                    titleTV.setTypeface(FontLoader.getFontByName(context, context.getString(R.string.font_noto_sans_regular)));
                    titleTV.setTextColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.ssamfi_color34));
                    titleTV.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_content_text_line_spacing_extra), 1.0f);
                    v = titleTV;
                }
                break;
                case 2: { // 설명

                    DisplayTextView detailText = new DisplayTextView(this.context);
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_content_margin_top), 0, 0);
                    detailText.setGravity(Gravity.CENTER_HORIZONTAL);
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_content_text_size));
                    detailText.setText(message);
                    detailText.setTypeface(FontLoader.getFontByName(context, context.getString(R.string.font_noto_sans_medium)));
                    detailText.setTextColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.ssamfi_color06));
                    detailText.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_content_text_line_spacing_extra), 1.0f);
                    v = detailText;
                }
                break;
                // MATCH_PARENT width lets Gravity.CENTER center the text across the full row, not
                // just within the text's own width.
                case 3: { // step 텍스트

                    DisplayTextView detailText = new DisplayTextView(this.context);
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_title_margin_top), 0, 0);
                    detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_content_text_size));
                    detailText.setText(message);
                    detailText.setTypeface(FontLoader.getFontByName(context, context.getString(R.string.font_noto_sans_regular)));
                    detailText.setTextColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.ssamfi_color40));
                    detailText.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_content_text_line_spacing_extra), 1.0f);
                    detailText.setGravity(Gravity.CENTER);
                    v = detailText;
                }
                break;
                // The arrow has a fixed width and height from dimens and ignores message, so
                // callers pass null.
                case 4: { // 아래 화살표

                    ImageView arrowIV = new ImageView(this.context);
                    layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.point_manual_freefi_arrow_down_width), getResources().getDimensionPixelSize(R.dimen.point_manual_freefi_arrow_down_height));
                    layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_content_margin_top), 0, 0);
                    arrowIV.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.point_manual_arrow_down));
                    v = arrowIV;
                }
                break;
                default:
                break;
            }

            v.setLayoutParams(layoutParams);

            return v;
        }

        public void addStep(int type, String message) {

            View v = createStepView(type, message);
            this.stepContainer.addView(v);
        }

        /**
         * Zeroes the first step's top margin so the section does not open with a gap. Call it only
         * after at least one addStep, because getChildAt(0) is null on an empty container.
         */
        public void stripFirstTopMargin() {

            View firstItemView = this.stepContainer.getChildAt(0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)firstItemView.getLayoutParams();

            if(lp.topMargin != 0) {
                lp.topMargin = 0;
            }
        }
    }

    /**
     * Titled block of plain text lines, built all at once from the steps list passed to the
     * constructor.
     */
    private class ManualTextSection extends LinearLayout {

        private Context context = null;
        private String title = null;
        private List<String> steps = null;
        private ViewGroup stepContainer = null;

        public ManualTextSection(Context context, String title, List<String> steps) {

            super(context);

            this.context = context;
            this.title = title;
            this.steps = steps;

            initView();
        }

        /**
         * Appends one text line. It then strips the first child's margin again, which changes only
         * the first child, so repeating it after every add is harmless.
         */
        private void addStepText(String message) {

            DisplayTextView detailText = new DisplayTextView(this.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_content_margin_top), 0, 0);
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_item_content_text_size));
            detailText.setText(message);
            detailText.setTypeface(FontLoader.getFontByName(context, context.getString(R.string.font_noto_sans_medium)));
            detailText.setTextColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.ssamfi_color06));
            detailText.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.point_manual_offerwall_content_text_line_spacing_extra), 1.0f);
            detailText.setLayoutParams(layoutParams);

            this.stepContainer.addView(detailText);

            // 첫번째 탑 마진을 제거한다.
            stripFirstTopMargin();
        }

        private void initView() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.point_manual_item, this, true);

            this.stepContainer = (ViewGroup)v.findViewById(R.id.point_manual_item_step_container);

            TextView titleView = (TextView)v.findViewById(R.id.point_manual_item_title);
            // Unlike ManualStepSection, the title row is always kept. A null title just leaves the
            // TextView empty.
            titleView.setText(this.title);

            // A null list adds no lines, and stripFirstTopMargin is then never reached, so an
            // empty container is never touched.
            if(this.steps != null) {
                for(String item : this.steps) {
                    addStepText(item);
                }
            }
        }

        private void stripFirstTopMargin() {

            View firstItemView = this.stepContainer.getChildAt(0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)firstItemView.getLayoutParams();

            if(lp.topMargin != 0) {
                lp.topMargin = 0;
            }
        }

    }

    /**
     * An unknown manualType leaves whatever image the layout sets.
     */
    private void setBannerBackground() {

        ImageView bannerBg = (ImageView)findViewById(R.id.point_manual_banner_bg);

        switch(this.manualType) {
            case 1: // 프리핀 방문 적립 매뉴얼
                bannerBg.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.reward_bg01));
            break;
            case 2: // 오퍼월 매뉴얼
                bannerBg.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.reward_bg04));
            break;
            default:
            break;
        }
    }

    private void addPolicyViews() {

        ViewGroup policyContainer = (ViewGroup)findViewById(R.id.point_manual_policy_container);

        // The default branch covers type 2 and every unknown value, so unknown types still get the
        // offerwall policy text. The other switches here add nothing for them.
        switch(this.manualType) {

            case 1: {

                // 프리핀 방문 적립 주의사항 01
                DisplayTextView policyText01 = createPolicyText(getString(R.string.point_manual_freefi_policy01));
                policyContainer.addView(policyText01);

                // 프리핀 방문 적립 주의사항 02
                DisplayTextView policyText02 = createPolicyText(getString(R.string.point_manual_freefi_policy02));
                policyContainer.addView(policyText02);
            }
            break;
            default: {

                // 오퍼월 적립 주의사항 01
                DisplayTextView policyText01 = createPolicyText(getString(R.string.point_manual_offerwall_policy01));
                policyContainer.addView(policyText01);
            }
            break;
        }
    }

    /**
     * Fills the item container in display order. Type 1 gives a text section, then three
     * login-method step sections. Type 2 gives one text section. Other values give nothing.
     */
    private void addManualContent() {

        ViewGroup itemContainer = (ViewGroup)findViewById(R.id.point_manual_item_container);

        switch(this.manualType) {

            case 1: {

                List<String> simpleSteps = new ArrayList<>();
                simpleSteps.add(getString(R.string.point_manual_freefi_visit_step01));
                simpleSteps.add(getString(R.string.point_manual_freefi_visit_step02));
                simpleSteps.add(getString(R.string.point_manual_freefi_visit_step03));
                simpleSteps.add(getString(R.string.point_manual_freefi_visit_step04));
                simpleSteps.add(getString(R.string.point_manual_freefi_visit_step05));

                ManualTextSection mts = new ManualTextSection(this, getString(R.string.point_manual_freefi_visit_title), simpleSteps);
                itemContainer.addView(mts);

                // Only the first step section of the group has a section title. The next two pass
                // null and show only their own type-1 step titles.
                ManualStepSection mssManualLogin = new ManualStepSection(this, getString(R.string.point_manual_freefi_premium01_title));
                mssManualLogin.addStep(1, getString(R.string.point_manual_freefi_premium01_type01_title));
                mssManualLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type01_step01));
                mssManualLogin.addStep(4, null); // 화살표
                mssManualLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type01_step02));
                mssManualLogin.addStep(4, null); // 화살표
                mssManualLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type01_step03));
                // The margin is stripped before the section is attached, so the first layout
                // already uses the zeroed margin.
                mssManualLogin.stripFirstTopMargin();
                itemContainer.addView(mssManualLogin);

                // A null title hides the title row; see ManualStepSection.initView.
                ManualStepSection mssNoPasswordLogin = new ManualStepSection(this, null);
                mssNoPasswordLogin.addStep(1, getString(R.string.point_manual_freefi_premium01_type02_title));
                mssNoPasswordLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type02_step01));
                mssNoPasswordLogin.addStep(4, null); // 화살표
                mssNoPasswordLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type02_step02));
                mssNoPasswordLogin.addStep(4, null); // 화살표
                mssNoPasswordLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type02_step03));
                mssNoPasswordLogin.addStep(4, null); // 화살표
                mssNoPasswordLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type02_step04));
                mssNoPasswordLogin.stripFirstTopMargin();
                itemContainer.addView(mssNoPasswordLogin);

                ManualStepSection mssTelecomWifiLogin = new ManualStepSection(this, null);
                mssTelecomWifiLogin.addStep(1, getString(R.string.point_manual_freefi_premium01_type03_title));
                mssTelecomWifiLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type03_step01));
                mssTelecomWifiLogin.addStep(4, null); // 화살표
                mssTelecomWifiLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type03_step02));
                mssTelecomWifiLogin.addStep(4, null); // 화살표
                mssTelecomWifiLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type03_step03));
                mssTelecomWifiLogin.addStep(4, null); // 화살표
                mssTelecomWifiLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type03_step04));
                mssTelecomWifiLogin.addStep(4, null); // 화살표
                mssTelecomWifiLogin.addStep(2, getString(R.string.point_manual_freefi_premium01_type03_step05));
                mssTelecomWifiLogin.stripFirstTopMargin();
                itemContainer.addView(mssTelecomWifiLogin);
            }
            break;
            case 2: {

                List<String> simpleSteps = new ArrayList<>();
                simpleSteps.add(getString(R.string.point_manual_offerwall_step01));
                simpleSteps.add(getString(R.string.point_manual_offerwall_step02));
                simpleSteps.add(getString(R.string.point_manual_offerwall_step03));
                simpleSteps.add(getString(R.string.point_manual_offerwall_step04));
                simpleSteps.add(getString(R.string.point_manual_offerwall_step05));

                ManualTextSection mts = new ManualTextSection(this, getString(R.string.point_manual_offerwall_title), simpleSteps);
                itemContainer.addView(new ManualTextSection(this, getString(R.string.point_manual_offerwall_title), simpleSteps));
            }
            break;
            default:
            break;
        }
    }

    /**
     * The map button is shown only for type 1 and hidden for type 2. Other values keep the
     * layout's default visibility.
     */
    private void updateMapButtonVisibility() {

        View mapBT = findViewById(R.id.point_manual_freefi_map_button);

        switch(this.manualType) {
            case 1: {
                if(mapBT.getVisibility() != View.VISIBLE) {
                    mapBT.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 2: {
                if(mapBT.getVisibility() != View.GONE) {
                    mapBT.setVisibility(View.GONE);
                }
            }
            break;
            default:
            break;
        }
    }

    private DisplayTextView createPolicyText(String message) {

        DisplayTextView policyTV = new DisplayTextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.point_manual_warning_content_margin_top), 0, 0);
        policyTV.setLayoutParams(layoutParams);
        policyTV.setGravity(Gravity.CENTER);
        policyTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.point_manual_warning_content_text_size));
        policyTV.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.ssamfi_color40));
        policyTV.setTypeface(FontLoader.getFontByName(this, getString(R.string.font_noto_sans_medium)));
        policyTV.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.point_manual_warning_content_line_spacing_extra), 1.0f);
        policyTV.setText(message);

        return policyTV;
    }

    /**
     * Every builder below switches on manualType, so onCreate must set it before this runs.
     */
    private void setupContent() {

        View mapBT = findViewById(R.id.point_manual_freefi_map_button);
        mapBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMapActivity();

                applyAppSettings(R.string.ga_v2_point_manual, R.string.ga_v2_point_manual_action, R.string.ga_v2_point_manual_action_map);
            }
        });

        // Views are appended to their containers, so this call order is the on-screen order.
        setBannerBackground();
        addManualContent();
        updateMapButtonVisibility();
        addPolicyViews();

        // Any failure while setting up the banner ad is swallowed, so the manual still shows
        // without the ad.
        try {
            scheduleAdView(((SsamfiApplication)getApplication()).getTypeTenHandler().getBannerAdData(), (ViewGroup)findViewById(R.id.banner_ad_container), null);
        } catch(Exception e) {
            // 광고 노출 오류
        }
    }

    /**
     * Reads the extra directly instead of manualType, so the title does not depend on whether
     * onCreate has assigned the field yet. Missing or unknown values keep the visit-manual title.
     */
    @Override
    protected void setToolbarTitle() {

        super.setToolbarTitle();

        Intent intent = getIntent();

        String title = getString(R.string.point_manual_freefi_toolbar_title);

        if(intent != null) {

            int manualType = intent.getIntExtra("EXTRA_MANUAL_TYPE", 1);

            switch(manualType) {
                case 1: { // 프리핀 방문 적립
                    title = getString(R.string.point_manual_freefi_toolbar_title);
                }
                break;
                case 2: { // 오퍼월 참여 적립
                    title = getString(R.string.point_manual_offerwall_toolbar_title);
                }
                break;
                default:
                break;
            }
        }

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.point_manual_activity;
    }

    @Override
    protected boolean usesToolbar() {

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            // Must run before setupContent, which builds every section from this value.
            this.manualType = intent.getIntExtra("EXTRA_MANUAL_TYPE", 1);
        }

        setupContent();

        applyAppInt(R.string.ga_v2_point_manual);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity and still falls through to the superclass handler.
        switch(item.getItemId()) {
            case android.R.id.home:
                // toolbar back button event

                finish();
            break;
            default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always closes the screen directly.
     */
    @Override
    public void onBackPressed() {

        finish();
    }
}
