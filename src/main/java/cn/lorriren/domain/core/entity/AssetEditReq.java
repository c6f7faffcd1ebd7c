/*
 * Each nested request carries an asset plus new values for one group of fields. apply writes those
 * values straight into the asset's public fields. describe returns a Change that names the asset
 * by its cloud id, an action word and a text value. The base class holds the asset and builds the
 * Change, so all five kinds report the same subject the same way.
 */
package cn.lorriren.domain.core.entity;

/**
 * One change to an asset's recognition results. AssetStore.editAsset applies it to the asset and
 * saves the asset.
 */
public abstract class AssetEditReq implements AbsEditReq {
    /**
     * The very object that apply mutates, so anyone holding this reference sees the new values as
     * soon as apply returns.
     */
    public final Asset asset;

    protected AssetEditReq(Asset asset) {
        this.asset = asset;
    }

    /**
     * The subject is always the asset kind, and the id is the asset's cloud id rather than its
     * local id. Every subclass's describe goes through here.
     */
    protected Change change(String action, String value) {
        return new Change(Change.SUBJECT_ASSET, asset.getCloudId(), action, value);
    }

    public static class UpdateSimilar extends AssetEditReq {
        private final long similarId;

        public UpdateSimilar(Asset asset, long similarId) {
            super(asset);
            this.similarId = similarId;
        }

        @Override
        public void apply() {
            // Replaces the asset's group id outright. Describing it turns the long into its
            // decimal text, for example 42 becomes "42".
            asset.similarId = similarId;
        }

        @Override
        public Change describe() {
            return change("similar", String.valueOf(similarId));
        }
    }

    public static class UpdateScore extends AssetEditReq {
        private final float faceScore;
        private final float qualityScore;
        private final float sharpnessScore;
        private final float totalScore;

        public UpdateScore(Asset asset, float faceScore, float qualityScore, float sharpnessScore, float totalScore) {
            super(asset);
            this.faceScore = faceScore;
            this.qualityScore = qualityScore;
            this.sharpnessScore = sharpnessScore;
            this.totalScore = totalScore;
        }

        @Override
        public void apply() {
            // All four scores are overwritten together, so a request built from partial data still
            // replaces every score.
            asset.faceScore = faceScore;
            asset.qualityScore = qualityScore;
            asset.sharpnessScore = sharpnessScore;
            asset.totalScore = totalScore;
        }

        @Override
        public Change describe() {
            // Only the total score is described. The face, quality and sharpness scores change in
            // apply but do not appear in the Change.
            return change("score", String.valueOf(totalScore));
        }
    }

    public static class UpdateIsPorn extends AssetEditReq {
        private final boolean isPorn;

        public UpdateIsPorn(Asset asset, boolean isPorn) {
            super(asset);
            this.isPorn = isPorn;
        }

        @Override
        public void apply() {
            asset.isPorn = isPorn;
        }

        @Override
        public Change describe() {
            return change("porn", String.valueOf(isPorn));
        }
    }

    public static class UpdateHasBigBrother extends AssetEditReq {
        private final boolean hasBigBrother;

        public UpdateHasBigBrother(Asset asset, boolean hasBigBrother) {
            super(asset);
            this.hasBigBrother = hasBigBrother;
        }

        @Override
        public void apply() {
            asset.hasBigBrother = hasBigBrother;
        }

        @Override
        public Change describe() {
            return change("bigBrother", String.valueOf(hasBigBrother));
        }
    }

    public static class UpdateLocation extends AssetEditReq {
        private final String locationId;

        public UpdateLocation(Asset asset, String locationId) {
            super(asset);
            this.locationId = locationId;
        }

        @Override
        public void apply() {
            asset.locationId = locationId;
        }

        @Override
        public Change describe() {
            // The location id is passed as it is, so a null id gives a Change whose value is null.
            return change("location", locationId);
        }
    }
}
