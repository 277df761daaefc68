/*
 * Builds the settings screen as a RecyclerView of group headers and child rows, each row
 * identified by an integer viewType. ConfigAdapter builds a fixed item list once and fills each
 * row from the values AppConfig2 currently stores. Switch, radio and click events from the view
 * holders are sent back to the activity's onSwitchChanged, onRadioChanged and onItemClick, which
 * pick a setter by viewType. Each setter returns early when the stored value already matches,
 * otherwise saves it, may start a SmartService3 action or cancel a PushNotifier notification, and
 * passes a label to applyAppSettings. Setters whose change affects other rows call
 * adapter.notifyDataSetChanged so the dependent rows rebind.
 */
package com.zennera.ssamfi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.database.MonthlyDataUsageDao;
import com.zennera.ssamfi.service.SmartService3;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.PushNotifier;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the list and every change handler; view holders reach the private handlers through
 * ConfigAdapter.getActivity().
 */
public class ConfigActivity extends BaseActivity {

	/**
	 * viewType is both the row's identity and its layout selector: multiples of 100 are group
	 * headers, every other value is a child row, and all dispatch code switches on it.
	 */
	static class ConfigItem {
		public int viewType = 0;

		public ConfigItem(int viewType) {
			this.viewType = viewType;
		}
	}

	static class GroupItem extends ConfigItem {
		public String title = "";

		public GroupItem(int viewType, String title) {
			super(viewType);

			this.title = title;
		}

	}

	/**
	 * A null message hides the message container, null choices hide the radio group, and hasSwitch
	 * false makes the switch INVISIBLE rather than GONE.
	 */
	static class ChildItem extends ConfigItem {
		public int iconRes = -1;
		public String title = "";
		public String message = null;
		/**
		 * Must hold at most three labels, because ChildViewHolder has exactly three radio buttons
		 * and bindChild indexes them by choice position.
		 */
		public String[] choices = null;
		public boolean hasSwitch = false;

		public ChildItem(int viewType, int iconRes, String title, String message, String[] choices, boolean hasSwitch) {
			super(viewType);

			this.iconRes = iconRes;
			this.title = title;
			this.message = message;
			this.choices = choices;
			this.hasSwitch = hasSwitch;
		}
	}

	class ConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Filled once in the constructor and never changed afterwards; list order is display
		 * order.
		 */
		private List<ConfigItem> items = new ArrayList<>();

		public ConfigAdapter(Context context) {
			// The string array needs at least four entries, since indexes 0 to 3 are read below.
			String[] groupTitles = context.getResources().getStringArray(R.array.config_list_group);

			items.add(new GroupItem(100, groupTitles[0]));
			items.add(new ChildItem(101, R.drawable.config_service_switch_icon_n, context.getString(R.string.config_service_title), null, null, true));
			items.add(new ChildItem(102, R.drawable.config_noti_icon_n, context.getString(R.string.config_usage_notice_title), null, AppConfig2.DATA_LIMIT_LABELS, true));

			items.add(new GroupItem(200, groupTitles[1]));
			items.add(new ChildItem(201, R.drawable.config_push_switch_icon_n, context.getString(R.string.config_ogn_title), context.getString(R.string.config_ogn_message), null, true));

			// Row 203 exists only above API 21. From O on it has no switch and a click opens the
			// system channel settings instead; below O it is a plain switch.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {  // API 21 : Android 5.0
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					items.add(new ChildItem(203, R.drawable.config_ogn_lockscreen_icon, context.getString(R.string.config_ogn_lock_screen_visibility_title_for_oreo), null, null, false));
				} else {
					items.add(new ChildItem(203, R.drawable.config_ogn_lockscreen_icon, context.getString(R.string.config_ogn_lock_screen_visibility_title), null, null, true));
				}
			}

			items.add(new GroupItem(300, groupTitles[2]));
			items.add(new ChildItem(301, R.drawable.config_push_switch_icon_n, context.getString(R.string.config_push_wifi_title), null, null, true));

			// Row 302 is only added from API 23 on, so position numbers differ between OS
			// versions; code must look rows up by viewType, never by position.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // API 23 : Android 6.0
				items.add(new ChildItem(302, R.drawable.config_push_switch_icon_n, context.getString(R.string.config_push_gpc_title), null, null, true));
			}

			items.add(new GroupItem(500, groupTitles[3]));
			items.add(new ChildItem(501, R.drawable.config_push_switch_icon_n, context.getString(R.string.config_etc_sound_title), null, null, true));
			items.add(new ChildItem(502, R.drawable.config_push_switch_icon_n, context.getString(R.string.config_etc_vibrate_title), null, null, true));
		}

		/**
		 * Listeners are attached once here and read the item field when an event fires, so they
		 * act on whichever row bindChild last assigned to this holder.
		 */
		class ChildViewHolder extends RecyclerView.ViewHolder {
			public ChildItem item = null;
			public ImageView iconView = null;
			public TextView titleView = null;
			public SwitchCompat switchView = null;
			public View messageContainer = null;
			public TextView messageView = null;
			public RadioGroup choiceGroup = null;
			public RadioButton[] choiceButtons = { null, null, null };

			public ChildViewHolder(View itemView) {
				super(itemView);

				this.iconView = (ImageView)itemView.findViewById(R.id.config_child_item_icon);
				this.titleView = (TextView)itemView.findViewById(R.id.config_child_item_title);
				this.switchView = (SwitchCompat)itemView.findViewById(R.id.config_child_item_switch);
				this.messageContainer = itemView.findViewById(R.id.config_child_item_message_container);
				this.messageView = (TextView)itemView.findViewById(R.id.config_child_item_message);
				this.choiceGroup = (RadioGroup)itemView.findViewById(R.id.config_child_item_radio_group);
				this.choiceButtons[0] = (RadioButton)itemView.findViewById(R.id.config_child_item_radio01);
				this.choiceButtons[1] = (RadioButton)itemView.findViewById(R.id.config_child_item_radio02);
				this.choiceButtons[2] = (RadioButton)itemView.findViewById(R.id.config_child_item_radio03);

				// bindChild's own setChecked call also triggers this listener. By then item
				// already points at the new row, and the setters' equality checks return early
				// when the value equals the one just read from AppConfig2.
				this.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						getAdapter().getActivity().onSwitchChanged(item, buttonView, isChecked);
					}
				});

				this.choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int i) {
						// Turns the checked button id into its 0-based position inside the group,
						// so the order of the three buttons in the layout decides the index handed
						// to onRadioChanged.
						getAdapter().getActivity().onRadioChanged(item, radioGroup.indexOfChild(radioGroup.findViewById(i)));
					}
				});

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getAdapter().getActivity().onItemClick(item);
					}
				});
			}

			/**
			 * Lets the anonymous listeners reach the enclosing adapter and, through getActivity,
			 * the activity's private handlers.
			 */
			final ConfigAdapter getAdapter() {
				return ConfigAdapter.this;
			}
		}

		/**
		 * Its click handler is empty, so a tap on a header does nothing.
		 */
		class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public TextView titleView = null;

			public GroupViewHolder(View itemView) {
				super(itemView);

				this.titleView = (TextView)itemView.findViewById(R.id.config_group_item_title);

				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View view) {
			}
		}

		final ConfigActivity getActivity() {
			return ConfigActivity.this;
		}

		@Override
		public int getItemViewType(int position) {
			// Returning the item's own id keeps holders pooled per row kind; onCreateViewHolder
			// maps these ids to a layout.
			return items.get(position).viewType;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;

			// Header ids inflate the group layout; every other id gets the child layout. The cast
			// in onBindViewHolder relies on this same split.
			switch(viewType) {
				case 100:
				case 200:
				case 300:
				case 400:
				case 500:
					holder = new GroupViewHolder(
							LayoutInflater.from(parent.getContext()).inflate(R.layout.config_group_item, parent, false)
					);
					break;

				default:
					holder = new ChildViewHolder(
							LayoutInflater.from(parent.getContext()).inflate(R.layout.config_child_item, parent, false)
					);
					break;
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ConfigItem item = items.get(position);

			switch(item.viewType) {
				case 100:
				case 200:
				case 300:
				case 400:
				case 500:
					bindGroup((GroupViewHolder)holder, (GroupItem)item);
					break;

				default:
					bindChild((ChildViewHolder)holder, (ChildItem)item);
					break;
			}
		}

		protected void bindGroup(GroupViewHolder holder, GroupItem item) {
			holder.titleView.setText(item.title);
		}

		protected void bindChild(ChildViewHolder holder, ChildItem item) {
			final int sdkInt = Build.VERSION.SDK_INT;
			// Assigned before any setChecked below, so listener callbacks fired during binding
			// already see this row.
			holder.item = item;
			holder.iconView.setBackgroundResource(item.iconRes);
			holder.titleView.setText(item.title);

			boolean compareEnabled = true;

			// Below O the lock-screen switch is only usable while the ongoing notification is on;
			// for example, with it off the 203 switch is shown but disabled.
			if(item.viewType == 203 && sdkInt < Build.VERSION_CODES.O) {
				compareEnabled = AppConfig2.getOngoingNotificationState(ConfigActivity.this);
			}

			holder.switchView.setEnabled(compareEnabled);
			// INVISIBLE keeps the switch's space in the row, so titles stay aligned whether or not
			// a row has a switch.
			holder.switchView.setVisibility(item.hasSwitch ? View.VISIBLE : View.INVISIBLE);

			// Defaults to true, so a row with no case below, such as 203 on O and later, shows a
			// checked switch.
			boolean switchChecked = true;

			switch(item.viewType) {
				case 101:
					switchChecked = AppConfig2.getConnectionServiceState(ConfigActivity.this);
					break;

				case 102:
					// The usage notice counts as on only when both its own flag and the ongoing
					// notification are on; a stored notice flag of true with the notification off
					// shows the switch unchecked.
					switchChecked = AppConfig2.getDataUsageNoticeState(ConfigActivity.this) && AppConfig2.getOngoingNotificationState(ConfigActivity.this);
					break;

				case 201:
					switchChecked = AppConfig2.getOngoingNotificationState(ConfigActivity.this);
					break;

				case 203:
					if(sdkInt < Build.VERSION_CODES.O) {
						switchChecked = AppConfig2.getOngoingNotificationLockScreenVisibility(ConfigActivity.this);
					}

					break;

				case 301:
					switchChecked = AppConfig2.getWifiConnectedNoticeState(ConfigActivity.this);
					break;

				case 302:
					switchChecked = AppConfig2.getLocationEnabledNoticeState(ConfigActivity.this);
					break;

				case 303:
					switchChecked = AppConfig2.getCouponNoticeState(ConfigActivity.this);
					break;

				case 304:
					switchChecked = AppConfig2.getWifiAwakenNoticeState(ConfigActivity.this);
					break;

				case 305:
					switchChecked = AppConfig2.getRewardNoticeState(ConfigActivity.this);
					break;

				case 306:
					switchChecked = AppConfig2.getOfferwallNoticeState(ConfigActivity.this);
					break;

				case 307:
					switchChecked = AppConfig2.getContentAdNoticeState(ConfigActivity.this);
					break;

				case 501:
					switchChecked = AppConfig2.getSoundState(ConfigActivity.this);
					break;

				case 502:
					switchChecked = AppConfig2.getVibrateState(ConfigActivity.this);
					break;
			}

			holder.switchView.setChecked(switchChecked);
			holder.messageContainer.setVisibility(item.message == null ? View.GONE : View.VISIBLE);

			if(item.message != null) {
				holder.messageView.setText(item.message);
			}

			holder.choiceGroup.setVisibility(item.choices == null ? View.GONE : View.VISIBLE);

			// Same test as choices being non-null, since the visibility was just set from it.
			if(holder.choiceGroup.getVisibility() == View.VISIBLE) {
				int checkedChoiceIndex = 0;
				boolean enabled = false;

				if(item.viewType == 102) {  // 개인 정보 사용량 알림 관련 정보
					enabled = AppConfig2.getDataUsageNoticeState(ConfigActivity.this) && AppConfig2.getOngoingNotificationState(ConfigActivity.this);
					// The stored range index is 1-based and the buttons are 0-based: a stored 2
					// checks the second button (index 1), and onRadioChanged adds the 1 back.
					checkedChoiceIndex = AppConfig2.getDataUsageNoticeRangeIndex(ConfigActivity.this) - 1;
				} else if(item.viewType == 202) {
					enabled = AppConfig2.getOngoingNotificationState(ConfigActivity.this);
					checkedChoiceIndex = AppConfig2.getOngoingNotificationType(ConfigActivity.this);
				} else if(item.viewType == 101) {
					enabled = AppConfig2.getConnectionServiceState(ConfigActivity.this);
					// Stored mode 2 maps to the second button and any other mode to the first;
					// setConnectionMode applies the reverse mapping.
					checkedChoiceIndex = AppConfig2.getWifiConnectionMode(ConfigActivity.this) == 2 ? 1 : 0;
				}

				for(int i=0;i<item.choices.length;i++) {
					holder.choiceButtons[i].setVisibility(View.VISIBLE);
					holder.choiceButtons[i].setText(item.choices[i]);
					holder.choiceButtons[i].setEnabled(enabled);

					if(i == checkedChoiceIndex) {
						// Checking a button inside the group fires the group listener, which sends
						// the same index back through onRadioChanged; the setter then finds no
						// change and returns.
						holder.choiceButtons[i].setChecked(true);
					} else {
						holder.choiceButtons[i].setChecked(false);
					}
				}
			}
		}
	}

	private RecyclerView recyclerView = null;
	/**
	 * Created once and reused when initRecyclerView runs again; the setters call
	 * notifyDataSetChanged on this same instance.
	 */
	private ConfigAdapter adapter = null;

	private void initRecyclerView() {
		recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The item list never changes size after construction, so the fixed-size hint holds.
		recyclerView.setHasFixedSize(true);

		if(adapter == null) {
			adapter = new ConfigAdapter(this);
		}

		recyclerView.setAdapter(adapter);
	}

	// 각 아이템 선택시 처리
	private void onItemClick(ConfigItem item) {
		// Only 203 does anything among the rows this adapter builds: on O and later, while the
		// ongoing notification is on, it opens the system settings for the "noti.channel.widget"
		// channel. Below O the row's switch handles the setting instead.
		switch(item.viewType) {
			case 203:
				if(AppConfig2.getOngoingNotificationState(ConfigActivity.this)) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						openChannelNotificationSettings("noti.channel.widget");

						applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, R.string.ga_v2_config_ogn_lock_screen_settings);
					}
				}
				break;

			case 401:
				applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_cs_action, R.string.ga_v2_config_cs_action_offerwall);
				break;

			case 402:
				sendCustomerServiceMail(item.viewType);
				applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_cs_action, R.string.ga_v2_config_cs_action_gift);
				break;

			case 403:
				sendCustomerServiceMail(item.viewType);
				applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_cs_action, R.string.ga_v2_config_cs_action_freefi);
				break;
		}
	}

	// 아이템 스위치 토글시 처리
	private void onSwitchChanged(ConfigItem item, CompoundButton buttonView, boolean checked) {
		// Called for user toggles and for bindChild's programmatic setChecked alike; every setter
		// compares against the stored value before writing.
		switch(item.viewType) {
			case 101:
				setSmartWifiEnabled(checked);
				break;

			case 102:
				onUsageNoticeToggled(buttonView, checked);
				break;

			case 201:
				setOgnEnabled(checked);
				break;

			case 203:
				setOgnLockScreenEnabled(checked);
				break;

			case 301:
				setWifiConnectedEnabled(checked);
				break;

			case 302:
				setLocationEnabled(checked);
				break;

			case 303:
				setCouponNoticeEnabled(checked);
				break;

			case 304:
				showWifiAwakenNotice(checked);
				break;

			case 305:
				setRewardNoticeEnabled(checked);
				break;

			case 306:
				setOfferwallNoticeEnabled(checked);
				break;

			case 307:
				setContentAdEnabled(checked);
				break;

			case 501:
				setSoundEnabled(checked);
				break;

			case 502:
				setVibrateEnabled(checked);
				break;
		}
	}

	/**
	 * Turning the notice off, or on while the ongoing notification is on, applies directly.
	 * Turning it on with the notification off asks first: "yes" saves the flag and enables the
	 * notification, while "no" flips the switch back. That flip re-enters here with false, and
	 * setUsageNoticeEnabled returns early because the stored flag is still false.
	 */
	private void onUsageNoticeToggled(final CompoundButton checkBox, final boolean isChecked) {
		if(!isChecked || AppConfig2.getOngoingNotificationState(ConfigActivity.this)) {
			setUsageNoticeEnabled(isChecked);
		} else {
			if(isChecked) {
				new AlertDialog.Builder(new ContextThemeWrapper(ConfigActivity.this, R.style.Theme_SsamFi))
						.setMessage(R.string.config_usage_notice_warning_for_ogn)
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Writes the flag directly rather than through
								// setUsageNoticeEnabled; setOgnEnabled then rebinds the list, so
								// row 102 shows both the switch and its radio choices enabled.
								AppConfig2.setDataUsageNoticeState(ConfigActivity.this, true);
								setOgnEnabled(true);
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkBox.setChecked(!isChecked);
							}
						})
						.show();
			}
		}
	}

	// 개인 정보 사용량 알림 설정 처리
	private void setUsageNoticeEnabled(boolean enabled) {
		if(AppConfig2.getDataUsageNoticeState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setDataUsageNoticeState(ConfigActivity.this, enabled);

		int eventLabel;

		// The rebind refreshes whether row 102's radio choices are enabled. If it throws, the new
		// value is already saved but nothing is passed to applyAppSettings.
		try {
			adapter.notifyDataSetChanged();

			eventLabel = enabled ? R.string.ga_v2_config_usage_notice_on : R.string.ga_v2_config_usage_notice_off;

		} catch(Exception ignore) {
			return;
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, eventLabel);
	}

	// 개인 정보 사용량 알림 설정값 처리
	private void setConfigLevel(int level) {
		// level is 1-based, as passed from onRadioChanged.
		if(level == AppConfig2.getDataUsageNoticeRangeIndex(ConfigActivity.this)) {
			return;
		}

		AppConfig2.setDataUsageNoticeRangeIndex(ConfigActivity.this, level);

		try {
			// Records the mobile byte count of the monthly usage row whose id is the current reset
			// count as the new baseline. Any exception is swallowed, so the range index is saved
			// even when the baseline is not.
			AppConfig2.setDataUsageNoticeLastValue(ConfigActivity.this, new MonthlyDataUsageDao(ConfigActivity.this).findById(AppConfig2.getDataUsageResetCount(ConfigActivity.this)).getMobileBytes());
		} catch(Exception e) {
		}
	}

	// 아이템 선택 처리
	private void onRadioChanged(ConfigItem item, int checkedIndex) {
		switch(item.viewType) {
			case 101:
				setConnectionMode(checkedIndex);
				break;

			case 102:
				setConfigLevel(checkedIndex + 1);
				break;

			case 202:
				setOgnType(checkedIndex);
				break;
		}
	}

	private void setSoundEnabled(boolean enabled) {
		if(AppConfig2.getSoundState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setSoundState(ConfigActivity.this, enabled);

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_sound_on : R.string.ga_v2_config_sound_off);
	}

	private void setVibrateEnabled(boolean enabled) {
		if(AppConfig2.getVibrateState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setVibrateState(ConfigActivity.this, enabled);

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_vibrate_on : R.string.ga_v2_config_vibrate_off);
	}

	// 1 : 자동 연결, 2 : 수동 연결
	private void setConnectionMode(int index) {
		// Radio index 1 maps to mode 2 and any other index to mode 1; for example, index 0 gives
		// mode 1, which also triggers the location push below.
		int connectionMode = index == 1 ? 2 : 1;

		if(connectionMode == AppConfig2.getWifiConnectionMode(ConfigActivity.this)) {
			return;
		}

		AppConfig2.setWifiConnectionMode(ConfigActivity.this, connectionMode);

		if(connectionMode == 1) {
			PushNotifier.showLocationPush(ConfigActivity.this);
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, connectionMode == 1 ? R.string.ga_v2_config_connection_mode_auto : R.string.ga_v2_config_connection_mode_manual);
	}

	private void setWifiConnectedEnabled(boolean enabled) {
		if(AppConfig2.getWifiConnectedNoticeState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setWifiConnectedNoticeState(ConfigActivity.this, enabled);

		// Turning the notice off also cancels a connection notification that is already showing.
		if(!enabled) {
			PushNotifier.cancelConnection(ConfigActivity.this);
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_wifi_connected_notice_on : R.string.ga_v2_config_wifi_connected_notice_off);
	}

	private void setLocationEnabled(boolean enabled) {
		if(AppConfig2.getLocationEnabledNoticeState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setLocationEnabledNoticeState(ConfigActivity.this, enabled);

		// Likewise clears an already shown location notification when this notice is turned off.
		if(!enabled) {
			PushNotifier.cancelLocation(ConfigActivity.this);
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_location_enabled_notice_on : R.string.ga_v2_config_location_enabled_notice_off);
	}

	@Deprecated
	private void showWifiAwakenNotice(boolean enabled) {
		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_wifi_awaken_notice_on : R.string.ga_v2_config_wifi_awaken_notice_off);
	}

	private void setCouponNoticeEnabled(boolean enabled) {
		if(AppConfig2.getCouponNoticeState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setCouponNoticeState(ConfigActivity.this, enabled);

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_coupon_notice_on : R.string.ga_v2_config_coupon_notice_off);
	}

	private void setRewardNoticeEnabled(boolean enabled) {
		if(AppConfig2.getRewardNoticeState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setRewardNoticeState(ConfigActivity.this, enabled);

		// A failure while cancelling is printed and ignored, so the saved flag and the
		// applyAppSettings call still go ahead.
		try {
			if(!enabled) {
				PushNotifier.cancelRewardAd(ConfigActivity.this);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_reward_notice_on : R.string.ga_v2_config_reward_notice_off);
	}

	private void setOfferwallNoticeEnabled(boolean enabled) {
		if(AppConfig2.getOfferwallNoticeState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setOfferwallNoticeState(ConfigActivity.this, enabled);

		try {
			if(!enabled) {
				PushNotifier.cancelOfferwallShop(ConfigActivity.this);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_offerwall_notice_on : R.string.ga_v2_config_offerwall_notice_off);
	}

	private void setContentAdEnabled(boolean enabled) {
		if(AppConfig2.getContentAdNoticeState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setContentAdNoticeState(ConfigActivity.this, enabled);

		try {
			if(!enabled) {
				// Disabling calls PushNotifier.setUp instead of a cancel method; exceptions are
				// printed and ignored.
				PushNotifier.setUp(ConfigActivity.this);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_content_ad_notice_on : R.string.ga_v2_config_content_ad_notice_off);
	}

	/**
	 * Types 0, 1 and 2 each get their own label; any other value is still saved and sent to the
	 * service, but nothing is passed to applyAppSettings.
	 */
	private void setOgnType(int type) {
		if(AppConfig2.getOngoingNotificationType(ConfigActivity.this) == type) {
			return;
		}

		AppConfig2.setOngoingNotificationType(ConfigActivity.this, type);

		try {
			// Tells the service the type changed; any failure is ignored, and the new type is
			// already saved.
			SmartService3.startSmartServiceAction(ConfigActivity.this, "com.zennera.ssamfi.config.action.OGN_TYPE_CHANGE");

		} catch(Exception e) {
		}

		switch(type) {
			case 0:
				applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, R.string.ga_v2_config_ogn_type_white);
				break;

			case 1:
				applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, R.string.ga_v2_config_ogn_type_gray);
				break;

			case 2:
				applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, R.string.ga_v2_config_ogn_type_black);
				break;
		}
	}

	private void setOgnLockScreenEnabled(boolean enabled) {
		if(AppConfig2.getOngoingNotificationLockScreenVisibility(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setOngoingNotificationLockScreenVisibility(ConfigActivity.this, enabled);

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_ogn_lock_screen_on : R.string.ga_v2_config_ogn_lock_screen_off);
	}

	/**
	 * Saves the state, rebinds so dependent rows refresh, then sends the ON or OFF action to
	 * SmartService3. A failing service call is ignored, and applyAppSettings is still called.
	 */
	private void setSmartWifiEnabled(boolean enabled) {
		if(AppConfig2.getConnectionServiceState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setConnectionServiceState(ConfigActivity.this, enabled);

		String action;

		try {
			adapter.notifyDataSetChanged();
			action = enabled ? "com.zennera.ssamfi.config.action.SMART_WIFI_ON" : "com.zennera.ssamfi.config.action.SMART_WIFI_OFF";
		} catch(Exception ignore) {
			return;
		}

		try {
			SmartService3.startSmartServiceAction(ConfigActivity.this, action);

		} catch(Exception ignore) {
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, enabled ? R.string.ga_v2_config_service_on : R.string.ga_v2_config_service_off);
	}

	/**
	 * Turning the notification off also clears the usage-notice flag, because that notice is only
	 * on while the notification is. Turning it on cancels any connection notification. The rebind
	 * then updates rows 102 and 203, whose enabled state depends on this value.
	 */
	private void setOgnEnabled(boolean enabled) {
		if(AppConfig2.getOngoingNotificationState(ConfigActivity.this) == enabled) {
			return;
		}

		AppConfig2.setOngoingNotificationState(ConfigActivity.this, enabled);

		String action = enabled ? "com.zennera.ssamfi.config.action.OGN_ON" : "com.zennera.ssamfi.config.action.OGN_OFF";

		try {
			SmartService3.startSmartServiceAction(ConfigActivity.this, action);
		} catch(Exception e) {
		}

		if(!enabled) {
			// A direct write, so no separate usage-notice label goes to applyAppSettings.
			AppConfig2.setDataUsageNoticeState(this, false);
		} else {
			PushNotifier.cancelConnection(ConfigActivity.this);
		}

		int eventLabel;

		try {
			adapter.notifyDataSetChanged();

			eventLabel = enabled ? R.string.ga_v2_config_ogn_on : R.string.ga_v2_config_ogn_off;

		} catch(Exception e) {
			return;
		}

		applyAppSettings(R.string.ga_v2_config, R.string.ga_v2_config_change, eventLabel);
	}

	@Override
	protected void setupToolbar() {
		super.setupToolbar();

		getSupportActionBar().setTitle(R.string.config_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected boolean isHomeEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		applyAppInt(R.string.ga_v2_config);

		initRecyclerView();

		try {
			// Any exception while setting up the banner in its container is swallowed, so the
			// screen opens without it.
			scheduleAdView(((SsamfiApplication)getApplication()).getTypeTenHandler().getDefault2(), (ViewGroup)findViewById(R.id.banner_ad_container), null);
		} catch(Exception e) {
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		// Posted with a 100 ms delay before super.onResume runs. If the user prefs say the service
		// can't be used or no service id is stored, restoreUserInfo is called.
		postDelayedTask(new Runnable() {
			@Override
			public void run() {
				if(!UserPrefs.getInstance(ConfigActivity.this).canUseService() || !UserPrefs.hasServiceId(ConfigActivity.this)) {  // 없을경우 강제 복구 시도
					restoreUserInfo();
				}
			}
		}, 100L);

		super.onResume();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();

		finish();
	}

	/**
	 * The subject is a per-row extra, empty for any viewType other than 402 or 403. The body is
	 * formatted from the stored service id, the device model, the OS release and the fixed version
	 * string.
	 */
	private void sendCustomerServiceMail(int viewType) {
		String subjectExtra = "";

		switch(viewType) {
			case 402:  // 선물함
				subjectExtra = getString(R.string.config_cs_mail_gift_extra_subject);
				break;

			case 403:  // 싸피 서비스
				subjectExtra = getString(R.string.config_cs_mail_freefi_extra_subject);
				break;
		}

		Intent csMailIntent = new Intent(Intent.ACTION_SENDTO);
		csMailIntent.setData(Uri.parse(getString(R.string.config_cs_mail_data_uri)));
		csMailIntent.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.config_cs_mail_to_release));
		csMailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectExtra);
		csMailIntent.putExtra(Intent.EXTRA_TEXT
				, getString(R.string.config_cs_mail_freefi_extra_text
						, UserPrefs.getServiceId(this)
						, Build.MODEL
						, Build.VERSION.RELEASE
						, "2.3.0"));

		Intent chooser = Intent.createChooser(csMailIntent, getString(R.string.config_cs_mail_chooser_title));

		// Shows a short toast instead of starting the chooser when no activity can handle it.
		if(chooser.resolveActivity(getPackageManager()) != null) {
			startActivity(chooser);
		} else {
			Toast.makeText(this, getString(R.string.config_cs_mail_no_resolve_warning), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.config_activity;
	}
}
