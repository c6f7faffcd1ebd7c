/*
 * Declares the locations endpoint, whose request carries its coordinate map as a JSON body.
 */
package cn.lorriren.network.api;

import cn.lorriren.domain.core.entity.LatLong;
import cn.lorriren.network.response.NLocationsResponse;

import java.util.Map;

public interface LocationApi {
    String URL_GET_LOCATIONS = "/v1/locations";

    SimpleHttpApiBean<NLocationsResponse> getLocations(Map<String, LatLong> param);
}
