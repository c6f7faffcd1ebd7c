/*
 * Lets the signed-in user edit their profile: avatar, cover image, name, description, location,
 * phone number, password and linked QQ, WeChat and Weibo accounts. onCreate first fills the views
 * from the cached AccountManager data, then loadSettings fetches the server settings; its success
 * callback stores userSettings and the three bound flags and posts settingsLoadedMessage, so
 * handleMsg refreshes the views. Image picking goes through an AccountHelper whose type string
 * ("avatar" or "cover") decides, via onUploadImage and handleMsg, which upload method runs. Every
 * social switch snaps back to its old state when touched and only changes when a bind or unbind
 * request succeeds. EventBus events change the location or phone number or close the screen, and
 * resultCode is handed back to the caller in onBackPressed.
 */
package com.ss.android.evvidex.setting.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.bdtracker.UploadStatus;
import com.bytedance.bdtracker.StringWrapper;
import com.bytedance.bdtracker.SettingsHttpApi;
import com.bytedance.bdtracker.AccountApi;
import com.bytedance.bdtracker.EmptyBean;
import com.bytedance.bdtracker.UserInfoUpdateEvent;
import com.bytedance.bdtracker.UserLocationUpdateEvent;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.account.controller.BindPhoneNumberActivity;
import com.ss.android.evvidex.account.view.LoginUIView;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.AccountExtraInfo;
import com.ss.android.evvidex.common.app.AccountHelper;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.http.patch.UploadImageAgent;
import com.ss.android.evvidex.common.util.AppUtil;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.view.SwitchView;
import com.ss.android.evvidex.mine.controller.UserPagerFragment;
import com.ss.android.evvidex.common.entity.UserResultEntity;
import com.ss.android.evvidex.mine.model.CoverResultModel;
import com.ss.android.evvidex.setting.model.BindQQResultModelModel;
import com.ss.android.evvidex.setting.model.ThirdPartBindResult;
import com.ss.android.evvidex.setting.model.UnbindThirdPartResultModel;
import com.ss.android.evvidex.setting.model.UserSettingsModel;
import com.ss.android.evvidex.setting.model.UserSettingsResultModel;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.responsehandler.SimpleJsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.social.SocialHelper;
import platform.social.auth.AuthAction;
import platform.social.auth.AuthListener;
import platform.social.auth.AuthPlatform;

/**
 * Acts as its own click listener, handler target, AccountHelper listener and switch listener, so
 * each callback below dispatches on a view id or a message code.
 */
@PageName("page_profile_edit")
public class UserInfoActivity extends BaseSwipeActivity implements View.OnClickListener, WeakHandler.IHandler, AccountHelper.AccountHelperListener, SwitchView.OnStateChangedListener {
	private ImageView avatarView;
	private TextView nameView;
	private TextView descView;
	private TextView addressView;

	private TextView phoneView;
	private TextView passwordView;

	private AccountHelper accountHelper;

	/**
	 * Last image type chosen ("avatar" or "cover"), kept in saved instance state so
	 * onActivityResult can rebuild the AccountHelper with that type after the activity is
	 * recreated.
	 */
	private String accountHelperType;

	private String userId;

	private SwitchView sinaSwitch;
	private SwitchView qqSwitch;
	private SwitchView wechatSwitch;
	private TextView qqNickname;
	private TextView sinaNickname;
	private TextView wechatNickname;

	/**
	 * Null until loadSettings succeeds; isPhoneBound, refreshPhoneNumber and the phone and
	 * password clicks all read it.
	 */
	private UserSettingsModel userSettings;

	/**
	 * Derived in loadSettings from whether each platform's name in the settings is non-empty, and
	 * applied to the switches only in the settingsLoadedMessage branch.
	 */
	private boolean sinaBound, qqBound, wechatBound;

	/**
	 * Request codes for UpdateUserInfoActivity and message codes for the handler; the QQ binding
	 * screen uses the literal 1004 instead.
	 */
	private final int nameRequestCode = 10003;
	private final int descRequestCode = 10004;
	private final int uploadMessage = 10005;
	private final int dismissMessage = 10006;

	/**
	 * Routes messages back to handleMsg; AccountHelper gets this handler too and is also passed
	 * this activity.
	 */
	protected WeakHandler handler = new WeakHandler(this);
	private final int settingsLoadedMessage = 1001;
	private final int avatarLoadedMessage = 1002;
	private final int refreshMessage = 1003;
	/**
	 * Stays RESULT_CANCELED until settings load or the avatar or cover changes. It is returned to
	 * the caller through onBackPressed.
	 */
	private int resultCode = RESULT_CANCELED;
	/**
	 * Stays false until the server settings arrive, so a tap on the name row before then only
	 * shows the once-a-month toast.
	 */
	private boolean nameUpdateAllowed = false;

	/**
	 * The referer is the only extra; the class is set on the application context, so this works
	 * without an Activity at hand.
	 */
	public static Intent newIntent(String mReferer) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("referer", mReferer);
		intent.setClass(EvviDexApplication.instance().getApplicationContext(), UserInfoActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Runs the UI updates that network callbacks and AccountHelper hand off through the handler.
	 */
	@Override public void handleMsg(Message msg) {
		switch (msg.what) {
			case settingsLoadedMessage:
				// userSettings is set just before this message is sent, so the check only guards a
				// reload that left it null.
				if (userSettings != null) {
					// Writes the fresh server settings into the shared account cache before the
					// views are refreshed from them.
					AccountManager.instance().modifyAccount(userSettings);
					nameUpdateAllowed = userSettings.nameUpdate;
					descView.setText(userSettings.description);
					addressView.setText(userSettings.userLocation);
					wechatSwitch.setOpened(wechatBound);
					// The nickname labels are cleared rather than filled; only the switch state
					// shows whether a platform is linked.
					wechatNickname.setText("");
					qqSwitch.setOpened(qqBound);
					qqNickname.setText("");
					sinaSwitch.setOpened(sinaBound);
					sinaNickname.setText("");
					refreshPhoneNumber();
					// A completed load alone makes the caller receive RESULT_OK on back.
					resultCode = RESULT_OK;
				}
				break;
			case avatarLoadedMessage:
				if (avatarView != null) {
					ImageLoaderUtils.displayImage(this, AccountManager.instance().getIcon(), avatarView, R.drawable.all_head64);
					resultCode = RESULT_OK;
				}
				break;
			case uploadMessage:
				// The dialog is shown before the path and type checks; on the upload paths it is
				// closed by dismissMessage from the upload handler's end().
				mDialogFactory.showProgressDialog("正在上传图片", true);
				Bundle bundle = msg.getData();
				String path = bundle.getString("path");
				if (TextUtils.isEmpty(path))
					return;
				// The helper's type picks the endpoint; any value other than "avatar" or "cover"
				// uploads nothing.
				String type = accountHelper.getFileType();
				if (TextUtils.isEmpty(type)) return;
				switch (type) {
					case "avatar":
						uploadAvatar(path);
						break;
					case "cover":
						uploadCover(path);
						break;
				}
				break;
			case dismissMessage:
				mDialogFactory.dissProgressDialog();
				break;
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views exist; every onEventMainThread method below is delivered
		// here until onDestroy unregisters.
		EventBus.getDefault().register(this);

		setLoadView(findViewById(R.id.loading_view));
		((TextView) findViewById(R.id.page_title)).setText("个人信息");
		findViewById(R.id.left_btn).setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.userinfo_avartar);
		nameView = (TextView) findViewById(R.id.userinfo_name);
		descView = (TextView) findViewById(R.id.userinfo_desc);
		addressView = (TextView) findViewById(R.id.userinfo_address);
		phoneView = (TextView) findViewById(R.id.userinfo_phone);
		passwordView = (TextView) findViewById(R.id.user_password);
		wechatSwitch = (SwitchView) findViewById(R.id.bind_wechat_switch);
		sinaSwitch = (SwitchView) findViewById(R.id.bind_sina_switch);
		qqSwitch = (SwitchView) findViewById(R.id.bind_qq_switch);
		qqNickname = (TextView) findViewById(R.id.qq_nickname);
		wechatNickname = (TextView) findViewById(R.id.wechat_nickname);
		sinaNickname = (TextView) findViewById(R.id.sina_nickname);

		findViewById(R.id.userinfo_avartar_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_name_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_desc_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_address_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_coverimage).setOnClickListener(this);
		findViewById(R.id.userinfo_phone_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_password_layout).setOnClickListener(this);
		wechatSwitch.setOnStateChangedListener(this);
		sinaSwitch.setOnStateChangedListener(this);
		qqSwitch.setOnStateChangedListener(this);

		phoneView.setOnClickListener(this);
		passwordView.setOnClickListener(this);


		if (savedInstanceState != null) {
			// Only restored here; the helper built below still uses "avatar", and onActivityResult
			// rebuilds it with the restored type.
			accountHelperType = savedInstanceState.getString("account_helper_type");
		}
		accountHelper = new AccountHelper(this, null, "avatar", handler, this);
		userId = AccountManager.instance().getUserId();

		// Cached account values are shown at once so the page is filled before loadSettings
		// returns; empty values leave the layout's defaults in place.
		String icon = AccountManager.instance().getIcon();
		String name = AccountManager.instance().getUserName();
		AccountExtraInfo extraInfo = AccountManager.instance().getExtraInfo();
		String address = extraInfo.address;
		String description = extraInfo.desc;
		if (!TextUtils.isEmpty(icon))
			ImageLoaderUtils.displayImage(this, icon, avatarView, R.drawable.all_head64);
		if (!TextUtils.isEmpty(name))
			nameView.setText(name);
		if (!TextUtils.isEmpty(description))
			descView.setText(description);
		if (!TextUtils.isEmpty(address))
			addressView.setText(address);

		firstLoad();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passed to SocialHelper first so social sign-in results started by the AuthActions below
		// reach their listeners.
		SocialHelper.onActivityResult(requestCode, resultCode, data);
		// After recreation the helper made in onCreate has type "avatar", so it is rebuilt with
		// the saved type before it parses an image result.
		if (accountHelperType != null) accountHelper = new AccountHelper(this, null, accountHelperType, handler, this);
		// When the helper consumes the result (an image pick), none of the request codes below
		// apply.
		if (accountHelper.onActivityResult(requestCode, resultCode, data)) return;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case nameRequestCode:
					// UpdateUserInfoActivity has already stored the new value in the account
					// cache, so it is read back from there instead of from data.
					String name = AccountManager.instance().getUserName();
					nameView.setText(name);
					break;
				case descRequestCode:
					AccountExtraInfo extraInfo = AccountManager.instance().getExtraInfo();
					String description = extraInfo.desc;
					descView.setText(description);
					// The flags mark which field changed: (true, false) for the description here,
					// (false, true) for the address in the location handler.
					UserInfoUpdateEvent descEvent = new UserInfoUpdateEvent(true, false);
					descEvent.setDescription(description);
					EventBus.getDefault().post(descEvent);
					break;
				// result of the QQ binding screen started in bindQQ()
				case 1004:
					if (data != null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							BindQQResultModelModel model = (BindQQResultModelModel) bundle.getSerializable("qq_auth_res");
							if (model != null) {
								// An "ERROR" result means the QQ account is already linked
								// elsewhere; the user must confirm twice before rebindQQ forcibly
								// moves it here.
								if (!model.result.equals("ERROR")) {
									qqSwitch.setOpened(true);
									qqNickname.setText("");
								} else {
									mDialogFactory.showConfirmDialog("", model.message, "放弃原账号", "取消", false, new ConfirmDialogFragment.ConfirmDialogListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											if (which != DialogInterface.BUTTON_POSITIVE) return;
											mDialogFactory.showConfirmDialog("", "你确定要放弃该帐号吗，放弃后将无法找回", false, new ConfirmDialogFragment.ConfirmDialogListener() {
												@Override public void onClick(DialogInterface dialog, int i) {
													switch (i) {
														case DialogInterface.BUTTON_POSITIVE:
															rebindQQ(model.qqUid, model.nickname);
															break;
													}
												}
											});
										}
									});
								}
							} else {
								// No result model in the extras is treated as not bound.
								qqSwitch.setOpened(false);
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * Acts only when the new address is non-empty and differs from the cached one, so a repeated
	 * event sends no second update request.
	 */
	public void onEventMainThread(UserLocationUpdateEvent event) {
		if (!TextUtils.isEmpty(event.locationAddress)) {
			AccountExtraInfo extraInfo = AccountManager.instance().getExtraInfo();
			if (!TextUtils.equals(extraInfo.address, event.locationAddress)) {
				extraInfo.address = event.locationAddress;
				AccountManager.instance().modifyExtraInfo(extraInfo);
				updateUserField("user_location", event.locationAddress);
				addressView.setText(event.locationAddress);
				// Set here as well as by updateUserField's setResult, since onBackPressed
				// overwrites the result with resultCode.
				resultCode = RESULT_OK;
				UserInfoUpdateEvent addressEvent = new UserInfoUpdateEvent(false, true);
				addressEvent.setAddress(event.locationAddress);
				EventBus.getDefault().post(addressEvent);
			}
		}
	}

	/**
	 * Hook from the base class for the initial load; here it only fetches the server settings.
	 */
	@Override public void firstLoad() {
		loadSettings();
	}

	@Override public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.left_btn:
				onBackPressed();
				break;
			case R.id.userinfo_address_layout:
				intent = new Intent(this, AddressListActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.userinfo_avartar_layout:
				// The helper is replaced and the type remembered before picking, so the later
				// onUploadImage goes to the matching upload and survives recreation.
				accountHelperType = "avatar";
				accountHelper = new AccountHelper(this, null, accountHelperType, handler, this);
				accountHelper.onClickAvatarImage("请选择头像:");
				break;
			case R.id.userinfo_coverimage:
				accountHelperType = "cover";
				accountHelper = new AccountHelper(this, null, accountHelperType, handler, this);
				accountHelper.onClickAvatarImage("请选择封面:");
				break;
			case R.id.userinfo_desc_layout:
				intent = new Intent(this, UpdateUserInfoActivity.class);
				intent.putExtra("user_text", descView.getText().toString());
				intent.putExtra("type", 1);
				startActivityForResult(intent, descRequestCode);
				break;
			case R.id.userinfo_name_layout:
				// nameUpdateAllowed comes from the server's nameUpdate flag set in handleMsg.
				if (nameUpdateAllowed) {
					intent = new Intent(this, UpdateUserInfoActivity.class);
					intent.putExtra("user_text", nameView.getText().toString());
					intent.putExtra("type", 0);
					startActivityForResult(intent, nameRequestCode);
				} else {
					ToastUtils.show("一个月内只可以修改一次名字");
				}
				break;
			// These cases match the phone and password text views themselves, which get this
			// listener in onCreate.
			case R.id.userinfo_phone:
				// A bound number opens the rebind screen with the current number; otherwise the
				// user is sent to bind one first.
				if (isPhoneBound()) {
					startActivity(RebindPhoneNumberActivity.newIntent(this, userSettings.mobileNumber));
				} else {
					IntentUtils.startBindPhoneNumberActivityForThirdPard(this);
				}
				break;
			case R.id.user_password:
				if (isPhoneBound()) {
					// Password changes go through the phone binding screen in modify-password
					// mode, keyed by the bound number.
					intent = BindPhoneNumberActivity.createIntent(this, LoginUIView.getTYPE_MODIFY_PASSWORD());
					intent.putExtra("phone", userSettings.mobileNumber);
					startActivity(intent);
				} else {
					IntentUtils.startBindPhoneNumberActivityForThirdPard(this);
				}
				break;
		}
	}

	/**
	 * A successful upload status closes the page, unless it is already finishing or destroyed.
	 */
	public void onEventMainThread(final UploadStatus status) {
		if (status != null && status.isSuccess() && !isDestroyed() && !isFinishing()) {
			finish();
		}
	}

	/**
	 * The switch is forced back off at once; only a successful bind later turns it on, and cancel
	 * or failure just leave it off.
	 */
	@Override public void toggleToOn(final SwitchView view) {
		view.setOpened(false);
		if (!isPhoneBound()) {
			// The dialog listener ignores which button was pressed and always opens the phone
			// binding screen.
			mDialogFactory.showConfirmDialog("", "绑定手机号之后方可绑定社交账号", false, new ConfirmDialogFragment.ConfirmDialogListener() {
				@Override public void onClick(DialogInterface dialog, int i) {
					IntentUtils.startBindPhoneNumberActivityForThirdPard(UserInfoActivity.this);
				}
			});
			return;
		}
		switch (view.getId()) {
			case R.id.bind_sina_switch:
				authorizeWeibo();
				break;
			case R.id.bind_qq_switch:
				bindQQ();
				break;
			case R.id.bind_wechat_switch:
				authorizeWechat();
				break;
		}
	}

	/**
	 * Mirror of toggleToOn: the switch stays on until an unbind succeeds, and nothing is sent
	 * until the user confirms.
	 */
	@Override public void toggleToOff(final SwitchView view) {
		view.setOpened(true);
		if (!isPhoneBound()) {
			mDialogFactory.showConfirmDialog("", "绑定手机号之后方可解绑社交账号", false, new ConfirmDialogFragment.ConfirmDialogListener() {
				@Override public void onClick(DialogInterface dialog, int i) {
					IntentUtils.startBindPhoneNumberActivityForThirdPard(UserInfoActivity.this);
				}
			});
			return;
		}
		mDialogFactory.showConfirmDialog("", "是否解绑该社交账号？", false, new ConfirmDialogFragment.ConfirmDialogListener() {
			@Override public void onClick(DialogInterface dialog, int i) {
				switch (i) {
					case DialogInterface.BUTTON_POSITIVE:
						// Each platform has its own handler field, which turns the switch off on
						// success or back on on failure.
						switch (view.getId()) {
							case R.id.bind_sina_switch:
								AccountApi.unbindSina(sinaUnbindHandler);
								break;
							case R.id.bind_qq_switch:
								AccountApi.unbindQq(qqUnbindHandler);
								break;
							case R.id.bind_wechat_switch:
								AccountApi.unbindWechat(wechatUnbindHandler);
								break;
						}
						break;
				}
			}
		});
	}

	private void authorizeWechat() {
		// Without the client app installed no auth is attempted and the switch stays off.
		if (!SocialHelper.isClientInstall(AuthPlatform.Weixin)) {
			ToastUtils.show(R.string.tip_no_weixin);
			return;
		}

		AuthListener mAuthListener = new AuthListener() {
			@Override
			public void onStart(@NotNull AuthPlatform platform) {
			}

			@Override
			public void onComplete(@NotNull AuthPlatform platform, @NotNull Map<String, String> data) {
				// org.json drops a key when put with a null value, so fields missing from the auth
				// map are left out of the JSON; a JSONException is ignored and whatever was
				// already added is still sent.
				JSONObject weChatData = new JSONObject();
				try {
					weChatData.put("openid", data.get("openid"));
					weChatData.put("unionid", data.get("unionid"));
					weChatData.put("scope", data.get("scope"));
					weChatData.put("access_token", data.get("access_token"));
					weChatData.put("refresh_token", data.get("refresh_token"));
					weChatData.put("expires_in", data.get("expires_in"));
				} catch (JSONException e) {
				}
				bindWechatAccount(weChatData.toString());
			}

			@Override
			public void onContinue(@NotNull AuthPlatform platform, @NotNull String message) {
			}

			@Override
			public void onCancel(@NotNull AuthPlatform platform) {
				wechatSwitch.setOpened(false);
				ToastUtils.show("账号绑定未完成");
			}

			@Override
			public void onError(@NotNull AuthPlatform platform, @NotNull Throwable error) {
				wechatSwitch.setOpened(false);
				ToastUtils.show("账号绑定失败");
			}
		};

		new AuthAction.Builder(this)
				.platform(AuthPlatform.Weixin)
				.listener(mAuthListener)
				.build()
				.doAuth();
	}

	/**
	 * data is captured so the same authorization JSON can be resent by rebindWechat if the user
	 * chooses to take the account over.
	 */
	private void bindWechatAccount(final String data) {
		AccountApi.bindWeixin(data, new JsonResponseHandler<ThirdPartBindResult>() {

			@Nullable @Override public PageLifecycle lifecycle() {
				return UserInfoActivity.this;
			}

			@Override
			public void begin() {
				mDialogFactory.showProgressDialog("正在绑定微信...", false);
			}

			@Override
			public void success(@NotNull ThirdPartBindResult result) {
				ToastUtils.show("微信绑定成功");
				wechatSwitch.setOpened(true);
				wechatNickname.setText("");
			}

			@Override
			public void errNoFailed(@NotNull ErrNoFailedResult result) {
				// An errNo failure is treated as the WeChat account being linked to another user;
				// a positive answer in both dialogs forces the bind, and any other answer leaves
				// the switch off.
				mDialogFactory.showConfirmDialog("", result.errMsg, "放弃原账号", "取消", false, new ConfirmDialogFragment.ConfirmDialogListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						switch (i) {
							case DialogInterface.BUTTON_POSITIVE:
								mDialogFactory.showConfirmDialog("", "你确定要放弃该帐号吗，放弃后将无法找回", false, new ConfirmDialogFragment.ConfirmDialogListener() {
									@Override public void onClick(DialogInterface dialog, int i) {
										switch (i) {
											case DialogInterface.BUTTON_POSITIVE:
												rebindWechat(data);
												break;
										}
									}
								});
								break;
						}
					}
				});
			}

			// Covers failures other than errNo, which is handled above; the switch returns to off.
			@Override
			public void failed(@NotNull FailedResult result) {
				wechatSwitch.setOpened(false);
			}

			@Override
			public void end(@Nullable IResult result) {
				// Runs after every outcome, so the progress dialog opened in begin() is always
				// closed.
				mDialogFactory.dissProgressDialog();
			}
		});
	}

	/**
	 * Forced bind with the same authorization data; errNo failures keep the base handling and also
	 * reset the switch.
	 */
	public void rebindWechat(final String data) {
		AccountApi.forceBindWechat(data, new JsonResponseHandler<ThirdPartBindResult>() {

			@Nullable @Override public PageLifecycle lifecycle() {
				return UserInfoActivity.this;
			}

			@Override
			public void begin() {
				mDialogFactory.showProgressDialog("正在重新绑定微信...", false);
			}

			@Override
			public void success(@NotNull ThirdPartBindResult result) {
				ToastUtils.show("微信绑定成功");
				wechatSwitch.setOpened(true);
				wechatNickname.setText("");
			}

			@Override
			public void errNoFailed(@NotNull ErrNoFailedResult result) {
				super.errNoFailed(result);
				wechatSwitch.setOpened(false);
			}

			@Override
			public void end(@Nullable IResult result) {
				mDialogFactory.dissProgressDialog();
			}
		});
	}

	/**
	 * Same flow as authorizeWechat, sending only uid, access_token and expires_in.
	 */
	private void authorizeWeibo() {
		if (!SocialHelper.isClientInstall(AuthPlatform.Weibo)) {
			ToastUtils.show(R.string.tip_no_weibo);
			return;
		}

		AuthListener mAuthListener = new AuthListener() {
			@Override
			public void onStart(@NotNull AuthPlatform platform) {
			}

			@Override
			public void onComplete(@NotNull AuthPlatform platform, @NotNull Map<String, String> data) {
				JSONObject sinaData = new JSONObject();
				try {
					sinaData.put("uid", data.get("uid"));
					sinaData.put("access_token", data.get("access_token"));
					sinaData.put("expires_in", data.get("expires_in"));
				} catch (JSONException e) {
				}
				bindWeibo(sinaData.toString());
			}

			@Override
			public void onContinue(@NotNull AuthPlatform platform, @NotNull String message) {
			}

			@Override
			public void onCancel(@NotNull AuthPlatform platform) {
				sinaSwitch.setOpened(false);
				ToastUtils.show("账号绑定未完成");
			}

			@Override
			public void onError(@NotNull AuthPlatform platform, @NotNull Throwable error) {
				sinaSwitch.setOpened(false);
				ToastUtils.show("账号绑定失败");
			}
		};

		new AuthAction.Builder(this)
				.platform(AuthPlatform.Weibo)
				.listener(mAuthListener)
				.build()
				.doAuth();
	}

	/**
	 * Same conflict handling as bindWechatAccount: an errNo failure offers to give up the old
	 * account and calls rebindWeibo with the same data.
	 */
	private void bindWeibo(final String data) {
		AccountApi.bindWeibo(data, new JsonResponseHandler<ThirdPartBindResult>() {
			@Override
			public void success(@NotNull ThirdPartBindResult result) {
				ToastUtils.show("微博绑定成功");
				sinaSwitch.setOpened(true);
				sinaNickname.setText("");
			}

			@Nullable @Override public PageLifecycle lifecycle() {
				return UserInfoActivity.this;
			}

			@Override
			public void begin() {
				mDialogFactory.showProgressDialog("正在绑定微博...", false);
			}

			@Override
			public void failed(@NotNull FailedResult result) {
				sinaSwitch.setOpened(false);
			}

			@Override
			public void errNoFailed(@NotNull ErrNoFailedResult result) {
				mDialogFactory.showConfirmDialog("", result.errMsg, "放弃原账号", "取消", false, new ConfirmDialogFragment.ConfirmDialogListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						switch (i) {
							case DialogInterface.BUTTON_POSITIVE:
								mDialogFactory.showConfirmDialog("", "你确定要放弃该帐号吗，放弃后将无法找回", false, new ConfirmDialogFragment.ConfirmDialogListener() {
									@Override public void onClick(DialogInterface dialog, int i) {
										switch (i) {
											case DialogInterface.BUTTON_POSITIVE:
												rebindWeibo(data);
												break;
										}
									}
								});
								break;
						}
					}
				});
			}

			@Override
			public void end(@Nullable IResult result) {
				mDialogFactory.dissProgressDialog();
			}
		});
	}

	/**
	 * The progress dialog opens here before the request rather than in begin(), and end() closes
	 * it.
	 */
	private void rebindWeibo(final String data) {
		mDialogFactory.showProgressDialog("正在重新绑定微博...", false);
		AccountApi.forceBindSina(data, new JsonResponseHandler<ThirdPartBindResult>() {
			@Override
			public void success(@NotNull ThirdPartBindResult result) {
				ToastUtils.show("微博绑定成功");
				sinaSwitch.setOpened(true);
				sinaNickname.setText("");
			}

			@Nullable @Override public PageLifecycle lifecycle() {
				return UserInfoActivity.this;
			}

			@Override
			public void failed(@NotNull FailedResult result) {
				sinaSwitch.setOpened(false);
			}

			@Override
			public void end(@Nullable IResult result) {
				mDialogFactory.dissProgressDialog();
			}
		});
	}

	/**
	 * QQ binding runs in its own screen; its result comes back in onActivityResult under request
	 * code 1004.
	 */
	private void bindQQ() {
		IntentUtils.startBindQQForResult(this, 1004, mReferer);
		overridePendingTransition(getCompatInAnimResId(false), R.anim.out_from_stop);
	}

	/**
	 * qqId is the qqUid from the conflict result returned by the QQ binding screen.
	 */
	private void rebindQQ(String qqId, String name) {
		mDialogFactory.showProgressDialog("正在重新绑定QQ...", false);
		AccountApi.forceBindQq(qqId, new JsonResponseHandler<BindQQResultModelModel>() {
			@Override
			public void success(@NotNull BindQQResultModelModel result) {
				ToastUtils.show("QQ绑定成功");
				qqSwitch.setOpened(true);
				qqNickname.setText("");
			}

			@Override
			public void failed(@NotNull FailedResult result) {
				qqSwitch.setOpened(false);
				// Base failure handling runs after the switch is reset.
				super.failed(result);
			}

			@Override
			public void end(@Nullable IResult result) {
				super.end(result);
				mDialogFactory.dissProgressDialog();
			}
		});
	}


	/**
	 * Called back by AccountHelper with the picked image's path; the upload starts from handleMsg
	 * through the handler.
	 */
	@Override public void onUploadImage(String path) {
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		Message msg = new Message();
		msg.setData(bundle);
		msg.what = uploadMessage;
		handler.sendMessage(msg);
	}

	private void loadSettings() {
		SettingsHttpApi.getUserSettings(new JsonResponseHandler<UserSettingsResultModel>() {
			@Override
			public void success(@NotNull UserSettingsResultModel result) {
				// result.user is dereferenced straight away, so a success response without a user
				// would throw here.
				userSettings = result.user;
				qqBound = !TextUtils.isEmpty(userSettings.qqName);
				wechatBound = !TextUtils.isEmpty(userSettings.weiXinName);
				sinaBound = !TextUtils.isEmpty(userSettings.sinaName);
				handler.sendEmptyMessage(settingsLoadedMessage);
			}

			@Override public void errNoFailed(@NotNull ErrNoFailedResult result) {
				// errNo 1 is handled as an expired login: local accounts are cleared and the login
				// screen opens; other codes just show the server message.
				switch (result.errNo) {
					case 1:
						finish();
						AppUtil.clearAllAccount();
						IntentUtils.startLoginStartActivity(UserInfoActivity.this, getPageName(), getPageName(), null);
						overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop);
						break;
					default:
						showMessageDialog(result.errNo, result.errMsg);
						break;
				}
			}

			@Nullable @Override public PageLifecycle lifecycle() {
				return UserInfoActivity.this;
			}
		});
	}

	/**
	 * True only when settings have loaded, a number is present and the account is logged in; it
	 * gates phone, password and every social switch action.
	 */
	private boolean isPhoneBound() {
		return userSettings != null && !TextUtils.isEmpty(userSettings.mobileNumber) && AccountManager.instance().isLogin();
	}


	/**
	 * Carries a newly bound phone number; if settings never loaded, a full reload is done instead,
	 * which also refreshes the phone row.
	 */
	public void onEventMainThread(StringWrapper stringWrapper) {
		if (userSettings == null) {
			loadSettings();
			return;
		}
		userSettings.mobileNumber = stringWrapper.value;
		refreshPhoneNumber();
	}

	/**
	 * Must be called only with userSettings non-null; both callers check this first.
	 */
	public void refreshPhoneNumber() {
		StringBuffer sb = new StringBuffer();
		// Fewer than 11 characters counts as not set, and only the first 11 characters of a longer
		// number are used.
		if (userSettings.mobileNumber == null || userSettings.mobileNumber.length() < 11) {
			phoneView.setText("未设置");
			passwordView.setText("未设置");
		} else {
			// show the number with its middle digits masked
			sb.append(userSettings.mobileNumber.substring(0, 3));
			sb.append("****");
			// With 13812345678 this gives 138 + **** + 5678 = 138****5678, the substrings covering
			// indexes 0-2 and 7-10.
			sb.append(userSettings.mobileNumber.substring(7, 11));
			phoneView.setText(sb.toString());
			passwordView.setText("修改");
		}
	}

	/**
	 * Sends one field in a one-entry map to the user's settings; only success is handled here.
	 */
	private void updateUserField(String field, String value) {
		Map<String, String> fields = new HashMap<>();
		fields.put(field, value);
		SettingsHttpApi.updateUserInfo(userId, fields, new SimpleJsonResponseHandler() {

			@Override public void success() {
				ToastUtils.show("修改成功");
				setResult(RESULT_OK);
			}

			@Nullable @Override public PageLifecycle lifecycle() {
				return UserInfoActivity.this;
			}
		});
	}

	private void uploadAvatar(String path) {
		// The user id is formatted into the endpoint and the image is sent under the form field
		// "logo".
		UploadImageAgent.uploadImage(String.format(Urls.TC_USER_PATCH_UPDATE_AVATAR, userId), "logo", path,
				new JsonResponseHandler<UserResultEntity>() {
					@Override
					public void success(@NotNull UserResultEntity result) {
						if (result != null && result.site != null && result.site.logo != null) {
							// The cache keeps the middle-sized logo while the view shows the tiny
							// one, and nothing changes unless tiny is non-empty.
							String tiny = result.site.logo.tiny;
							if (!TextUtils.isEmpty(tiny)) {
								AccountManager.instance().modify("user_icon", result.site.logo.middle);
								if (avatarView != null) {
									String icon = tiny;
									ImageLoaderUtils.displayImage(UserInfoActivity.this, icon, avatarView, R.drawable.all_head64);
									resultCode = RESULT_OK;
								}
								// This activity is itself subscribed to EmptyBean, so a successful
								// upload also closes this page with RESULT_OK.
								EventBus.getDefault().post(new EmptyBean());
							}
						}
					}

					@Override
					public void end(@Nullable IResult result) {
						// Dismissal goes through the handler, pairing with the progress dialog
						// opened in handleMsg.
						handler.sendEmptyMessage(dismissMessage);
					}

					@Nullable
					@Override public PageLifecycle lifecycle() {
						return UserInfoActivity.this;
					}
				});
	}

	private void uploadCover(String path) {
		UploadImageAgent.uploadImage(String.format(Urls.TC_USER_PATCH_UPDATE_USERPAGER_COVER, userId), "cover", path,
				new JsonResponseHandler<CoverResultModel>() {
					@Override public void success(@NotNull CoverResultModel result) {
						if (result != null && result.site != null) {
							AccountExtraInfo extraInfo = AccountManager.instance().getExtraInfo();
							extraInfo.cover = result.site.cover;
							AccountManager.instance().modifyExtraInfo(extraInfo);
							// When opened from the user page the screen returns RESULT_OK straight
							// away; from elsewhere only a toast is shown.
							if (TextUtils.equals(mReferer, PageNameUtils.getName(UserPagerFragment.class))) {
								resultCode = RESULT_OK;
								onBackPressed();
							} else {
								ToastUtils.show("修改成功");
							}
							// As with the avatar, the EmptyBean also reaches this activity's own
							// subscriber, which finishes it.
							EventBus.getDefault().post(new EmptyBean());
						}
					}

					@Override public void end(@Nullable IResult result) {
						handler.sendEmptyMessage(dismissMessage);
					}

					@Nullable @Override public PageLifecycle lifecycle() {
						return UserInfoActivity.this;
					}
				});
	}

	/**
	 * Unbind handlers are built with the activity but only touch views on callbacks, by which time
	 * onCreate has assigned them; failure puts the switch back on.
	 */
	private JsonResponseHandler<UnbindThirdPartResultModel> wechatUnbindHandler = new JsonResponseHandler<UnbindThirdPartResultModel>() {
		@Override
		public void success(@NotNull UnbindThirdPartResultModel result) {
			wechatSwitch.setOpened(false);
			wechatNickname.setText("");
			ToastUtils.show("您已成功解绑微信");
		}

		@Override
		public void failed(@NotNull FailedResult result) {
			wechatSwitch.setOpened(true);
			super.failed(result);
		}
	};

	private JsonResponseHandler<UnbindThirdPartResultModel> sinaUnbindHandler = new JsonResponseHandler<UnbindThirdPartResultModel>() {
		@Override
		public void success(@NotNull UnbindThirdPartResultModel result) {
			sinaSwitch.setOpened(false);
			sinaNickname.setText("");
			ToastUtils.show("您已成功解绑微博");
		}

		@Override
		public void failed(@NotNull FailedResult result) {
			// Unlike the WeChat and QQ handlers, this one does not call the base failure handling.
			sinaSwitch.setOpened(true);
		}
	};

	private JsonResponseHandler<UnbindThirdPartResultModel> qqUnbindHandler = new JsonResponseHandler<UnbindThirdPartResultModel>() {
		@Override
		public void success(@NotNull UnbindThirdPartResultModel result) {
			qqSwitch.setOpened(false);
			qqNickname.setText("");
			ToastUtils.show("您已成功解绑QQ");
		}

		@Override
		public void failed(@NotNull FailedResult result) {
			qqSwitch.setOpened(true);
			super.failed(result);
		}
	};

	@Override public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(resultCode);
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}


	/**
	 * Also reached from this activity's own avatar and cover uploads, making a successful upload
	 * close the screen.
	 */
	public void onEventMainThread(EmptyBean emptyBean) {
		setResult(RESULT_OK);
		finish();
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once an image type has been chosen; otherwise onActivityResult keeps the
		// helper made in onCreate.
		if (accountHelperType != null)
			outState.putString("account_helper_type", accountHelperType);
	}

	@Override public int getViewLayout() {
		return R.layout.userinfo_activity;
	}
}
