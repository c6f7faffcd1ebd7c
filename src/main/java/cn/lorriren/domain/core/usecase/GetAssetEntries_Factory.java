/*
 * Dagger Factory for GetAssetEntries that takes its AssetEntryStore from a Provider when an
 * instance is built.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.model.AssetEntryStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAssetEntries_Factory implements Factory<GetAssetEntries> {
  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  public GetAssetEntries_Factory(Provider<AssetEntryStore> assetEntryStoreProvider) {
    this.assetEntryStoreProvider = assetEntryStoreProvider;
  }

  @Override
  public GetAssetEntries get() {
    return provideInstance(assetEntryStoreProvider);
  }

  /**
   * Resolves the provider on every call, so each get returns a new GetAssetEntries; the factory
   * itself caches nothing.
   */
  public static GetAssetEntries provideInstance(Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new GetAssetEntries(assetEntryStoreProvider.get());
  }

  public static GetAssetEntries_Factory create(
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new GetAssetEntries_Factory(assetEntryStoreProvider);
  }

  /**
   * Builds from a store the caller already holds, with no provider involved.
   */
  public static GetAssetEntries newGetAssetEntries(AssetEntryStore assetEntryStore) {
    return new GetAssetEntries(assetEntryStore);
  }
}
