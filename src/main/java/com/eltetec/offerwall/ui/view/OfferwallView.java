/*
 * Builds the offer list screen in code and fills it from the server. createView lays out an
 * optional title bar, a progress bar, a hidden message line and a ListView, then calls refresh;
 * refresh must not run before createView because it uses the views made there. Each refresh starts
 * an OfferwallLoader request for the normal or ticket list; its callbacks run on the main thread,
 * replace the offers array that the adapter and click handler read, and show the empty text or the
 * formatted error in the message line.
 */
package com.eltetec.offerwall.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.offerwall.EltetecOfferwallReqCloseListener;
import com.eltetec.offerwall.common.error.ErrorMessageFormatter;
import com.eltetec.offerwall.common.util.ResourceUtils;
import com.eltetec.offerwall.model.user.UserInfo;
import com.eltetec.offerwall.utils.loader.OfferwallLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list of offers, built in code: an optional title bar with a close button, then the offers;
 * a tap opens the offer's page. With ticketMode the ticket offers are listed.
 */
public class OfferwallView implements OfferwallScreen {
    private final Context context;
    private final UserInfo userInfo;
    private final boolean ticketMode;
    /**
     * Starts empty so the adapter reports zero rows before the first load; replaced as a whole on
     * each successful load and kept as is on error.
     */
    private JSONArray offers = new JSONArray();
    private ProgressBar progressBar;
    private TextView messageView;
    private BaseAdapter adapter;

    public OfferwallView(Context context, UserInfo userInfo, boolean ticketMode) {
        this.context = context;
        this.userInfo = userInfo;
        this.ticketMode = ticketMode;
    }

    @Override
    public View createView(final EltetecOfferwallReqCloseListener listener) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        // Without the title bar this view has no close button of its own.
        if (userInfo.getViewConfig().isTitleVisible()) {
            LinearLayout titleBar = new LinearLayout(context);
            TextView title = new TextView(context);
            title.setText(ResourceUtils.getString(context, "eltetec_offerwall_title"));
            title.setTextSize(18);
            titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView close = new TextView(context);
            close.setText(ResourceUtils.getString(context, "eltetec_close"));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the close button do nothing.
                    if (listener != null) {
                        listener.onReqClose();
                    }
                }
            });
            titleBar.addView(close);
            root.addView(titleBar);
        }

        progressBar = new ProgressBar(context);
        // Weight 0 keeps the bar at its natural size; refresh and the load callbacks decide
        // whether it shows.
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        ListView listView = new ListView(context);
        adapter = new OfferAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the current offers array, the same one the adapter reported
                // rows from.
                String url = offers.optJSONObject(position).optString("url");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting an Activity from a context that is not an Activity requires a new task,
                // and context may be any Context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Height 0 with weight 1 lets the list fill whatever the title bar, progress bar and
        // message line leave.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // First load; hosts call refresh again later, as EltetecOfferwallActivity does when it
        // resumes.
        refresh();
        return root;
    }

    @Override
    public void refresh() {
        // Each load shows the bar only when showProgress is set; both callbacks hide it again.
        progressBar.setVisibility(userInfo.getViewConfig().isShowProgress() ? View.VISIBLE : View.GONE);
        new OfferwallLoader(context, new OfferwallLoader.LoadCallback() {
            @Override
            public void onLoaded(Object object) {
                progressBar.setVisibility(View.GONE);
                // A missing or non-array "offers" value counts as an empty list.
                offers = object instanceof JSONArray ? (JSONArray) object : new JSONArray();
                adapter.notifyDataSetChanged();
                // Passing null hides the message line, so a non-empty list clears an earlier error
                // or empty text.
                showMessage(offers.length() == 0 ? ResourceUtils.getString(context, "eltetec_offerwall_empty") : null);
            }

            @Override
            public void onError(int errorCode, String msg) {
                progressBar.setVisibility(View.GONE);
                // The previously loaded offers stay listed under the error text.
                showMessage(new ErrorMessageFormatter(context).format(errorCode, msg));
            }

            @Override
            public void onKeyValueLoaded(Object keyObject, Object valueObject) {
            }
        }).loadOfferList(userInfo, ticketMode);
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the outer offers field directly, so notifyDataSetChanged after the field is replaced
     * is enough to redraw.
     */
    private class OfferAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return offers.length();
        }

        @Override
        public Object getItem(int position) {
            return offers.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call and ignores convertView; the padding values are
            // pixels.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 16, 24, 16);
            JSONObject offer = offers.optJSONObject(position);
            TextView title = new TextView(context);
            title.setTextSize(16);
            title.setText(offer.optString("title"));
            TextView detail = new TextView(context);
            // Detail line, e.g. "Install the app  +100P".
            detail.setText(offer.optString("description") + "  +" + offer.optInt("point") + "P");
            row.addView(title);
            row.addView(detail);
            return row;
        }
    }
}
