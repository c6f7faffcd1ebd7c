/*
 * Receives a CvStore and an AssetEntryStore by constructor injection and keeps them in final
 * fields.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.domain.core.model.AssetEntryStore;

import javax.inject.Inject;

public class StartVideoExtract {
    private final CvStore cvStore;
    private final AssetEntryStore assetEntryStore;

    @Inject
    public StartVideoExtract(CvStore cvStore, AssetEntryStore assetEntryStore) {
        this.cvStore = cvStore;
        this.assetEntryStore = assetEntryStore;
    }
}
