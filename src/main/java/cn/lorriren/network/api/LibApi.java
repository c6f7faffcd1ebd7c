/*
 * Endpoint paths and request-bean factories for asset and tag calls.
 */
package cn.lorriren.network.api;

import cn.lorriren.network.response.NAssetsResponse;
import cn.lorriren.network.response.NDeleteAssetsResponse;
import cn.lorriren.network.response.NTagsResponse;

public interface LibApi {
    /**
     * The %s placeholder is filled with the tag id via String.format.
     */
    String URL_GET_ASSETS = "/v1/tags/%s/assets";
    String URL_DELETE_ASSETS = "/v1/asset/delete";
    String URL_GET_TAGS = "/v1/tags";

    ApiBean<NAssetsResponse> getAssets(long tagId, final String next, final int count);

    ApiBean<NDeleteAssetsResponse> deleteAssets(long[] assetIds);

    ApiBean<NTagsResponse> getTags();
}
