/*
 * Injectable use case with no dependencies and no behaviour.
 */
package cn.lorriren.domain.core.usecase;

import javax.inject.Inject;

public class GetLocalAssetsFastId {

    @Inject
    public GetLocalAssetsFastId() {
    }
}
