/*
 * Dagger Factory for GetAssetEntry that takes its AssetEntryStore from a Provider when an instance
 * is built.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.model.AssetEntryStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAssetEntry_Factory implements Factory<GetAssetEntry> {
  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  public GetAssetEntry_Factory(Provider<AssetEntryStore> assetEntryStoreProvider) {
    this.assetEntryStoreProvider = assetEntryStoreProvider;
  }

  @Override
  public GetAssetEntry get() {
    return provideInstance(assetEntryStoreProvider);
  }

  /**
   * Resolves the provider on every call, so each get yields a new GetAssetEntry with no caching
   * here.
   */
  public static GetAssetEntry provideInstance(Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new GetAssetEntry(assetEntryStoreProvider.get());
  }

  public static GetAssetEntry_Factory create(Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new GetAssetEntry_Factory(assetEntryStoreProvider);
  }

  /**
   * Builds from a store the caller already holds, with no provider involved.
   */
  public static GetAssetEntry newGetAssetEntry(AssetEntryStore assetEntryStore) {
    return new GetAssetEntry(assetEntryStore);
  }
}
