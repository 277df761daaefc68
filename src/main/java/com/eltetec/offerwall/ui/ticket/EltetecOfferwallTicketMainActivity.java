/*
 * Builds the ticket screen in code: a header with the ticket title and count above an
 * OfferwallView in ticket mode, which loads the ticket offers by itself. Ticket data comes from
 * the UserInfo extra, so that extra must already carry a TicketInfo.
 */
package com.eltetec.offerwall.ui.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.offerwall.EltetecOfferwallReqCloseListener;
import com.eltetec.offerwall.model.ticket.TicketInfo;
import com.eltetec.offerwall.model.user.UserInfo;
import com.eltetec.offerwall.ui.EltetecOfferwallActivity;
import com.eltetec.offerwall.ui.view.OfferwallView;

/**
 * The ticket offerwall: the tickets held, then the offers that give tickets.
 */
public class EltetecOfferwallTicketMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        EltetecOfferwallActivity.applyViewConfig(this, userInfo);
        TicketInfo ticketInfo = userInfo.getTicketInfo();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        header.setTextSize(18);
        // Header reads e.g. "Tickets : 3", using the count held when the extra was built; nothing
        // here changes it while the screen is open.
        header.setText(ticketInfo.getTitle() + " : " + ticketInfo.getTicketCount());
        root.addView(header);
        // Height 0 with weight 1 lets the list take all the space below the header; closing from
        // the list's title bar finishes this screen.
        root.addView(new OfferwallView(this, userInfo, true).createView(new EltetecOfferwallReqCloseListener() {
            @Override
            public void onReqClose() {
                finish();
            }
        }), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
