/*
 * Dagger Factory for GetAssetEntriesByQuery. It holds Providers for both dependencies,
 * AssetEntryStore and TagStore, and resolves both each time it builds an instance.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.TagStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAssetEntriesByQuery_Factory implements Factory<GetAssetEntriesByQuery> {
  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  private final Provider<TagStore> tagStoreProvider;

  public GetAssetEntriesByQuery_Factory(Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<TagStore> tagStoreProvider) {
    this.assetEntryStoreProvider = assetEntryStoreProvider;
    this.tagStoreProvider = tagStoreProvider;
  }

  @Override
  public GetAssetEntriesByQuery get() {
    return provideInstance(assetEntryStoreProvider, tagStoreProvider);
  }

  /**
   * Calls each provider's get in the constructor's argument order, then the constructor itself.
   * Every call yields a new GetAssetEntriesByQuery, because this factory does no caching of its
   * own.
   */
  public static GetAssetEntriesByQuery provideInstance(
      Provider<AssetEntryStore> assetEntryStoreProvider, Provider<TagStore> tagStoreProvider) {
    return new GetAssetEntriesByQuery(assetEntryStoreProvider.get(), tagStoreProvider.get());
  }

  /**
   * Returns a new factory on each call, holding the two given providers.
   */
  public static GetAssetEntriesByQuery_Factory create(
      Provider<AssetEntryStore> assetEntryStoreProvider, Provider<TagStore> tagStoreProvider) {
    return new GetAssetEntriesByQuery_Factory(assetEntryStoreProvider, tagStoreProvider);
  }

  /**
   * Builds directly from dependencies the caller already holds, with no providers involved.
   */
  public static GetAssetEntriesByQuery newGetAssetEntriesByQuery(AssetEntryStore assetEntryStore,
      TagStore tagStore) {
    return new GetAssetEntriesByQuery(assetEntryStore, tagStore);
  }
}
