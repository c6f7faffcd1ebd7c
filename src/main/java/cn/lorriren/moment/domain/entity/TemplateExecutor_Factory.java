/*
 * Builds a TemplateExecutor from a provider of the moment asset repository and a provider of the
 * asset store. Each get reads both providers and constructs a new executor, and the factory caches
 * nothing.
 */
package cn.lorriren.moment.domain.entity;

import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.moment.domain.sqldb.MomentAssetsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TemplateExecutor_Factory implements Factory<TemplateExecutor> {
  private final Provider<MomentAssetsRepository> momentAssetsRepositoryProvider;

  private final Provider<AssetStore> assetStoreProvider;

  public TemplateExecutor_Factory(Provider<MomentAssetsRepository> momentAssetsRepositoryProvider, Provider<AssetStore> assetStoreProvider) {
    this.momentAssetsRepositoryProvider = momentAssetsRepositoryProvider;
    this.assetStoreProvider = assetStoreProvider;
  }

  @Override
  public TemplateExecutor get() {
    return provideInstance(momentAssetsRepositoryProvider, assetStoreProvider);
  }

  public static TemplateExecutor provideInstance(Provider<MomentAssetsRepository> momentAssetsRepositoryProvider, Provider<AssetStore> assetStoreProvider) {
    // Providers are read in constructor argument order, each once per call.
    return new TemplateExecutor(momentAssetsRepositoryProvider.get(), assetStoreProvider.get());
  }

  public static TemplateExecutor_Factory create(Provider<MomentAssetsRepository> momentAssetsRepositoryProvider, Provider<AssetStore> assetStoreProvider) {
    // create only keeps the providers; no dependency is resolved until get.
    return new TemplateExecutor_Factory(momentAssetsRepositoryProvider, assetStoreProvider);
  }
}
