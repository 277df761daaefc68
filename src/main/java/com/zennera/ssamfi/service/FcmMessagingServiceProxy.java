/*
 * Receives Firebase Cloud Messaging data messages and routes each one by its "action" value, and
 * stores refreshed registration tokens. In onMessageReceived, "100" is ignored and "ContentAd"
 * goes to an empty hook. "ExtendMessage2" and the external-content action both build an extended
 * notification, while "FreeFiShareReward" pushes the stored reward end time later and registers a
 * reward notice. The tweet action either posts a notification or broadcasts a link, and any other
 * non-empty action becomes a plain message push. Exceptions thrown during dispatch and token
 * storage are caught and discarded.
 */
package com.zennera.ssamfi.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.PushNotifier;
import com.zennera.ssamfi.user.RewardPrefs;

import java.util.Map;

public class FcmMessagingServiceProxy extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			Map<String, String> data = remoteMessage.getData();
			// A null or empty data map, or a missing or empty action, ends the call with no
			// effect.
			if (data != null && data.size() > 0) {
				String action = data.get("action");
				if (action != null && !action.isEmpty()) {
					// Action "100" is consumed silently, with no notification or stored state.
					if (action.equals("100")) {
						return;
					}

					if (action.equals("ContentAd")) {
						handleContentAd(data);
						return;
					}

					if (action.equals("ExtendMessage2")) {
						showNotification(data);
						return;
					}

					if (action.equals("FreeFiShareReward")) {
						handleFreeFiShareReward(data);
						return;
					}

					if (action.equals("com.zennera.ssamfi.push.action.SHOW_TWEET")) {
						showTweet(data);
						return;
					}

					if (action.equals("com.zennera.ssamfi.push.action.SHOW_EXTERNAL_CONTENT")) {
						showNotification(data);
						return;
					}

					// Any unrecognised action falls through to a generic push, and the action
					// string is passed along with title and msg.
					PushNotifier.showMessagePush(getApplicationContext(), action, data.get("title"), data.get("msg"));
				}
			}
		}
		catch(Exception ignored) {}
	}

	@Override
	public void onNewToken(String newToken) {
		super.onNewToken(newToken);

		try {
			if (newToken != null && !newToken.isEmpty()) {
				// The token and a refresh flag are stored together; a null or empty token leaves
				// the earlier stored values untouched.
				DeviceUtils.setFcmToken(getApplicationContext(), newToken);
				DeviceUtils.setFcmTokenRefresh(getApplicationContext(), true);
			}
		}
		catch(Exception ignored) {}
	}

	@Deprecated
	protected void handleContentAd(Map<String, String> data) {
	}

	protected void showNotification(Map<String, String> data) {
		if (data != null && data.size() > 0) {
			String title = data.get("title");
			String msg = data.get("msg");
			String msg2 = data.get("msg2");
			String imageUrl = data.get("image_url");
			String target = data.get("target");
			String channelId = data.get("channel_id");
			String targetUrl = data.get("target_url");
			// Only title, msg and msg2 are required. image_url, target, channel_id and target_url
			// may be null and are passed through as they are.
			if (title != null && !title.isEmpty() && msg != null && !msg.isEmpty() && msg2 != null && !msg2.isEmpty()) {
				PushNotifier.registerExtendMessage(getApplicationContext(), title, msg, msg2, imageUrl, target, targetUrl, channelId);
			}
		}
	}

	protected void handleFreeFiShareReward(Map<String, String> data) {
		if (data != null && data.size() > 0) {
			String title = data.get("title");
			String msg = data.get("msg");
			String msg2 = data.get("msg2");
			String imageUrl = data.get("image_url");
			String extendRewardEndAt = data.get("extend_reward_end_at");
			// All five fields must be non-empty, so a message missing any of them is dropped
			// without a notification.
			if (title != null && !title.isEmpty() && msg != null && !msg.isEmpty() && msg2 != null && !msg2.isEmpty() && imageUrl != null && !imageUrl.isEmpty() && extendRewardEndAt != null && !extendRewardEndAt.isEmpty()) {
				try {
					long oldExtendRewardEndAt = RewardPrefs.getExtendRewardEndAt(getApplicationContext());
					// If parsing throws, the catch below skips both the stored end time and the
					// notification.
					long newExtendRewardEndAt = DateHelper.parseDate(extendRewardEndAt, 3).getTime();
					// The end time only moves later: with 1,000 stored and 800 pushed, 1,000 is
					// kept, but the notification is still registered.
					if (oldExtendRewardEndAt < newExtendRewardEndAt) {
						RewardPrefs.setExtendRewardEndAt(getApplicationContext(), newExtendRewardEndAt);
					}
					PushNotifier.registerFreeFiShareReward(getApplicationContext(), title, msg, msg2, imageUrl);
				}
				catch(Exception ignored) {}
			}
		}
	}

	protected void showTweet(Map<String, String> data) {
		if (data != null && data.size() > 0) {
			String title = data.get("title");
			String msg = data.get("msg");
			String targetUrl = data.get("target_url");
			// Without target_url nothing happens, even when title and msg are present.
			if (targetUrl != null && !targetUrl.isEmpty()) {
				if (title != null && !title.isEmpty() && msg != null && !msg.isEmpty()) {
					PushNotifier.showTweetPush(getApplicationContext(), title, msg, targetUrl);
				}
				else {
					// With title or msg missing, no notification is posted; the URL is broadcast
					// instead, and any receiver of that action decides what to show.
					Intent broadcastIntent = new Intent("com.zennera.ssamfi.SMART_SERVICE_TWEET_ACTION");
					broadcastIntent.putExtra("EXTRA_TARGET_URL", targetUrl);
					getApplicationContext().sendBroadcast(broadcastIntent);
				}
			}
		}
	}

}
