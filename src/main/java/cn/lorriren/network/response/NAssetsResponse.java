/*
 * Adds a Pagination block next to the NAssetsData payload of a generic response.
 */
package cn.lorriren.network.response;

import cn.lorriren.network.data.NAssetsData;

public class NAssetsResponse extends NGenericResponse<NAssetsData> {
    public Pagination pagination;
}
