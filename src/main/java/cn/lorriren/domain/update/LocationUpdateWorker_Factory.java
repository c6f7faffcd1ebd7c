/*
 * Builds a LocationUpdateWorker from providers of the asset store, the asset repository and the
 * remote repository. get asks each provider again and constructs a new worker every time, and the
 * factory itself holds no worker. create and the constructor only store the three providers.
 * provideInstance is the static path that does the reading and construction.
 */
package cn.lorriren.domain.update;

import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.core.repository.AssetRepository;
import cn.lorriren.domain.core.repository.RemoteRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationUpdateWorker_Factory implements Factory<LocationUpdateWorker> {
  private final Provider<AssetStore> assetStoreProvider;

  private final Provider<AssetRepository> assetRepositoryProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  public LocationUpdateWorker_Factory(Provider<AssetStore> assetStoreProvider, Provider<AssetRepository> assetRepositoryProvider, Provider<RemoteRepository> remoteRepositoryProvider) {
    this.assetStoreProvider = assetStoreProvider;
    this.assetRepositoryProvider = assetRepositoryProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
  }

  @Override
  public LocationUpdateWorker get() {
    return provideInstance(assetStoreProvider, assetRepositoryProvider, remoteRepositoryProvider);
  }

  public static LocationUpdateWorker provideInstance(Provider<AssetStore> assetStoreProvider, Provider<AssetRepository> assetRepositoryProvider, Provider<RemoteRepository> remoteRepositoryProvider) {
    // Each provider is read once per call, in constructor argument order: store, then asset
    // repository, then remote repository.
    return new LocationUpdateWorker(assetStoreProvider.get(), assetRepositoryProvider.get(), remoteRepositoryProvider.get());
  }

  public static LocationUpdateWorker_Factory create(Provider<AssetStore> assetStoreProvider, Provider<AssetRepository> assetRepositoryProvider, Provider<RemoteRepository> remoteRepositoryProvider) {
    // Nothing is resolved here; the providers are only held until get is called.
    return new LocationUpdateWorker_Factory(assetStoreProvider, assetRepositoryProvider, remoteRepositoryProvider);
  }
}
