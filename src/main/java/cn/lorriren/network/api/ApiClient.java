/*
 * Implements every endpoint declared by Api by turning arguments into request beans through a
 * factory shared per base URL. No network call happens here. Each method only describes the
 * request, choosing a form-style ApiBean for library calls or a SimpleHttpApiBean with a JSON body
 * for location and moment calls.
 */
package cn.lorriren.network.api;

import android.text.TextUtils;
import android.util.Pair;

import cn.lorriren.domain.core.entity.LatLong;
import cn.lorriren.network.response.NAssetsResponse;
import cn.lorriren.network.response.NDeleteAssetsResponse;
import cn.lorriren.network.response.NLocationsResponse;
import cn.lorriren.network.response.NMomentTemplatesResponse;
import cn.lorriren.network.response.NTagsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiClient implements Api {
    private ApiBeanFactory beanFactory;


    public ApiClient(String base) {
        beanFactory = ApiBeanFactory.createIfNeed(base);
    }

    @Override
    public ApiBean<NAssetsResponse> getAssets(long tagId, final String next, final int count) {
        // Anonymous HashMap subclass filled in its initializer. It omits next when empty but
        // always sends count. For example, tagId 7, next null and count 20 give
        // "/v1/tags/7/assets?count=20".
        Map<String, String> queryParam = new HashMap<String, String>() {
            {
                if (!TextUtils.isEmpty(next)) put("next", next);
                put("count", String.valueOf(count));
            }
        };

        return beanFactory.getBeanBuilder()
                .method(ApiBean.Method.GET)
                .path(String.format(Api.URL_GET_ASSETS, String.valueOf(tagId)))
                .param(queryParam)
                .build(NAssetsResponse.class);
    }

    @Override
    public ApiBean<NDeleteAssetsResponse> deleteAssets(long[] assetIds) {
        List<Pair<String, String>> paramsList = new ArrayList<>();
        // Each id becomes its own "id" pair, so {3, 5} yields "?id=3&id=5". An empty array adds no
        // query at all.
        if (assetIds.length != 0) {
            for (long id : assetIds) {
                paramsList.add(Pair.create("id", String.valueOf(id)));
            }
        }

        return beanFactory.getBeanBuilder().method(ApiBean.Method.POST)
                .path(Api.URL_DELETE_ASSETS)
                .param(paramsList)
                .build(NDeleteAssetsResponse.class);
    }

    @Override
    public ApiBean<NTagsResponse> getTags() {
        return beanFactory.getBeanBuilder()
                .method(ApiBean.Method.GET)
                .path(Api.URL_GET_TAGS)
                .build(NTagsResponse.class);
    }

    @Override
    public SimpleHttpApiBean<NLocationsResponse> getLocations(Map<String, LatLong> param) {
        // The coordinate map is sent as a JSON POST body rather than as query parameters.
        return beanFactory.getSimpleHttpBeanBuilder()
                .method(ApiBean.Method.POST)
                .path(Api.URL_GET_LOCATIONS)
                .body(param)
                .build(NLocationsResponse.class);
    }

    @Override
    public SimpleHttpApiBean<NMomentTemplatesResponse> getMomentTemplates() {
        // The template path already holds a query string, and no params or body are added.
        return beanFactory.getSimpleHttpBeanBuilder()
                .method(ApiBean.Method.GET)
                .path(Api.URL_GET_MOMENT_TEMPLATE)
                .build(NMomentTemplatesResponse.class);
    }

}
