/*
 * Shows the ticket terms from the UserInfo extra in a scrolling area with an agree button below.
 * Tapping agree stores true under "ticket_offerwall_terms_agree_key" in the SDK's Preferences,
 * opens EltetecOfferwallTicketMainActivity with the same UserInfo, and closes this screen.
 */
package com.eltetec.offerwall.ui.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltetec.offerwall.common.preference.Preferences;
import com.eltetec.offerwall.common.util.ResourceUtils;
import com.eltetec.offerwall.model.user.UserInfo;
import com.eltetec.offerwall.ui.EltetecOfferwallActivity;

/**
 * The ticket offerwall's terms. Agreeing is remembered and opens the ticket main screen.
 */
public class EltetecOfferwallTicketTermActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        EltetecOfferwallActivity.applyViewConfig(this, userInfo);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        TextView terms = new TextView(this);
        terms.setText(userInfo.getTicketInfo().getTerms());
        scrollView.addView(terms);
        // Weight 1 with height 0 gives the scroll area all the space the button does not use, so
        // the button stays visible however long the terms are.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button agree = new Button(this);
        agree.setText(ResourceUtils.getString(this, "eltetec_ticket_term_agree"));
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the next screen starts; leaving this screen without tapping stores
                // nothing.
                Preferences.getInstance().putBoolean(EltetecOfferwallTicketTermActivity.this, "ticket_offerwall_terms_agree_key", true);
                Intent intent = new Intent(EltetecOfferwallTicketTermActivity.this, EltetecOfferwallTicketMainActivity.class);
                // The main screen reads its ticket data from this extra, so the same object must
                // be passed on.
                intent.putExtra("userInfo", userInfo);
                startActivity(intent);
                // Finishing removes the terms from the back stack, so pressing back on the main
                // screen does not return here.
                finish();
            }
        });
        root.addView(agree);
        setContentView(root);
    }
}
