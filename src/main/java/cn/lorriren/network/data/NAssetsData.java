/*
 * Wraps a list of NAsset entries with a separate int count; nothing here ties count to the list's
 * size.
 */
package cn.lorriren.network.data;

import java.util.List;

public class NAssetsData extends NData {
    public List<NAsset> assets;
    public int count;

    @Override
    public String toString() {
        return "NAssetsData{" +
                "assets=" + assets +
                ", count=" + count +
                '}';
    }
}
