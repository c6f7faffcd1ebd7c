/*
 * Dagger Factory that builds GetAssetEntriesByAssetIds from a Provider of AssetEntryStore. get,
 * provideInstance and newGetAssetEntriesByAssetIds all end in the same constructor; they differ
 * only in whether the store comes from the provider or is passed in.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.model.AssetEntryStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAssetEntriesByAssetIds_Factory implements Factory<GetAssetEntriesByAssetIds> {
  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  public GetAssetEntriesByAssetIds_Factory(Provider<AssetEntryStore> assetEntryStoreProvider) {
    this.assetEntryStoreProvider = assetEntryStoreProvider;
  }

  @Override
  public GetAssetEntriesByAssetIds get() {
    return provideInstance(assetEntryStoreProvider);
  }

  /**
   * Asks the provider for a store on every call, so each get yields a new use case object; the
   * factory caches nothing.
   */
  public static GetAssetEntriesByAssetIds provideInstance(Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new GetAssetEntriesByAssetIds(assetEntryStoreProvider.get());
  }

  /**
   * Returns a new factory on each call, because each factory keeps its own provider.
   */
  public static GetAssetEntriesByAssetIds_Factory create(Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new GetAssetEntriesByAssetIds_Factory(assetEntryStoreProvider);
  }

  public static GetAssetEntriesByAssetIds newGetAssetEntriesByAssetIds(AssetEntryStore assetEntryStore) {
    return new GetAssetEntriesByAssetIds(assetEntryStore);
  }
}
