/*
 * Builds AssetStore instances for the dependency graph, taking the repository from a provider each
 * time get is called.
 */
package cn.lorriren.domain.core.model;

import cn.lorriren.domain.core.repository.AssetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssetStore_Factory implements Factory<AssetStore> {
  private final Provider<AssetRepository> assetRepositoryProvider;

  public AssetStore_Factory(Provider<AssetRepository> assetRepositoryProvider) {
    this.assetRepositoryProvider = assetRepositoryProvider;
  }

  @Override
  public AssetStore get() {
    return provideInstance(assetRepositoryProvider);
  }

  /**
   * Creates a new AssetStore on every call; keeping a single instance is up to whoever holds this
   * factory.
   */
  public static AssetStore provideInstance(Provider<AssetRepository> assetRepositoryProvider) {
    return new AssetStore(assetRepositoryProvider.get());
  }

  public static AssetStore_Factory create(Provider<AssetRepository> assetRepositoryProvider) {
    return new AssetStore_Factory(assetRepositoryProvider);
  }

  /**
   * Skips the provider and hands the given repository straight to the constructor.
   */
  public static AssetStore newAssetStore(AssetRepository assetRepository) {
    return new AssetStore(assetRepository);
  }
}
