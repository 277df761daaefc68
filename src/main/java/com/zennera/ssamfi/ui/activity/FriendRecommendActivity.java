package com.zennera.ssamfi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GetRecommendMainRequest;
import com.zennera.ssamfi.api.RecommendCodeRequest;
import com.zennera.ssamfi.api.RecommendInfo;
import com.zennera.ssamfi.config.RecommendMessages;
import com.zennera.ssamfi.helper.CustomTypefaceSpan;
import com.zennera.ssamfi.helper.HttpClient2;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.FontLoader;
import com.zennera.ssamfi.user.RewardPrefs;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FriendRecommendActivity
		extends BaseActivity
{

	public static String		NEXT_PAGE_KEY					= "EXTRA_NEXT_PAGE";
	public static String		SENDER_ID_KEY					= "EXTRA_SENDER_ID";
	public static String		SENDER_INVITE_CODE_KEY			= "EXTRA_SENDER_INVITE_CODE";
	public static String		RECOMMEND_TYPE_KEY				= "EXTRA_RECOMMEND_TYPE";

	public static int			TYPE_INVITE						= 1;
	public static int			TYPE_NONE						= 2;
	public static int			TYPE_REWARD						= 3;

	private WarningView			warningView						= null;

	private TextView			userCodeView					= null;

	private TextView			codeInput						= null;
	private TextView			descView						= null;
	private TextView			registerButton					= null;

	private RecommendCodeRequest	registerRequest				= null;
	private GetRecommendMainRequest	recommendRequest			= null;

	private String				senderId						= "";
	private String				senderInviteCode				= "";
	private int					recommendType					= TYPE_NONE;

	private String				userCode = "";
	private String				recommendCode					= "";
	// 0 while no recommend code has been registered yet
	private int					registrationState				= 0;

	private RecommendMessages	recommendTexts					= null;

	private void requestInviteLink()
	{
		showLoadingDialog();

		Map<String, Object> params = new HashMap<>();
		params.put("page", "invite");
		params.put("user_id", UserPrefs.getInstance(FriendRecommendActivity.this).getActiveId());
		// userCode stays "" until handleRecommendInfo succeeds.
		params.put("invite_code", userCode);

		HttpClient2.requestLink(this, params, new HttpClient2.Callback2() {
			@Override
			public void onResult(String s)
			{
				dismissLoadingDialog();

				// A null or empty link shows the warning toast and leaves the clipboard untouched.
				if ( s == null || s.isEmpty() )
				{
					Toast.makeText(FriendRecommendActivity.this,
							FriendRecommendActivity.this.getString(R.string.friend_recommend_link_clipboard_copy_warning01),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					FriendRecommendActivity.this.copyInviteMessage(s);
				}
			}
		});
	}

	private void copyInviteMessage(String inviteUrl)
	{
		// Any exception, for example from a null recommendTexts, drops the copy without any
		// message.
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append(recommendTexts.getInviteLinkHeader());
			sb.append("\n");
			sb.append(getString(R.string.friend_recommend_link_text01, userCode));
			sb.append("\n");
			sb.append(getString(R.string.friend_recommend_link_text02, inviteUrl));

			ClipboardManager clipboard = (ClipboardManager) FriendRecommendActivity.this.getSystemService(CLIPBOARD_SERVICE);
			// If no clipboard service is available, nothing is copied and no toast is shown.
			if ( clipboard != null )
			{
				ClipData clip = ClipData.newPlainText(FriendRecommendActivity.this
						.getString(R.string.friend_recommend_link_clipboard_label), sb.toString());
				clipboard.setPrimaryClip(clip);

				Toast.makeText(FriendRecommendActivity.this,
						FriendRecommendActivity.this.getString(R.string.friend_recommend_link_clipboard_copy_success),
						Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
		}
	}

	private void hideWarningView()
	{
		if ( warningView.getVisibility() != View.GONE )
		{
			warningView.setVisibility(View.GONE);
		}
	}

	private void initViews()
	{
		Typeface tf = FontLoader.getTypeface(this, this.getString(R.string.font_noto_sans_bold));

		TextView view01 = findViewById(R.id.friend_recommend_text01);
		String text01 = getString(R.string.friend_recommend_text01);
		try
		{
			SpannableStringBuilder sb = new SpannableStringBuilder(text01);
			// These offsets are fixed character positions in a localized string. Characters 11 to
			// 21 get 16dp text (the end index 22 is exclusive). If the string has fewer than 22
			// characters, setSpan throws and the catch below shows plain text.
			sb.setSpan(
				new AbsoluteSizeSpan(16, true),
				11, 22,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// This covers the same range as the size span, so the bold typeface and the larger
			// size apply to the same characters.
			sb.setSpan(
				new CustomTypefaceSpan("", tf),
				11, 22,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view01.setText(sb);
		}
		catch (Exception e)
		{
			view01.setText(text01);
		}

		TextView view02 = findViewById(R.id.friend_recommend_desc01);
		String text02 = getString(R.string.friend_recommend_desc01);
		try
		{
			SpannableStringBuilder sb = new SpannableStringBuilder(text02);
			// Only characters 14 to 29 are bold. Any resource text shorter than 30 characters
			// falls back to plain text.
			sb.setSpan(
				new CustomTypefaceSpan("", tf),
				14, 30,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view02.setText(sb);
		}
		catch (Exception e)
		{
			view02.setText(text02);
		}

		TextView view03 = findViewById(R.id.friend_recommend_desc02);
		String text03 = getString(R.string.friend_recommend_desc02);
		try
		{
			SpannableStringBuilder sb = new SpannableStringBuilder(text03);
			// There are two separate bold runs here, characters 16 to 22 and 27 to 33. If either
			// range is out of bounds, the whole text is shown plain.
			sb.setSpan(
				new CustomTypefaceSpan("", tf),
				16, 23,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(
				new CustomTypefaceSpan("", tf),
				27, 34,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view03.setText(sb);
		}
		catch (Exception e)
		{
			view03.setText(text03);
		}

		TextView view04 = findViewById(R.id.friend_recommend_desc03);
		String text04 = getString(R.string.friend_recommend_desc03);
		try
		{
			SpannableStringBuilder sb = new SpannableStringBuilder(text04);
			sb.setSpan(
				new CustomTypefaceSpan("", tf),
				9, 12,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view04.setText(sb);
		}
		catch (Exception e)
		{
			view04.setText(text04);
		}

		TextView view05 = findViewById(R.id.friend_recommend_desc04);
		String text05 = getString(R.string.friend_recommend_desc04);
		try
		{
			SpannableStringBuilder sb = new SpannableStringBuilder(text05);
			sb.setSpan(
				new CustomTypefaceSpan("", tf),
				12, 23,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view05.setText(sb);
		}
		catch (Exception e)
		{
			view05.setText(text05);
		}

		userCodeView = findViewById(R.id.friend_recommend_user_code);

		codeInput = findViewById(R.id.friend_recommend_code);
		descView = findViewById(R.id.friend_recommend_desc);

		registerButton = findViewById(R.id.friend_recommend_register_btn);
		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Input is trimmed and uppercased only while registration is open. In other states
				// the field holds server text, which must stay as it is. onRegisterClicked reads
				// the normalized field, so " ab12 " is length-checked as "AB12".
				if ( registrationState == 0 )
				{
					String code = codeInput.getText().toString().trim();

					codeInput.setText(code.toUpperCase());
				}

				onRegisterClicked();
			}
		});

		findViewById(R.id.friend_recommend_user_code_copy_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					String code = userCode;

					ClipboardManager clipboard = (ClipboardManager) FriendRecommendActivity.this.getSystemService(CLIPBOARD_SERVICE);
					if ( clipboard != null )
					{
						ClipData clip = ClipData.newPlainText(FriendRecommendActivity.this
								.getString(R.string.friend_recommend_usercode_clipboard_label), code);
						clipboard.setPrimaryClip(clip);

						Toast.makeText(FriendRecommendActivity.this,
								FriendRecommendActivity.this.getString(R.string.friend_recommend_usercode_clipboard_copy_success),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
				}
			}
		});

		findViewById(R.id.friend_recommend_kakao_share_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				shareInvite();
			}
		});

		findViewById(R.id.friend_recommend_link_copy_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				requestInviteLink();
			}
		});

		warningView = (WarningView)findViewById(R.id.friend_recommend_warning_view);
		warningView.setIconResource(R.drawable.reward_loading_icon);
		warningView.setTitle(R.string.loading);
		warningView.setSubtitle(R.string.please_wait);
		warningView.setRefreshText(null);
		// The empty listener makes the overlay clickable, so taps are consumed and never reach the
		// views underneath.
		warningView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
			}
		});

		// The screen starts in its loading state. The same view is later reused by
		// showRequestError to show errors.
		showWarningView();
	}

	private void showRequestError(ApiException error)
	{
		dismissLoadingDialog();

		String title;
		String subtitle;

		if ( error == null )
		{
			title = getString(R.string.http_net_error_retry2);
			subtitle = "";
		}
		else if ( error.getCode() == -1 )
		{
			title = getString(R.string.http_net_error_retry2);
			subtitle = String.format("(code:%d)", error.getCode());
		}
		else
		{
			title = getString(R.string.http_net_error2);
			subtitle = String.format("%s\n(code:%d)", error.getLocalizedMessage(), error.getCode());
		}

		warningView.setTitle(title);
		warningView.setSubtitle(subtitle);

		showWarningView();
	}

	private void showRegisterError(ApiException error)
	{
		dismissLoadingDialog();

		String message;

		if ( error == null )
		{
			message = String.format("%s\n(code:UNKNOWN ERROR)", getString(R.string.http_net_error_retry));
		}
		else
		{
			if ( error.getCode() == -1 )
			{
				// Locale.KOREA keeps %d in ASCII digits whatever the device locale is.
				message = String.format(Locale.KOREA, "%s\n(code:%d)", getString(R.string.http_net_error_retry), error.getCode());
			}
			else
			{
				message = String.format(Locale.KOREA, "%s\n(code:%d)", error.getLocalizedMessage(), error.getCode());
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(FriendRecommendActivity.this, R.style.Theme_SsamFi));
		builder.setMessage(message)
				.setPositiveButton(android.R.string.yes, null)
				.setCancelable(false)
				.show();
	}

	private void handleRecommendInfo(RecommendInfo info)
	{
		dismissLoadingDialog();

		if ( info == null )
		{
			showRequestError(null);
			return;
		}

		userCode = info.getUserInviteCode();
		// A missing own invite code is treated as a failed load. The warning view stays up and
		// nothing below is updated.
		if ( userCode == null || userCode.isEmpty() )
		{
			showRequestError(null);
			return;
		}

		// The code is persisted before any dialog or view update, so it is saved even if a later
		// step throws.
		UserPrefs.setInviteCode(this, userCode);

		recommendCode = info.getSenderInviteCode();

		info.getRecommendDate();

		registrationState = info.getRecommendStatus();

		// A sender code from the intent is offered only if nothing is registered yet and the
		// screen was opened as an invite or reward. It also replaces recommendCode, so
		// updateRegisterUi later shows it in the input field.
		if ( registrationState == 0 && recommendType != TYPE_NONE
				&& senderInviteCode != null && !senderInviteCode.isEmpty() )
		{
			recommendCode = senderInviteCode;

			String message = recommendTexts.getCodeMessages().getSenderConfirmMessage();
			if ( message == null || message.isEmpty() )
			{
				message = getString(R.string.friend_recommend_code_confirm02, recommendCode);
			}
			else
			{
				// The server template is filled with a literal replace, not String.format. Every
				// "%s" gets the code, and any other % sequences are left untouched.
				message = message.replace("%s", recommendCode);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				FriendRecommendActivity.this, R.style.Theme_SsamFi_Dialog));
			builder.setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// This path skips the 10 to 15 length check in onRegisterClicked. The
						// intent's sender code is sent exactly as received.
						FriendRecommendActivity.this.registerCode(recommendCode);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.setCancelable(false)
				.show();
		}
		else if ( registrationState == 0 && recommendType != TYPE_NONE )
		{
			String message;

			if ( recommendType == TYPE_INVITE )
			{
				message = recommendTexts.getInviteEntryMessage();
			}
			else
			{
				message = recommendTexts.getRewardEntryMessage();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				FriendRecommendActivity.this, R.style.Theme_SsamFi_Dialog));
			builder.setMessage(message)
				.setPositiveButton(android.R.string.yes, null)
				.setCancelable(false)
				.show();

			// The entry message is shown only once. Afterwards the type becomes TYPE_NONE, so a
			// later reload does not repeat it and registerCode sends TYPE_NONE.
			recommendType = TYPE_NONE;
		}

		View noticeContainerView = findViewById(R.id.friend_recommend_code_notice_container);
		try
		{
			String notice = recommendTexts.getCodeNotice();

			if ( notice != null && !notice.isEmpty() )
			{
				TextView noticeView = (TextView)findViewById(R.id.friend_recommend_code_notice);
				noticeView.setText(notice);

				noticeContainerView.setVisibility(View.VISIBLE);
			}
			else
			{
				noticeContainerView.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			noticeContainerView.setVisibility(View.GONE);
		}

		userCodeView.setText(userCode);

		updateRegisterUi();

		// The warning view covers the screen from initViews onward and is hidden only after a
		// successful load.
		hideWarningView();
	}

	private void showRegisterSuccess()
	{
		dismissLoadingDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(FriendRecommendActivity.this, R.style.Theme_SsamFi));
		builder.setMessage(getString(R.string.friend_recommend_code_complete))
				.setPositiveButton(android.R.string.yes, null)
				.setCancelable(false)
				.show();

		// The state is set to completed locally, without reloading from the server.
		// updateRegisterUi then locks the form with the code just sent.
		registrationState = 3;

		updateRegisterUi();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.friend_recommend_activity;
	}

	@Override
	protected boolean useToolbar()
	{
		return true;
	}

	private void cancelRecommendRequest()
	{
		if ( recommendRequest != null )
		{
			recommendRequest.cancel();
			recommendRequest = null;
		}
	}

	private void cancelRegisterRequest()
	{
		if ( registerRequest != null )
		{
			registerRequest.cancel();
			registerRequest = null;
		}
	}

	private void requestRecommendInfo()
	{
		showLoadingDialog();

		// Any earlier info request is cancelled before the new one is started. The new request is
		// assigned inside the callback below.
		cancelRecommendRequest();

		UserPrefs.getAdIdTask(this).continueWithTask(new Continuation<String, Task<Void>>()
		{
			@Override
			public Task<Void> then(Task<String> task) throws Exception
			{
				String fcmToken = task.isFaulted() ? null : task.getResult();

				if ( fcmToken != null && !fcmToken.isEmpty() )
				{
					String oldToken = UserPrefs.getAdId(FriendRecommendActivity.this);
					// The id is stored and flagged for refresh only when it is non-empty and
					// differs from the stored one. Repeated loads with the same value change
					// nothing.
					if ( oldToken == null || !oldToken.equals(fcmToken) )
					{
						UserPrefs.setAdId(FriendRecommendActivity.this, fcmToken);
						UserPrefs.setAdIdRefresh(FriendRecommendActivity.this, true);
					}
				}

				recommendRequest = new GetRecommendMainRequest(FriendRecommendActivity.this,
					UserPrefs.getInstance(FriendRecommendActivity.this).getActiveId(),
					fcmToken,
					DeviceUtils.buildStatsMap(FriendRecommendActivity.this));

				recommendRequest.setErrorListener(new ApiRequest.ErrorCallback()
				{
					@Override
					public void onError(ApiException e)
					{
						showRequestError(e);
					}
				});

				recommendRequest.setSuccessListener(new ApiRequest.SuccessCallback()
				{
					@Override
					public void onSuccess(ApiObject result)
					{
						RecommendInfo info = (RecommendInfo)result;
						handleRecommendInfo(info);
					}
				});

				recommendRequest.execute();

				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	private void onRegisterClicked()
	{
		if ( registrationState != 0 )
		{
			String message;

			// Any nonzero state other than 1 or 2 gets the "complete" alert, not just 3.
			if ( registrationState == 1 )
			{
				message = recommendTexts.getCodeMessages().getNoRecommenderAlert();
			}
			else if ( registrationState == 2 )
			{
				message = recommendTexts.getCodeMessages().getSelfRecommenderAlert();
			}
			else
			{
				message = recommendTexts.getCodeMessages().getCompleteAlert();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
					FriendRecommendActivity.this, R.style.Theme_SsamFi_Dialog));
			builder.setMessage(message)
					.setPositiveButton(android.R.string.yes, null)
					.setCancelable(false)
					.show();

			return;
		}

		// This reads the field after the click handler's trim and uppercase. An empty value shows
		// an alert that returns focus to the input.
		recommendCode = codeInput.getText().toString();
		if ( recommendCode.isEmpty() )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
					FriendRecommendActivity.this, R.style.Theme_SsamFi_Dialog));
			builder.setMessage(getString(R.string.friend_recommend_code_warning01))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							codeInput.requestFocus();
						}
					})
					.setCancelable(false)
					.show();

			return;
		}

		int size = recommendCode.length();

		// recommend codes are accepted only with 10 to 15 characters
		if ( size < 10 || size > 15  )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
					FriendRecommendActivity.this, R.style.Theme_SsamFi_Dialog));
			builder.setMessage(recommendTexts.getCodeMessages().getInvalidLengthMessage())
					.setPositiveButton(android.R.string.yes, null)
					.setCancelable(false)
					.show();

			return;
		}

		String message = recommendTexts.getCodeMessages().getConfirmMessage();
		if ( message == null || message.isEmpty() )
		{
			message = getString(R.string.friend_recommend_code_confirm01, recommendCode);
		}
		else
		{
			message = message.replace("%s", recommendCode);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				FriendRecommendActivity.this, R.style.Theme_SsamFi_Dialog));
		builder.setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						FriendRecommendActivity.this.registerCode(recommendCode);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.setCancelable(false)
				.show();
	}

	private void registerCode(String code)
	{
		// This is an exact, case-sensitive comparison, and it runs before any loading dialog is
		// shown.
		if ( code.equals(userCode) )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
					FriendRecommendActivity.this, R.style.Theme_SsamFi_Dialog));
			builder.setMessage(getString(R.string.friend_recommend_code_warning05))
					.setPositiveButton(android.R.string.yes, null)
					.setCancelable(false)
					.show();

			return;
		}

		showLoadingDialog();

		// An earlier register request is cancelled before the new one is built, so a second
		// confirm replaces the first.
		cancelRegisterRequest();

		// The invite or reward type is sent only when the code matches the sender code from the
		// intent. Otherwise it is reset for the rest of this screen's life.
		if ( recommendType != TYPE_NONE && !code.equals(senderInviteCode) )
		{
			recommendType = TYPE_NONE;
		}

		// The stats map may be null. The register keys are then added to a new empty map.
		Map<String, Object> params = DeviceUtils.buildStatsMap(this);
		if ( params == null )
		{
			params = new HashMap<>();
		}

		params.put(RecommendCodeRequest.senderInviteCodeKey, code);
		params.put(RecommendCodeRequest.receiverIdKey, UserPrefs.getInstance(this).getActiveId());
		params.put(RecommendCodeRequest.receiverInviteCodeKey, userCode);
		params.put(RecommendCodeRequest.recommendTypeKey, recommendType);

		try
		{
			// fcm_token is optional. The key is left out when the token is missing, empty or
			// throws.
			String fcm_token = DeviceUtils.getFcmToken(this);
			if ( fcm_token != null && !fcm_token.isEmpty() )
			{
				params.put("fcm_token", fcm_token);
			}
		}
		catch (Exception e)
		{
		}

		// senderId comes from getStringExtra and is null when that extra is missing.
		registerRequest = new RecommendCodeRequest(this, senderId, params);

		registerRequest.setSuccessListener(new ApiRequest.SuccessCallback()
		{
			@Override
			public void onSuccess(ApiObject result)
			{
				showRegisterSuccess();
			}
		});

		registerRequest.setErrorListener(new ApiRequest.ErrorCallback()
		{
			@Override
			public void onError(ApiException e)
			{
				showRegisterError(e);
			}
		});

		registerRequest.execute();
	}

	@Override
	public void onBackPressed()
	{
		// Leaving always reports RESULT_OK and hands back the intent this screen was started with.
		finishWithResultData(Activity.RESULT_OK, getIntent());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// Pending recommend data is cleared as soon as the screen opens, before the intent
			// extras are read.
			RewardPrefs.setPendingRecommendCode(this, "");
			RewardPrefs.setPendingRecommendSenderId(this, "");
		}
		catch (Exception e)
		{
		}

		Intent intent = getIntent();

		if ( intent != null )
		{
			senderId = intent.getStringExtra(SENDER_ID_KEY);
			senderInviteCode = intent.getStringExtra(SENDER_INVITE_CODE_KEY);
			// A missing type extra means TYPE_NONE, so no entry dialog is shown and no sender code
			// is offered.
			recommendType = intent.getIntExtra(RECOMMEND_TYPE_KEY, TYPE_NONE);
		}

		// This must be set before initViews and any load, because later steps read recommendTexts
		// without a null check.
		recommendTexts = ((SsamfiApplication)getApplication()).getTypeNineHandler();

		initViews();

		try
		{
			scheduleAdView(((SsamfiApplication)getApplication()).getTypeTenHandler().getFriendRecommendBanner(),
					(ViewGroup)this.findViewById(R.id.banner_ad_container), null);
		}
		catch (Exception e)
		{
		}

		// Data is loaded only when the service is usable and a reward id exists. Otherwise the
		// SDKs are initialized instead.
		if ( UserPrefs.getInstance(this).canUseService() && UserPrefs.hasRewardId(this) )
		{
			onStartLoad();
		}
		else
		{
			initSdks();
		}

		try
		{
			DeviceUtils.registerFcmToken(this);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Both pending requests are cancelled when the screen is destroyed.
		cancelRecommendRequest();
		cancelRegisterRequest();
	}

	@Override
	protected void onSetupToolbar()
	{
		super.onSetupToolbar();

		getSupportActionBar().setTitle(R.string.friend_recommend_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
			case android.R.id.home:
				// The home button behaves like back, and then the event is still passed to super.
				onBackPressed();

				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStartLoad()
	{
		super.onStartLoad();

		requestRecommendInfo();
	}

	@Override
	protected void showNetworkError(ApiException error)
	{
		showRequestError(error);
	}

	private void showWarningView()
	{
		if ( warningView.getVisibility() != View.VISIBLE )
		{
			warningView.setVisibility(View.VISIBLE);
		}
	}

	private void updateRegisterUi()
	{
		// States 1, 2 and 3 lock the input and deactivate the button. Any other value, including
		// 0, leaves the form editable.
		if ( registrationState == 1 )
		{
			codeInput.setText(recommendTexts.getCodeMessages().getNoRecommenderCodeText());
			codeInput.setEnabled(false);

			descView.setText(recommendTexts.getCodeMessages().getNoRecommenderDescription());
			descView.setEnabled(false);

			registerButton.setText(getString(R.string.friend_recommend_register_btn_complete_title));
			registerButton.setActivated(false);
		}
		else if ( registrationState == 2 )
		{
			codeInput.setText(recommendTexts.getCodeMessages().getSelfRecommenderCodeText());
			codeInput.setEnabled(false);

			descView.setText(recommendTexts.getCodeMessages().getSelfRecommenderDescription());
			descView.setEnabled(false);

			registerButton.setText(getString(R.string.friend_recommend_register_btn_complete_title));
			registerButton.setActivated(false);
		}
		else  if ( registrationState == 3 )
		{
			codeInput.setText(recommendCode);
			codeInput.setEnabled(false);

			descView.setText(recommendTexts.getCodeMessages().getCompleteDescription());
			descView.setEnabled(false);

			registerButton.setText(getString(R.string.friend_recommend_register_btn_complete_title));
			registerButton.setActivated(false);
		}
		else
		{
			codeInput.setText(recommendCode);
			codeInput.setEnabled(true);

			descView.setText(recommendTexts.getCodeMessages().getInputDescription());
			descView.setEnabled(true);

			registerButton.setText(getString(R.string.friend_recommend_register_btn_title));
			registerButton.setActivated(true);
		}
	}

}
