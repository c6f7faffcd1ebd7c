/*
 * Contract for a remote location lookup. It takes a latitude/longitude for each String key and
 * returns a Pair of two maps, a String-to-String map and a String-to-Location map.
 */
package cn.lorriren.domain.core.repository;

import android.util.Pair;

import cn.lorriren.domain.core.entity.LatLong;
import cn.lorriren.domain.core.entity.Location;

import java.util.Map;

public interface RemoteRepository {
    Pair<Map<String, String>, Map<String, Location>> requestLocations(Map<String, LatLong> assetLatLongMap);
}
