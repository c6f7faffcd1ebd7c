/*
 * requestLocations sends all asset positions in one request and splits a usable response into two
 * maps: asset keys to location keys, and location keys to Locations built from the response's
 * place fields. Only a response with code 0 and data is read; any other response, or an EPError
 * from the request, returns two empty maps.
 */
package cn.lorriren.repository;

import android.util.Pair;

import cn.lorriren.domain.core.entity.LatLong;
import cn.lorriren.domain.core.entity.Location;
import cn.lorriren.domain.core.repository.RemoteRepository;
import cn.lorriren.network.api.Api;
import cn.lorriren.network.api.ApiClient;
import cn.lorriren.network.data.NLocation;
import cn.lorriren.network.response.NLocationsResponse;
import cn.lorriren.network.simple.HttpHelper;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.exception.EPError;

import com.ss.android.evvidex.common.app.TestingEnvManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Resolves GPS positions through the location API: which place each asset is at, and the places.
 * A failed request resolves nothing.
 */
public class RemoteRepositoryImpl implements RemoteRepository {
    private static final String TAG = "EP_RemoteRepository";
    /** The location API is on the album host (TestingEnvManager "evvidex.host.album"), this name unless set. */
    private Api api = new ApiClient(TestingEnvManager.getProtocol("https://")
            + TestingEnvManager.getHost("album", "openapi.gallery.example"));

    @Inject
    public RemoteRepositoryImpl() {
    }

    @Override
    public Pair<Map<String, String>, Map<String, Location>> requestLocations(Map<String, LatLong> assetLatLongMap) {
        // Both maps start empty and stay empty unless the response passes the checks below.
        Map<String, String> assetLocations = new HashMap<>();
        Map<String, Location> locations = new HashMap<>();
        try {
            NLocationsResponse response = HttpHelper.request(api.getLocations(assetLatLongMap));
            // Code 0 means success; a non-zero code, a null response or missing data falls through
            // to the empty result without logging.
            if (response != null && response.code == 0 && response.data != null) {
                // id_to_hash and locations are checked separately, so one map can be filled while
                // the other stays empty.
                if (response.data.id_to_hash != null) {
                    assetLocations.putAll(response.data.id_to_hash);
                }
                if (response.data.locations != null) {
                    for (Map.Entry<String, NLocation> entry : response.data.locations.entrySet()) {
                        // The map key becomes Location.id, so the values in assetLocations can be
                        // looked up in locations.
                        locations.put(entry.getKey(), map(entry.getKey(), entry.getValue()));
                    }
                }
            }
        } catch (EPError e) {
            // Only EPError is caught; other exceptions leave the method.
            LogUtils.e(TAG, "requestLocations:" + e);
        }
        return Pair.create(assetLocations, locations);
    }

    /**
     * Copies the place fields one by one; business is assigned by reference, so the Location
     * shares the response's list.
     */
    private static Location map(String id, NLocation n) {
        Location location = new Location();
        location.id = id;
        location.country = n.country;
        location.province = n.province;
        location.city = n.city;
        location.district = n.district;
        location.street = n.street;
        location.business = n.business;
        return location;
    }
}
