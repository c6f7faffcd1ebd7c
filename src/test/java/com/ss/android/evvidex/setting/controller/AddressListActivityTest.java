package com.ss.android.evvidex.setting.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.entity.AddressBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My address: the list opened from the user info page shows the provinces of the app's address
 * data, a province opens its cities, and a place with nothing under it lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {

    private static List<String> names(AddressListActivity activity) {
        ListView list = activity.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AddressBean) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theProvincesAreListedAndAProvinceOpensItsCities() {
        // The intent that UserInfoActivity builds for its address row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra("type", 1);
        AddressListActivity provinces = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        assertEquals("[北京市, 上海市, 浙江省, 广东省]", names(provinces).toString());

        shadowOf((ListView) provinces.findViewById(R.id.listview)).performItemClick(3);
        Intent opened = shadowOf(provinces).getNextStartedActivity();
        AddressListActivity cities = Robolectric.buildActivity(AddressListActivity.class, opened).setup().get();
        assertEquals("[广州市, 深圳市]", names(cities).toString());

        Intent nothingUnder = new Intent(opened).putExtra("code", "999999");
        assertEquals("[]", names(Robolectric.buildActivity(AddressListActivity.class, nothingUnder).setup().get()).toString());
    }
}
