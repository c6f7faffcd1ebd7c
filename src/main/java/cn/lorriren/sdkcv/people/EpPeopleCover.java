/*
 * Value objects describing a person's cover: the content URI of the face image, the face region
 * and an optional asset entry. Fields are package-private and filled by EpPeopleCoverMapper.
 * EpRegionMapper copies a domain Region into the public float fields of EpRegion.
 */
package cn.lorriren.sdkcv.people;

import cn.lorriren.cv.domain.people.entity.Region;
import cn.lorriren.sdkcv.asset.EpAssetEntry;

import io.reactivex.annotations.Nullable;

public class EpPeopleCover {

    String coverUri;
    public String getCoverUri() {
        return coverUri;
    }

    EpRegion region;
    public EpRegion getRegion() {
        return region;
    }

    /**
     * May be null, so callers of getAssetEntry must check before use.
     */
    @Nullable
    EpAssetEntry assetEntry;
    public EpAssetEntry getAssetEntry() {
        return assetEntry;
    }



    public static class EpRegion {
        public float left;
        public float right;
        public float top;
        public float bottom;

        /**
         * Arguments come in the order left, right, top, bottom, so the horizontal bounds come
         * before the vertical ones.
         */
        public static EpRegion create(float left, float right, float top, float bottom ) {
            EpRegion region = new EpRegion();
            region.left = left;
            region.right = right;
            region.top = top;
            region.bottom = bottom;
            return region;
        }

        @Override
        public String toString() {
            // For left 0.1, right 0.5, top 0.2 and bottom 0.6 this yields EpRegion{left=0.1,
            // right=0.5, top=0.2, bottom=0.6}.
            return new StringBuffer("EpRegion{")
                    .append("left=").append(left)
                    .append(", right=").append(right)
                    .append(", top=").append(top)
                    .append(", bottom=").append(bottom)
                    .append('}').toString();
        }
    }

    @Override
    public String toString() {
        return new StringBuffer("EpPeopleCover{")
                .append("coverUri='").append(coverUri).append('\'')
                .append(", region=").append(region)
                .append(", assetEntry=").append(assetEntry)
                .append('}').toString();
    }

    public static class EpRegionMapper {
        /**
         * Copies the four float bounds one by one, so the result shares no state with the domain
         * Region.
         */
        public static EpRegion map(Region region) {
            EpRegion epRegion = new EpRegion();
            epRegion.top = region.top;
            epRegion.bottom = region.bottom;
            epRegion.left = region.left;
            epRegion.right = region.right;
            return epRegion;
        }

    }
}
