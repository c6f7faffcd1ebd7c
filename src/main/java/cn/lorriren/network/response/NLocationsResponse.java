/*
 * Response envelope whose data holds the resolved locations.
 */
package cn.lorriren.network.response;

import cn.lorriren.network.data.NLocations;

public class NLocationsResponse extends NGenericResponse<NLocations> {
}
