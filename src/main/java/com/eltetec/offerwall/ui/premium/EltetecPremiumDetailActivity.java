/*
 * Shows one offer found by its appkey. onCreate applies the view config and asks OfferwallLoader
 * for the normal, non-ticket offer list; the callback, which runs on the main thread, scans it for
 * the matching appkey and calls show to build the screen. The content view is set only after the
 * load, so the screen stays empty until then, and both a missing offer and a load error end in a
 * toast and finish.
 */
package com.eltetec.offerwall.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.offerwall.common.error.ErrorMessageFormatter;
import com.eltetec.offerwall.common.util.ResourceUtils;
import com.eltetec.offerwall.model.user.UserInfo;
import com.eltetec.offerwall.ui.EltetecOfferwallActivity;
import com.eltetec.offerwall.utils.loader.OfferwallLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail of the one offer named by the "appkey" extra, with a button to take part.
 */
public class EltetecPremiumDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        final String appkey = getIntent().getStringExtra("appkey");
        EltetecOfferwallActivity.applyViewConfig(this, userInfo);

        new OfferwallLoader(this, new OfferwallLoader.LoadCallback() {
            @Override
            public void onLoaded(Object object) {
                // A response without an "offers" array is treated as empty, which leads straight
                // to the not-found path.
                JSONArray offers = object instanceof JSONArray ? (JSONArray) object : new JSONArray();
                // Linear search; the first offer whose appkey equals the extra is shown and any
                // later duplicates are ignored.
                for (int i = 0; i < offers.length(); i++) {
                    if (appkey.equals(offers.optJSONObject(i).optString("appkey"))) {
                        show(offers.optJSONObject(i));
                        return;
                    }
                }
                Toast.makeText(EltetecPremiumDetailActivity.this, ResourceUtils.getString(EltetecPremiumDetailActivity.this, "eltetec_offerwall_premium_detail_appkey_not_found"), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // The formatted server or network error is shown briefly before the screen closes.
                Toast.makeText(EltetecPremiumDetailActivity.this, new ErrorMessageFormatter(EltetecPremiumDetailActivity.this).format(errorCode, msg), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onKeyValueLoaded(Object keyObject, Object valueObject) {
            }
        }).loadOfferList(userInfo, false);
    }

    /**
     * Builds the whole screen in code: title, detail text and a join button stacked vertically.
     */
    private void show(final JSONObject offer) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(offer.optString("title"));
        TextView detail = new TextView(this);
        // Description and points on two lines, e.g. "Install the app\n+100P"; a missing point
        // value shows as +0P.
        detail.setText(offer.optString("description") + "\n+" + offer.optInt("point") + "P");
        Button join = new Button(this);
        join.setText(ResourceUtils.getString(this, "eltetec_premium_detail_join"));
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from this Activity, so no new-task flag is needed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.optString("url"))));
            }
        });
        root.addView(title);
        root.addView(detail);
        root.addView(join);
        setContentView(root);
    }
}
