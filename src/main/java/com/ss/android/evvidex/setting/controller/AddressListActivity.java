/*
 * Lets the user pick a province, then a city, then a district, with each pick relaunching this
 * same activity one level deeper. The "type" extra selects the level (1 province, 2 city, 3
 * district), and the "code" and "name" extras carry the chosen parent's id and the display name
 * built up so far. Picking a district posts a UserLocationUpdateEvent with the joined name. Each
 * instance registers on EventBus and finishes on a non-empty event, so the stacked pickers close
 * together. A type with no list, such as 0 or an unknown value, finishes the screen at once.
 */
package com.ss.android.evvidex.setting.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.bdtracker.AddressListAdapter;
import com.bytedance.bdtracker.UserLocationUpdateEvent;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BaseSwipeActivity;
import com.ss.android.evvidex.common.db.AddressDbManager;
import com.ss.android.evvidex.common.entity.AddressBean;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 我的地址的主界面
 * 根据type选择列表数据
 */
public class AddressListActivity extends BaseSwipeActivity implements View.OnClickListener {
    /**
     * Rows of the current level. It stays null for type 0 or an unknown type, which makes onCreate
     * finish the screen.
     */
    List<AddressBean> addressList;

    /**
     * Id of the province or city whose children are listed. It is never set at the province level.
     */
    private String parentCode;
    /**
     * Display name carried down: the province name on the city screen, and "province-city" on the
     * district screen.
     */
    private String parentName;

    private final String nameKey = "name";
    private final String typeKey = "type";
    private final String codeKey = "code";

    /**
     * 1 表示省级别
     * 2 表示市级别
     * 3 表示区级别
     */
    private int addressType = 0;
    /**
     * ListView条目点击时调用的方法
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Assumes the rows are in the same order as addressList, which is the list handed to
            // the adapter in onCreate.
            AddressBean addressBean = addressList.get(position);
            String name = addressBean.getName();
            String code = addressBean.getId();
            switch (addressType) {
                case 0:
                    break;
                case 1:
                    //从省级别跳转到市级别
                    Intent intent = new Intent(AddressListActivity.this,AddressListActivity.class);
                    intent.putExtra(codeKey,code);
                    intent.putExtra(typeKey,2);
                    intent.putExtra(nameKey,name);
                    startActivity(intent);
                    break;
                case 2:
                    //从市级别跳转区级别
                    Intent intent1 = new Intent(AddressListActivity.this,AddressListActivity.class);
                    intent1.putExtra(codeKey,code);
                    intent1.putExtra(typeKey,3);
                    // Example: province "A" then city "B" gives the district screen the name
                    // "A-B", and picking district "C" later posts "A-B-C".
                    intent1.putExtra(nameKey,parentName + '-' + name);//展示到目标界面
                    startActivity(intent1);
                    break;
                case 3:
                    // No new screen is opened here. This activity and the picker screens beneath
                    // it receive the event, and each one finishes because the address is
                    // non-empty.
                    EventBus.getDefault().post(new UserLocationUpdateEvent(parentName + '-' + name));

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void firstLoad() {

    }

    @Override
    public int getViewLayout() {
        return R.layout.address_list_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early finish below, so onDestroy's unregister has a matching
        // register even when the screen closes straight away.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which loads no list and finishes the screen.
        addressType = intent.getIntExtra(typeKey, 0);

        switch (addressType) {
            case 0:
                break;
            case 1:
                //取所有省
                addressList = AddressDbManager.instance().getAllProvince();
                break;
            case 2:
                //根据省Id获取市列表
                parentCode = intent.getStringExtra(codeKey);
                parentName = intent.getStringExtra(nameKey);
                addressList = AddressDbManager.instance().getCitiesWithProvinceId(parentCode);
                break;
            case 3:
                //根据市Id获取区列表
                parentCode = intent.getStringExtra(codeKey);
                parentName = intent.getStringExtra(nameKey);
                addressList = AddressDbManager.instance().getAreasWithCityId(parentCode);
                break;
        }

        TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText("我的地址");

        findViewById(R.id.left_btn).setOnClickListener(this);

        ListView addressListView = (ListView) findViewById(R.id.listview);
        // A null list means type 0, an unknown type, or a query that returned null. The screen
        // closes without showing anything.
        if (addressList == null) {
            this.finish();
            return;
        }
        AddressListAdapter adapter = new AddressListAdapter(this);
        adapter.setList(addressList);
        addressListView.setAdapter(adapter);

        addressListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted UserLocationUpdateEvent. An empty
     * address leaves the screen open.
     */
    public void onEventMainThread(UserLocationUpdateEvent addressEvent) {
        if (!TextUtils.isEmpty(addressEvent.locationAddress)) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
        }
    }
}
