/*
 * Builds LocalEntryStore instances for the dependency graph from three providers: the media store,
 * the relation repository and the asset store. get asks each provider for a value at the moment of
 * the call and passes the values to the constructor in that order. The static helpers let callers
 * build either the factory from providers or the store directly from ready values.
 */
package cn.lorriren.domain.core.model;

import cn.lorriren.domain.core.repository.AssetEntryRelationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalEntryStore_Factory implements Factory<LocalEntryStore> {
  private final Provider<LocalMediaStore> localMediaStoreProvider;

  private final Provider<AssetEntryRelationRepository> assetEntryRelationRepositoryProvider;

  private final Provider<AssetStore> assetStoreProvider;

  public LocalEntryStore_Factory(Provider<LocalMediaStore> localMediaStoreProvider,
      Provider<AssetEntryRelationRepository> assetEntryRelationRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    this.localMediaStoreProvider = localMediaStoreProvider;
    this.assetEntryRelationRepositoryProvider = assetEntryRelationRepositoryProvider;
    this.assetStoreProvider = assetStoreProvider;
  }

  @Override
  public LocalEntryStore get() {
    return provideInstance(localMediaStoreProvider, assetEntryRelationRepositoryProvider, assetStoreProvider);
  }

  /**
   * Creates a new store on every call; whether one instance is shared depends on how the providers
   * and this factory are used.
   */
  public static LocalEntryStore provideInstance(
      Provider<LocalMediaStore> localMediaStoreProvider,
      Provider<AssetEntryRelationRepository> assetEntryRelationRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    return new LocalEntryStore(localMediaStoreProvider.get(), assetEntryRelationRepositoryProvider.get(), assetStoreProvider.get());
  }

  public static LocalEntryStore_Factory create(Provider<LocalMediaStore> localMediaStoreProvider,
      Provider<AssetEntryRelationRepository> assetEntryRelationRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    return new LocalEntryStore_Factory(localMediaStoreProvider, assetEntryRelationRepositoryProvider, assetStoreProvider);
  }

  /**
   * Bypasses the providers and passes the given objects straight to the constructor.
   */
  public static LocalEntryStore newLocalEntryStore(LocalMediaStore localMediaStore,
      AssetEntryRelationRepository assetEntryRelationRepository, AssetStore assetStore) {
    return new LocalEntryStore(localMediaStore, assetEntryRelationRepository, assetStore);
  }
}
