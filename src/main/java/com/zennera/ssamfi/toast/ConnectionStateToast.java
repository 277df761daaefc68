/*
 * Toast that shows a connection-state card. Building it inflates toast_connection_state, caches
 * the icon, title, message and check views, and pins the toast to the top at full width with a
 * vertical offset taken from resources. Setters return this so calls can be chained before show().
 * Colors are passed as color resource ids and resolved through the context.
 */
package com.zennera.ssamfi.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennera.wifi.R;

public class ConnectionStateToast extends Toast
{
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private ImageView checkView = null;

    private Context context = null;

    public ConnectionStateToast(Context ctx)
    {
        super(ctx);
        context = ctx;
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setView below makes the toast the owner of this layout.
        View layout = inflater.inflate(R.layout.toast_connection_state, null);

        iconView = layout.findViewById(R.id.toast_connection_state_icon);
        titleView = layout.findViewById(R.id.toast_connection_state_title);
        messageView = layout.findViewById(R.id.toast_connection_state_message);
        checkView = layout.findViewById(R.id.toast_connection_state_check);

        this.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, context.getResources().getDimensionPixelOffset(R.dimen.cs_toast_y));

        this.setView(layout);
    }

    /**
     * Only this method makes the check view visible, and nothing in the class hides it again.
     */
    public ConnectionStateToast showCheckIcon(int resId)
    {
        checkView.setImageResource(resId);
        checkView.setVisibility(View.VISIBLE);
        return this;
    }

    public ConnectionStateToast setIcon(Bitmap bitmap)
    {
        iconView.setImageBitmap(bitmap);
        return this;
    }

    public ConnectionStateToast setMessage(String message)
    {
        messageView.setText(message);
        return this;
    }

    public ConnectionStateToast setMessageColor(int color)
    {
        // Context.getColor exists from API 23, so older platforms resolve the same resource id
        // through Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            messageView.setTextColor(context.getColor(color));
        else
            messageView.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public ConnectionStateToast setTitle(String title)
    {
        titleView.setText(title);
        return this;
    }

    public ConnectionStateToast setTitleColor(int color)
    {
        // Same API-level split as setMessageColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            titleView.setTextColor(context.getColor(color));
        else
            titleView.setTextColor(context.getResources().getColor(color));
        return this;
    }
}
