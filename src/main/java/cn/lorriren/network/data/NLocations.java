/*
 * Holds two string-keyed maps: one of NLocation values, and the id_to_hash string map.
 */
package cn.lorriren.network.data;

import java.util.Map;

public class NLocations extends NData {

    public Map<String,NLocation> locations;
    public Map<String,String> id_to_hash;
}
