/*
 * Runs a page where the user tips the author of a post: it gets the post or its id from the
 * intent, fills the author header, loads the preset amounts and the list of earlier tippers, and
 * lets the user pick a preset or type an amount. Amounts are kept in hundredths of the currency
 * unit; typed decimals are converted by rounding amount × 100, and the grid selection and the text
 * box are kept in step in both directions. Paying creates an order on the server and hands the
 * returned fields to WxPayHelper. The result comes back as a NamedFlag on the EventBus, which is
 * logged, passed on to the referring page, and then closes the activity. Registration on the bus
 * happens in onCreate and is undone in onDestroy.
 */
package com.ss.android.evvidex.reward.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.bytedance.bdtracker.FollowRewardSuccessEvent;
import com.bytedance.bdtracker.PostApi;
import com.bytedance.bdtracker.RecommendRewardSuccessEvent;
import com.bytedance.bdtracker.RewardWithdrawalApi;
import com.bytedance.bdtracker.DecimalInputFilter;
import com.bytedance.bdtracker.NamedFlag;
import com.bytedance.bdtracker.RewardSumAdapter;
import com.bytedance.bdtracker.WxPayHelper;
import com.bytedance.bdtracker.WxPayRequest;
import com.google.gson.JsonObject;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.base.OnClickCallBack;
import com.ss.android.evvidex.common.fragment.PageName;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.model.SiteModel;
import com.ss.android.evvidex.common.model.bean.Post;
import com.ss.android.evvidex.common.model.entity.BlogDetailResult;
import com.ss.android.evvidex.common.model.entity.RewardSumListResult;
import com.ss.android.evvidex.common.observer.EventObserverUtils;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.LogFacade;
import com.ss.android.evvidex.common.util.LogcatUtils;
import com.ss.android.evvidex.detail.controller.PicDetailActivity;
import com.ss.android.evvidex.feed.controller.FollowFragment;
import com.ss.android.evvidex.feed.controller.RecommendFragment;
import com.ss.android.evvidex.reward.model.RewardOderResultModel;
import com.ss.android.evvidex.reward.model.RewardUsersResultModel;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import platform.android.extension.ActivityKt;
import platform.android.extension.StringToNumberKt;
import platform.android.util.ToastUtils;
import platform.http.PageLifecycle;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.IResult;

@PageName("page_reward_page")
public class RewardActivity extends BaseSwipeActivity implements View.OnClickListener, OnClickCallBack {
	private TextView userNameView;
	private ImageView avatarView;
	private GridView gridView;
	private RewardSumAdapter rewardAdapter;
	private AppCompatEditText inputNumberEdit;
	/**
	 * Preset amounts in hundredths, in adapter order, so a grid position and a checkbox tag index
	 * into this list directly; loadFeeList replaces the whole reference.
	 */
	private List<Integer> feeList = new ArrayList<>();
	private String postId;
	private Button payButton;
	private TextView usersInfoView;
	private Post post;
	private InputMethodManager inputMethodManager;
	/**
	 * Amount in hundredths, copied in the order request's begin(), so the success log reports the
	 * amount that was ordered even if the text box changes while paying.
	 */
	private int rewardAmount = 0;

	/**
	 * Initial selection handed to the adapter; nothing in this class reassigns it.
	 */
	private int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityKt.fillStatusBarColor(this, R.color.white, true, 1.0f);
		// Registered before any request starts so a payment result cannot be missed; onDestroy
		// unregisters, including when onCreate finishes early.
		EventBus.getDefault().register(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Bundle bundle = getIntent().getExtras();
		// The "post" extra takes priority over "post_id". postId comes from whichever one is
		// present; with neither (or no extras at all) the page finishes.
		if (bundle == null) {
			finish();
			return;
		} else if (bundle.containsKey("post")) {
			Serializable object = bundle.getSerializable("post");
			if (object == null) {
				return;
			}
			post = (Post) object;
			postId = post.getPost_id();
		} else if (bundle.containsKey("post_id")) {
			postId = bundle.getString("post_id");
		} else {
			finish();
			return;
		}

		View rootView = findViewById(R.id.reward_layout);
		findViewById(R.id.btn_back).setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.reward_avatar);
		userNameView = (TextView) findViewById(R.id.reward_user_name);
		gridView = (GridView) findViewById(R.id.reward_gridview);
		inputNumberEdit = (AppCompatEditText) findViewById(R.id.reward_input_number);
		usersInfoView = (TextView) findViewById(R.id.reward_users_info);
		initViews(rootView);
		firstLoad();
	}

	private void initViews(View rootView) {
		// Returns false so the touch is not consumed and child views still get it.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() != R.id.reward_input_number) {
					// 点击其他地方时，隐藏键盘
					inputNumberEdit.clearFocus();
					inputMethodManager.hideSoftInputFromWindow(inputNumberEdit.getWindowToken(), 0);
				}
				return false;
			}
		});
		InputFilter[] filter = {new DecimalInputFilter(1000, false)};
		if (post != null) {
			userNameView.setText(post.getSite().name);
			ImageLoaderUtils.displayImage(this, post.getSite().getIcon(), avatarView, R.drawable.all_head64);
		}
		inputNumberEdit.setFilters(filter);
		inputNumberEdit.addTextChangedListener(new TextWatcher() {
			boolean flag = false;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s == null) flag = true;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					String amountText = s.toString();
					if(!TextUtils.isEmpty(amountText)) {
						// Any non-empty text enables paying; the value itself is not range-checked
						// here.
						payButton.setEnabled(true);
					} else {
						payButton.setEnabled(false);
					}
					try {
						int selectedPos;
						if (!TextUtils.isEmpty(amountText)) {
							// String 转 double
							double amountYuan = StringToNumberKt.toDoubleSafely(amountText);

							// 元转分
							int fee = (int) Math.round(amountYuan * 100);

							selectedPos = feeList.indexOf(fee);
						} else {
							selectedPos = -1;
						}

						// 如果活动列表中没有这个fee，则selected为-1
						if (selectedPos < 0) selectedPos = -1;
						rewardAdapter.setSelectedPosition(selectedPos);
					} catch (NumberFormatException e) {
						LogcatUtils.logException(e);
					} catch (NullPointerException e) {
						LogcatUtils.logException(e);
					} catch (ClassCastException e) {
						LogcatUtils.logException(e);
					} catch (Throwable throwable) {
						LogcatUtils.logException(throwable);
						LogFacade.customThrowableLog("用户打赏输入", null, throwable);
					}
				} else {
					payButton.setEnabled(false);
				}
			}
		});

		inputNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Editable amount = inputNumberEdit.getText();
				if (null != amount) {
					String amountText = amount.toString();
					if (TextUtils.isEmpty(amountText)) {
						rewardAdapter.setSelectedPosition(-1);
						payButton.setEnabled(false);
					} else {
						payButton.setEnabled(true);
					}
				} else {
					rewardAdapter.setSelectedPosition(-1);
					inputNumberEdit.setText("");
					payButton.setEnabled(false);
				}
			}
		});

		// The watchers above dereference payButton and rewardAdapter, so these must be assigned
		// before any text change; nothing edits the box before this point.
		payButton = (Button) findViewById(R.id.btn_reward_pay);
		payButton.setOnClickListener(this);
		// The activity is passed as the click callback, so grid checkbox taps arrive in onClick
		// under the sum_checkbox case.
		rewardAdapter = new RewardSumAdapter(this, this, selectedIndex);
		rewardAdapter.setList(feeList);
		gridView.setAdapter(rewardAdapter);
	}

	@Override
	public void firstLoad() {
		if (post == null) {
			loadPostInfo(postId);
		}
		loadFeeList();
		loadRewardUsers(postId);
	}

	public void onEventMainThread(NamedFlag status) {
		// A selected flag means the payment succeeded; its name is forwarded unchanged to
		// whichever listener the referer picks.
		if (status.selected) {
			// 记录打赏成功事件
			if(null != post){
				String postId = post.getPost_id();
				String postType = TextUtils.equals(post.getTitle(), "text") ? "text" : "photo";
				String userId = post.getAuthor_id();
				// The source label depends on the referring page: the picture detail page logs
				// "wallpaper", the wallpaper preview logs type "wallpaper" with "wallpaperarea",
				// and any other page logs an empty source.
				if(TextUtils.equals(mReferer, PageNameUtils.getName(PicDetailActivity.class))){
					LogFacade.rewardSuccess(postId, postType, userId, rewardAmount, "wallpaper");
				} else if(TextUtils.equals(mReferer, "page_wallpaper_preview")){
					LogFacade.rewardSuccess(postId, "wallpaper", userId, rewardAmount, "wallpaperarea");
				} else {
					LogFacade.rewardSuccess(postId, postType, userId, rewardAmount, "");
				}
			}

			//publish reward success event
			if (TextUtils.equals(mReferer, PageNameUtils.getName(RecommendFragment.class))) {
				EventBus.getDefault().post(new RecommendRewardSuccessEvent(status.name));
			} else if(TextUtils.equals(mReferer, PageNameUtils.getName(FollowFragment.class))){
				EventBus.getDefault().post(new FollowRewardSuccessEvent(status.name));
			}else {
				EventObserverUtils.notifyRewardSuccess(status.name);
			}

			// Leaves only on success; after a failure the page stays open so the user can pay
			// again.
			onBackPressed();
		} else {
			ToastUtils.show("打赏失败,请重试!");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.sum_checkbox:
				if (view instanceof CheckBox) {
					CheckBox checkBox = (CheckBox) view;
					if (checkBox.isChecked()) {
						// The adapter stores the item index in this tag. The bounds check covers a
						// tag that no longer fits after feeList was replaced. Setting the text
						// runs afterTextChanged, which finds the same fee again when the formatted
						// price parses back to the same hundredths.
						int checkedPosition = (int) view.getTag(R.id.tag_item_index);
						if (checkedPosition >= 0 && checkedPosition < feeList.size()){
							inputNumberEdit.setText(RewardSumAdapter.formatPrice(feeList.get(checkedPosition)));
						}
						// 点击预设打赏选项，清除上次输入的焦点，收起键盘
						inputNumberEdit.clearFocus();
						inputMethodManager.hideSoftInputFromWindow(inputNumberEdit.getWindowToken(), 0);

						payButton.setEnabled(true);
					} else {
						// Unchecking a preset disables paying even though the box still holds its
						// amount.
						payButton.setEnabled(false);
					}
				}
				break;
			case R.id.btn_reward_pay:
				// Uses the same conversion as the watcher, e.g. "12.5" → 1250 hundredths sent to
				// createOrder.
				String feeStr = String.valueOf(inputNumberEdit.getText());
				double fee = StringToNumberKt.toDoubleSafely(feeStr);
				int rewardFee = (int) Math.round(fee * 100);
				createOrder(postId, rewardFee);
				break;
		}
	}

	private void loadFeeList() {
		RewardWithdrawalApi.getRewardFeeList(new JsonResponseHandler<RewardSumListResult>() {
			@Override
			public void success(@NotNull final RewardSumListResult obj) {
				onSumResult(obj);
			}

			@Nullable
			@Override
			public PageLifecycle lifecycle() {
				// The handler is given this activity as its PageLifecycle.
				return RewardActivity.this;
			}

			public void onSumResult(@NotNull final RewardSumListResult result) {
				// The new list is also the one the watcher and onClick read from now on, so
				// indexes stay consistent with the adapter.
				feeList = result.data.fee_list;
				rewardAdapter.setList(feeList);
			}
		});
	}

	private void loadRewardUsers(String postId){
		RewardWithdrawalApi.getRewardUsers(postId, new JsonResponseHandler<RewardUsersResultModel>() {
			@Override
			public void success(@NonNull RewardUsersResultModel obj) {
				onUsersResult(obj);
			}

			@Nullable
			@Override
			public PageLifecycle lifecycle() {
				return RewardActivity.this;
			}

			public void onUsersResult(@NonNull RewardUsersResultModel result) {
				// The count may be larger than the list; showRewardUsers names at most three
				// people and prints the full count.
				showRewardUsers(usersInfoView, result.resultData.post.rewardUserCount,
						result.resultData.post.rewardUserList);
			}
		});
	}

	private void loadPostInfo(String postId) {
		PostApi.getPostDetail(postId, new JsonResponseHandler<BlogDetailResult>() {
			@Override
			public void success(@NotNull BlogDetailResult obj) {
				onBlogResult(obj);
			}

			@Nullable
			@Override
			public PageLifecycle lifecycle() {
				return RewardActivity.this;
			}

			public void onBlogResult(@NotNull BlogDetailResult result) {
				// Only the header is filled from the response; this is the path taken when the
				// intent carried just a post id.
				if (result != null && result.post != null) {
					String userId = result.post.getAuthor_id();
					userNameView.setText(result.post.getSite().name);
					ImageLoaderUtils.displayImage(RewardActivity.this, result.post.getSite().getIcon(),
							avatarView, R.drawable.all_head64);
				}
			}
			@Override
			public void errNoFailed(@NotNull ErrNoFailedResult result) {
				super.errNoFailed(result);
			}

		});
	}

	private void createOrder(final String postId, final int amount) {
		RewardWithdrawalApi.postRewardOrder(postId, amount, new JsonResponseHandler<RewardOderResultModel>() {
			@Override
			public void success(@NonNull RewardOderResultModel obj) {
				onOrderResult(obj);
			}

			@Nullable
			@Override
			public PageLifecycle lifecycle() {
				return RewardActivity.this;
			}

			@Override
			public void begin() {
				rewardAmount = amount;
				mDialogFactory.showProgressDialog("处理中", true);
			}

			public void onOrderResult(@NonNull RewardOderResultModel result) {
				// The server's signed fields are copied unchanged into the payment request.
				WxPayRequest wxPayReq = new WxPayRequest();
				wxPayReq.appId = result.appId;
				wxPayReq.partnerId = result.partnerId;
				wxPayReq.prepayId = result.prepayId;
				wxPayReq.packageName = result.packageValue;
				wxPayReq.nonceStr = result.nonceStr;
				wxPayReq.timestamp = result.timeStamp;
				wxPayReq.sign = result.sign;
				// extData is sent as a JSON string with type "reward" and the post id, e.g.
				// {"type":"reward","postid":"…"}.
				JsonObject extraData = new JsonObject();
				extraData.addProperty("type", "reward");
				extraData.addProperty("postid", postId);
				wxPayReq.extData = extraData.toString();
				WxPayHelper.submitWxPay(wxPayReq);
			}

			@Override
			public void end(@NonNull IResult result) {
				mDialogFactory.dissProgressDialog();
			}
		});
	}

	/**
	 * Builds text such as "A、B、C等共10人打赏". Each of up to three names becomes a link to that user's
	 * page, and the count is coloured.
	 */
	private void showRewardUsers(TextView textView, int count, final ArrayList<SiteModel> users) {
		if (null == textView) return;

		// A zero or negative count shows the invitation text and never reads the user list.
		if (count <= 0) {
			textView.setText("给作者加个鸡腿吧");
			return;
		}
		final int size = users.size();

		StringBuilder textString = new StringBuilder();
		// Maps each name's start offset to its end offset. Insertion order is kept, so the j-th
		// key belongs to users.get(j). Example: names "Al" and "Bo" give {0→2, 3→5}.
		Map<Integer, Integer> locations = new LinkedHashMap<>();
		for (int i = 0; i < 3 && i < size; i++) {
			String userName = users.get(i).name;
			textString.append(userName);
			locations.put(textString.length()-userName.length(),textString.length());
			// The separator goes only between shown names, never after the last one.
			if(i+1 < 3 && i+1 < size) textString.append("、");
		}
		// "等" marks that more people tipped than are named.
		if (count > 3) textString.append("等");
		textString.append("共").append(count);
		// For "Al、Bo共2", the length is 7 and the count has 1 digit, so countPosition = 6 and
		// countLength = 7, which covers just the "2".
		int countPosition = textString.length() - String.valueOf(count).length();
		int countLength = textString.length();
		textString.append("人打赏");

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textString.toString());

		int j = 0;
		for (int location : locations.keySet()) {
			// A final copy of the loop index for the anonymous span; it ties each span to the user
			// at the same position.
			final int i = j;
			spannableStringBuilder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					SiteModel user = users.get(i);
					IntentUtils.startUserPageActivity(RewardActivity.this, user.siteId, getPageName());
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// The underline is removed; the link colour comes from the ForegroundColorSpan
					// set next.
					ds.setUnderlineText(false);
				}
			}, location, locations.get(location), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan spanOne = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lanse_1));
			spannableStringBuilder.setSpan(spanOne, location, locations.get(location), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			j++;
		}

		ForegroundColorSpan spanTwo = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_1));
		spannableStringBuilder.setSpan(spanTwo, countPosition, countLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(spannableStringBuilder);
		// A transparent highlight avoids a coloured flash on tap, and LinkMovementMethod is what
		// routes taps to the ClickableSpans.
		textView.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus stops delivering NamedFlag events to
		// a destroyed page.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getViewLayout() {
		return R.layout.activity_reward;
	}

}
