/*
 * Builds an EpPeopleCover from a precomputed cover URI and a domain PeopleCover. Its region is
 * converted with EpRegionMapper and its entry with EpAssetMapper.mapOne, and only code in this
 * package can call map.
 */
package cn.lorriren.sdkcv.people;

import cn.lorriren.cv.domain.people.entity.PeopleCover;
import cn.lorriren.sdkcv.asset.EpAssetMapper;

public class EpPeopleCoverMapper {
    static EpPeopleCover map(String coverUri, PeopleCover cover) {
        EpPeopleCover epcover = new EpPeopleCover();
        epcover.coverUri = coverUri;
        epcover.region = EpPeopleCover.EpRegionMapper.map(cover.region);
        epcover.assetEntry = EpAssetMapper.mapOne(cover.entry);
        return epcover;
    }
}
