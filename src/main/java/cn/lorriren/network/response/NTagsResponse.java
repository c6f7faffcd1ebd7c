/*
 * Response envelope whose data holds the cloud tags.
 */
package cn.lorriren.network.response;

import cn.lorriren.network.data.NTagsData;

public class NTagsResponse extends NGenericResponse<NTagsData> {
}
