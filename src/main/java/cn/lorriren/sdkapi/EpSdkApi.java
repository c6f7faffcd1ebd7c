/*
 * Declares the SDK's three remote calls: paged asset listing, deletion by asset id, and tag
 * listing.
 */
package cn.lorriren.sdkapi;

import cn.lorriren.network.response.NAssetsResponse;
import cn.lorriren.network.response.NDeleteAssetsResponse;
import cn.lorriren.network.response.NTagsResponse;

interface EpSdkApi {
    /**
     * Paging uses a timestamp in seconds, a direction string and a page size.
     */
    NAssetsResponse getAssets(long timestampSeconds,
                              String direction,
                              int pageSize)
            throws Exception;

    NDeleteAssetsResponse deleteAssets(long[] assetId)
            throws Exception;

    NTagsResponse getTags()
            throws Exception;
}
