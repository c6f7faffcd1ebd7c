/*
 * Converts domain AssetEntry objects into EpAssetEntry objects, one at a time or as a list,
 * turning the creation time into text.
 */
package cn.lorriren.sdkcv.asset;

import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.network.data.NAsset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpAssetMapper {
    /**
     * A null list throws. A null element becomes a null entry, so the output has the same size and
     * order as the input.
     */
    public static List<EpAssetEntry> map(List<AssetEntry> entries) {
        List<EpAssetEntry> epEntries = new ArrayList<>();
        for (AssetEntry entry : entries) {
            epEntries.add(mapOne(entry));
        }

        return epEntries;
    }

    public static EpAssetEntry mapOne(AssetEntry en) {
        if (en == null) {
            return null;
        }

        NAsset epAsset = new NAsset();
        // Uses the default pattern and locale, and a new formatter is made on every call.
        SimpleDateFormat fmt = new SimpleDateFormat();

        // Only creationTime is filled in the new NAsset. The value is read as epoch milliseconds,
        // so 0 formats the Unix epoch in local time.
        epAsset.creationTime = fmt.format(new Date(en.asset.getCreationTime()));

        return new EpAssetEntry(en.id, en.resourcePath, epAsset);
    }
}
