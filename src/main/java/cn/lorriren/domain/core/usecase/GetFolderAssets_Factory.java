/*
 * Dagger Factory for GetFolderAssets. It holds Providers for LocalEntryStore and AssetEntryStore
 * and resolves both when it builds an instance.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.LocalEntryStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetFolderAssets_Factory implements Factory<GetFolderAssets> {
  private final Provider<LocalEntryStore> localEntryStoreProvider;

  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  public GetFolderAssets_Factory(Provider<LocalEntryStore> localEntryStoreProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    this.localEntryStoreProvider = localEntryStoreProvider;
    this.assetEntryStoreProvider = assetEntryStoreProvider;
  }

  @Override
  public GetFolderAssets get() {
    return provideInstance(localEntryStoreProvider, assetEntryStoreProvider);
  }

  /**
   * Resolves both providers in constructor order on every call, so each get returns a new
   * GetFolderAssets; the factory keeps no instance.
   */
  public static GetFolderAssets provideInstance(
      Provider<LocalEntryStore> localEntryStoreProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new GetFolderAssets(localEntryStoreProvider.get(), assetEntryStoreProvider.get());
  }

  /**
   * Returns a new factory for each call, wrapping the two providers it is given.
   */
  public static GetFolderAssets_Factory create(
      Provider<LocalEntryStore> localEntryStoreProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new GetFolderAssets_Factory(localEntryStoreProvider, assetEntryStoreProvider);
  }

  /**
   * Builds from dependencies the caller already holds, with no providers involved.
   */
  public static GetFolderAssets newGetFolderAssets(LocalEntryStore localEntryStore,
      AssetEntryStore assetEntryStore) {
    return new GetFolderAssets(localEntryStore, assetEntryStore);
  }
}
