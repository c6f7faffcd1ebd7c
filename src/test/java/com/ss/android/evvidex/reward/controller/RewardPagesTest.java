package com.ss.android.evvidex.reward.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.mine.controller.MyRewardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of rewards: a post's reward page offers the host's preset amounts and orders the one chosen
 * for payment through WeChat; the user's rewards and withdrawal records list what the host holds;
 * the withdrawal page that a web page's link opens asks the SMS code for the amount typed and sends
 * the withdrawal with it.
 *
 * Catches (mended): RewardSumAdapter's item is the CheckBox itself, but the item layout's root was
 * a LinearLayout, so the page crashed when the amounts arrived; MyRewardActivity and
 * WithdrawalRecordActivity never started their first load, so they sent nothing and stayed empty;
 * the reward row gave its post's picture no size; a typed amount such as 0.29 was ordered a fen
 * short.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardPagesTest {

    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aChosenAmountIsOrderedAndHandedToWeChat() throws Exception {
        api.reply(Urls.TC_GET_REWARD_FEE_LIST, "{\"result\":\"success\",\"data\":{\"fee_list\":[100,500,1000]}}");
        String order = String.format(Urls.TC_GET_REWARD_POST_SUM_ORDER, "11");
        api.reply(order, "{\"result\":\"success\",\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":1,\"sign\":\"s\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("post_id", "11");
        RewardActivity page = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        GridView amounts = page.findViewById(R.id.reward_gridview);
        LoopbackApi.await(() -> amounts.getChildCount() == 3);

        amounts.getChildAt(1).performClick();
        assertEquals("5", ((EditText) page.findViewById(R.id.reward_input_number)).getText().toString());
        page.findViewById(R.id.btn_reward_pay).performClick();
        LoopbackApi.await(() -> page.getString(R.string.tip_no_weixin).equals(ShadowToast.getTextOfLatestToast()));
        LoopbackApi.Request sent = api.sentTo(order).stream().filter(r -> r.method.equals("POST")).findFirst().get();
        assertEquals("500", sent.form.get("fee"));

        // A typed amount is ordered in whole fen: 0.29 yuan is 29, not the 28 that truncation gave.
        ((EditText) page.findViewById(R.id.reward_input_number)).setText("0.29");
        page.findViewById(R.id.btn_reward_pay).performClick();
        LoopbackApi.await(() -> api.sentTo(order).stream().filter(r -> r.method.equals("POST")).count() == 2);
        assertEquals("29", api.sentTo(order).stream().filter(r -> r.method.equals("POST")).skip(1).findFirst().get().form.get("fee"));
    }

    @Test
    public void myRewardsAndWithdrawalRecordsListWhatTheHostHolds() throws Exception {
        api.reply(Urls.V3_USERS_SELF_REWARDS, "{\"result\":\"success\",\"more\":false,\"rewards\":["
                + "{\"fee\":100,\"type\":0,\"user\":{\"name\":\"Bob\"},\"post\":{\"type\":\"text\",\"title\":\"Sky\",\"images\":[{\"img_id\":1}]}},"
                + "{\"fee\":500,\"type\":0,\"user\":{\"name\":\"Cy\"}}]}");
        api.reply(Urls.USERS_SELF_WITHDRAWALS, "{\"result\":\"success\",\"withdrawals\":["
                + "{\"amount\":1000,\"status\":\"done\"},{\"amount\":500,\"status\":\"pending\"}]}");
        MyRewardActivity rewards = Robolectric.buildActivity(MyRewardActivity.class).setup().get();
        RecyclerView rewardList = rewards.findViewById(R.id.my_reward_list);
        LoopbackApi.await(() -> ((BaseRecyclerAdapter<?>) rewardList.getAdapter()).getItems().size() == 2);
        LoopbackApi.await(() -> rewardList.getChildCount() == 3);
        View reward = rewardList.getChildAt(1);
        assertEquals("+1.00 Bob 打赏了你的作品《Sky》", ((TextView) reward.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(reward.findViewById(R.id.iv_thumb).getHeight() > 0);

        WithdrawalRecordActivity records = Robolectric.buildActivity(WithdrawalRecordActivity.class).setup().get();
        RecyclerView recordList = records.findViewById(R.id.withdrawal_record_list);
        LoopbackApi.await(() -> ((BaseRecyclerAdapter<?>) recordList.getAdapter()).getItems().size() == 2);
    }

    @Test
    public void aWithdrawalAsksTheCodeForItsAmountAndSendsItWithTheCode() throws Exception {
        BridgeUtil.jumpByUrl(RuntimeEnvironment.getApplication(), null, "evvidex://page?type=withdraw", "page_web");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WithdrawalActivity page = Robolectric.buildActivity(WithdrawalActivity.class, opened).setup().get();
        ((EditText) page.findViewById(R.id.et_withdrawal_amount)).setText("10.5");
        page.findViewById(R.id.btn_withdrawal_code).performClick();
        LoopbackApi.await(() -> api.sentTo(Urls.CAPTCHA_WITHDRAWAL_SMS).size() == 1);
        assertEquals("1050", api.sentTo(Urls.CAPTCHA_WITHDRAWAL_SMS).get(0).form.get("amount"));

        ((EditText) page.findViewById(R.id.et_withdrawal_code)).setText("2468");
        page.findViewById(R.id.btn_withdrawal_submit).performClick();
        LoopbackApi.await(page::isFinishing);
        LoopbackApi.Request sent = api.sentTo(Urls.WITHDRAWALS).get(0);
        assertEquals("1050", sent.form.get("amount"));
        assertEquals("2468", sent.form.get("sms_captcha"));
        assertEquals(page.getString(R.string.withdrawal_submitted), ShadowToast.getTextOfLatestToast());
    }
}
