package com.ss.android.evvidex.medal.controller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: choosing the medal to wear (CameraMedalSettingActivity, as the medal page opens it) lists
 * the user's obtained medals with the worn one marked, and a tap wears another one at the host.
 *
 * Catches (mended): UserCameraMedalListAdapter created plain holders that convert cast to
 * UserCameraMedalViewHolder, and the medal item layout held plain Views where the holder binds its
 * icon, texts and check mark; and (mended) a wear that the host refused left the list showing the
 * medal it never saved as worn.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraMedalSettingTest {

    private static final String MEDAL = "{\"camera_id\":%d,\"camera_status\":%d,\"camera\":{\"id\":%d,\"camera_name\":\"%s\","
            + "\"icon_active_url\":\"\",\"icon_inactive_url\":\"\"}}";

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

    /** The worn mark of the medal at position, once the list is laid out on a screen's room. */
    private static View checkMark(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.iv_checked_image);
    }

    /** Ada's medal page, once it lists her worn Leica and her Nikon. */
    private RecyclerView twoMedals() throws Exception {
        api.reply(String.format(Urls.TC_GET_USER_CAMERA_MEDAL_LIST, "42"), "{\"result\":\"success\",\"cameras\":["
                + String.format(MEDAL, 1, 3, 1, "Leica") + "," + String.format(MEDAL, 2, 2, 2, "Nikon") + "]}");
        UserModel user = new UserModel();
        user.name = "Ada";
        user.siteId = 42;
        Bundle extras = new Bundle();
        extras.putSerializable("user_model", user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraMedalSettingActivity.class).putExtras(extras);
        CameraMedalSettingActivity page = Robolectric.buildActivity(CameraMedalSettingActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rlv_camera_medal);
        LoopbackApi.await(() -> checkMark(list, 1) != null);
        return list;
    }

    @Test
    public void theObtainedMedalsListAndATapWearsAnother() throws Exception {
        RecyclerView list = twoMedals();
        assertEquals(View.VISIBLE, checkMark(list, 0).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        String adorn = String.format(Urls.TC_PATCH_USER_ADORN_CAMERA_MEDAL, 2);
        LoopbackApi.await(() -> api.sentTo(adorn).size() == 1 && checkMark(list, 1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, checkMark(list, 0).getVisibility());
    }

    @Test
    public void aWearTheHostRefusesLeavesTheWornMedalMarked() throws Exception {
        String adorn = String.format(Urls.TC_PATCH_USER_ADORN_CAMERA_MEDAL, 2);
        api.reply(adorn, 500, "");
        RecyclerView list = twoMedals();

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        LoopbackApi.await(() -> api.sentTo(adorn).size() == 1 && checkMark(list, 0).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, checkMark(list, 1).getVisibility());
    }
}
