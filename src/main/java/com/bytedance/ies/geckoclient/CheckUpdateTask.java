/*
 * Asks the server which configured packages have newer versions and hands the answer to a
 * listener. run builds a GET URL from the package list with addParams, sends it through the Api
 * held by the base task, and reads the JSON status. On status 0, processResult turns each element
 * of "data" into an UpdatePackage. Any exception, including one raised for an unexpected status,
 * goes to onCheckUpdateFail and ends the run; otherwise onCheckUpdateSuccess receives the list,
 * which stays empty for status 2000.
 */
package com.bytedance.ies.geckoclient;

import android.accounts.NetworkErrorException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * check update of remote
 */
class CheckUpdateTask extends BaseTask {
    /**
     * Packages whose versions and channels are sent in the request; only read in run.
     */
    private List<GeckoPackage> mPackageList;
    private ICheckListener mListener;

    CheckUpdateTask(Api api, List<GeckoPackage> packageList, ICheckListener listener) {
        super(api);
        this.mPackageList = packageList;
        this.mListener = listener;
    }

    @Override
    public void run() {
        // With no list or no listener the task returns at once, and neither callback fires.
        if (mPackageList == null || mListener == null) {
            return;
        }
        String url = addParams(mPackageList);
        GLog.d("check update :" + url);
        // Filled only for status 0, so status 2000 reports success with zero entries.
        List<UpdatePackage> list = new ArrayList<>();
        try {
            String body = api().get(url).body().string();
            JSONObject jsonObject = new JSONObject(body);
            int status = jsonObject.getInt("status");
            switch (status) {
                case 0://请求成功
                    processResult(list, jsonObject.getJSONArray("data"));
                    break;
                case 2000:
                    break;
                // Any other status becomes an exception, so the catch block reports failure with
                // the raw body in the message.
                default:
                    throw new NetworkErrorException("response=" + body);
            }

        } catch (Exception e) {
            mListener.onCheckUpdateFail(e);
            e.printStackTrace();
            GLog.e("check update fail:" + e.toString());
            // Returning here keeps a failed check from also reaching onCheckUpdateSuccess.
            return;
        }
        mListener.onCheckUpdateSuccess(list);

    }

    /**
     * version and channel are required: getInt and getString throw JSONException when either is
     * missing, which aborts the whole parse and turns into onCheckUpdateFail. "package" and
     * "patch" are optional; when absent, fullPackage or patch stays null, and GeckoClient only
     * downloads entries with a fullPackage. Inside them, a missing id becomes -1 and a missing url
     * or md5 becomes an empty string.
     */
    private void processResult(List<UpdatePackage> list, JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            UpdatePackage update = new UpdatePackage();
            update.version = object.getInt("version");
            update.channel = object.getString("channel");
            if (object.optJSONObject("package") != null) {
                update.fullPackage = new UpdatePackage.Package();
                update.fullPackage.id = object.optJSONObject("package").optInt("id", -1);
                update.fullPackage.url = object.optJSONObject("package").optString("url");
                update.fullPackage.md5 = object.optJSONObject("package").optString("md5");
            }
            if (object.optJSONObject("patch") != null) {
                update.patch = new UpdatePackage.Package();
                update.patch.id = object.optJSONObject("patch").optInt("id", -1);
                update.patch.url = object.optJSONObject("patch").optString("url");
                update.patch.md5 = object.optJSONObject("patch").optString("md5");
            }
            GLog.d("process update package:" + update.toString());
            list.add(update);
        }

    }

    /**
     * Builds parallel comma-joined lists in list order, skipping null entries. For example,
     * versions 3 and 5 on channels a and b give "&package_version=3,5&channel=a,b". When every
     * entry is null, both parameters are left out.
     */
    private String addParams(List<GeckoPackage> list) {
        boolean hasPackage = false;
        StringBuilder idsStringBuilder = new StringBuilder("&package_version=");
        StringBuilder channelStringBuilder = new StringBuilder("&channel=");
        for (int i = 0; i < list.size(); i++) {
            GeckoPackage geckoPackage = list.get(i);
            if (geckoPackage != null) {
                // A comma goes only before the second and later non-null entries, so neither list
                // starts with a separator.
                if (hasPackage) {
                    idsStringBuilder.append(",");
                    channelStringBuilder.append(",");
                }
                idsStringBuilder.append(geckoPackage.getVersion());
                channelStringBuilder.append(geckoPackage.getChannel());
                hasPackage = true;
            }
        }

        // The path is appended to getHost() with no separator added between them.
        StringBuilder url = new StringBuilder(api().getHost() + "gecko/server/package");
        url.append("?access_key=").append(GeckoClient.getAccessKey());
        url.append("&app_version=").append(GeckoClient.getAppVersion());
        url.append("&os=android");
        url.append("&device_id=").append(GeckoClient.getDeviceId());
        if (hasPackage) {
            url.append(idsStringBuilder.toString());
            url.append(channelStringBuilder.toString());
        }
        return url.toString();
    }


}
