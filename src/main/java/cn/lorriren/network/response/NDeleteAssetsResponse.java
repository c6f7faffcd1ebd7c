/*
 * Response envelope whose data is a list of deleted-asset records.
 */
package cn.lorriren.network.response;

import cn.lorriren.network.data.NAssetDeleted;
import java.util.List;

public class NDeleteAssetsResponse extends NGenericResponse<List<NAssetDeleted>> {
}
