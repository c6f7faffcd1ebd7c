package com.ss.android.evvidex.setting.controller;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.BaseActivity;
import com.ss.android.evvidex.common.base.BaseWebView;
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.setting.model.BindQQResultModelModel;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class BindQQActivity extends BaseActivity {
    private BaseWebView webView;
    @Override
    public void firstLoad() {
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("platform", "android");
        webView.loadUrl(Urls.TC_BIND_QQ);
    }

    @Override
    public int getViewLayout() {
        return R.layout.bind_for_qq_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page_title = (TextView) findViewById(R.id.page_title);
        page_title.setText("QQ登录");

        webView = (BaseWebView) findViewById(R.id.bind_webview_qq);
        // firstLoad dereferences webView, so it runs only once the view has been found.
        if (webView != null) {
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(webViewClient);
            firstLoad();
        }
    }

    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Decoding first lets the scheme be matched even when it arrives percent-encoded
                // inside another URL.
                String decoderUrl = URLDecoder.decode(url, "UTF-8");
                String tcScheme = "evvidex://";
                if(decoderUrl.contains(tcScheme)){
                    String name_app_data = "app_data";
                    ArrayList<String> parameterKeys = new ArrayList<String>();
                    parameterKeys.add(name_app_data);
                    // Only the app_data key is requested. A null or empty map falls through to
                    // loading the URL normally.
                    HashMap<String, String> parameterValuesMap = BridgeUtil.parseEvvidexUrlParameter(decoderUrl, parameterKeys);
                    if (parameterValuesMap != null && parameterValuesMap.size() > 0) {
                        String app_dataJson = parameterValuesMap.get(name_app_data);

                        Gson gson = new Gson();
                        Type  type = new TypeToken<BindQQResultModelModel>(){}.getType();
                        BindQQResultModelModel bindQQResultModel = gson.fromJson(app_dataJson, type);
                        // Gson yields null for a null or empty JSON string. In that case the page
                        // keeps loading instead of the screen finishing.
                        if (bindQQResultModel != null) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("qq_auth_res", bindQQResultModel);
                            intent.putExtras(bundle);
                            BindQQActivity.this.setResult(RESULT_OK, intent);
                            BindQQActivity.this.finish();
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                BindQQActivity.this.setResult(RESULT_CANCELED);
                BindQQActivity.this.finish();
                return true;
            }
            // The URL is loaded manually and true is returned, which keeps every navigation inside
            // this web view.
            webView.loadUrl(url);
            return true;
        }
    };

    /**
     * Back closes the screen outright instead of stepping back through the web history, so the
     * caller gets the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
