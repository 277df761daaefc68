package com.zennera.ssamfi.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import org.json.JSONObject;

import java.util.Map;

public class HttpClient2
{
    public interface Callback2 {
        void onResult(String link);
    }

    /**
     * Builds the store link for a shared page. The page's template id, the sender's id and invite
     * code travel as the install referrer (JSON), which LauncherActivity2 reads on first run.
     * The result is handed to the callback on the main thread; null means no link could be built
     * (no user id or invite code yet).
     */
    public static void requestLink(Context context, Map<String, Object> params, final Callback2 callback)
    {
        String link = null;
        try {
            String userId = params.get("user_id") == null ? "" : params.get("user_id").toString();
            String inviteCode = params.get("invite_code") == null ? "" : params.get("invite_code").toString();
            // Without both the referrer would be dropped on install, so no link is made.
            if (userId.isEmpty() || inviteCode.isEmpty())
                throw new IllegalArgumentException("no sender");

            JSONObject referrer = new JSONObject();
            if ("invite".equals(params.get("page")))
                referrer.put("template_id", ShareHelper.TemplateType.INVITE_FRIEND.getId());
            referrer.put("sender_id", userId);
            referrer.put("sender_invite_code", inviteCode);

            link = new Uri.Builder().scheme("https").authority("play.google.com").path("store/apps/details")
                    .appendQueryParameter("id", context.getPackageName())
                    .appendQueryParameter("referrer", referrer.toString())
                    .build().toString();
        } catch (Exception ignored) {
        }

        final String result = link;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
