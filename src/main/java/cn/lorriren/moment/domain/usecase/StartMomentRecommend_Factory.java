/*
 * A Dagger Factory for StartMomentRecommend. It keeps one Provider per constructor dependency and
 * resolves them only when an instance is built. get() delegates to provideInstance, which calls
 * get() on every provider and passes the values to the constructor in its parameter order. So
 * get() itself builds a new instance on each call. The static create builds the factory from
 * providers, and newStartMomentRecommend builds an instance straight from already-resolved values.
 */
package cn.lorriren.moment.domain.usecase;

import cn.lorriren.domain.core.model.TagStore;
import cn.lorriren.moment.domain.entity.AssetImporter;
import cn.lorriren.moment.domain.entity.TemplateExecutor;
import cn.lorriren.moment.domain.model.TemplateStore;
import cn.lorriren.moment.domain.repository.MomentRepository;
import cn.lorriren.moment.domain.sqldb.MomentAssetsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartMomentRecommend_Factory implements Factory<StartMomentRecommend> {
  /**
   * Providers are stored unresolved; nothing is obtained from them until get() is called.
   */
  private final Provider<AssetImporter> assetImporterProvider;

  private final Provider<TemplateExecutor> templateExecutorProvider;

  private final Provider<TemplateStore> templateStoreProvider;

  private final Provider<MomentRepository> momentRepositoryProvider;

  private final Provider<MomentAssetsRepository> momentAssetsRepositoryProvider;

  private final Provider<TagStore> tagStoreProvider;

  public StartMomentRecommend_Factory(
      Provider<AssetImporter> assetImporterProvider,
      Provider<TemplateExecutor> templateExecutorProvider,
      Provider<TemplateStore> templateStoreProvider,
      Provider<MomentRepository> momentRepositoryProvider,
      Provider<MomentAssetsRepository> momentAssetsRepositoryProvider,
      Provider<TagStore> tagStoreProvider) {
    this.assetImporterProvider = assetImporterProvider;
    this.templateExecutorProvider = templateExecutorProvider;
    this.templateStoreProvider = templateStoreProvider;
    this.momentRepositoryProvider = momentRepositoryProvider;
    this.momentAssetsRepositoryProvider = momentAssetsRepositoryProvider;
    this.tagStoreProvider = tagStoreProvider;
  }

  @Override
  public StartMomentRecommend get() {
    // Passes the stored providers through unchanged, so get() and provideInstance build instances
    // the same way.
    return provideInstance(assetImporterProvider, templateExecutorProvider, templateStoreProvider, momentRepositoryProvider, momentAssetsRepositoryProvider, tagStoreProvider);
  }

  public static StartMomentRecommend provideInstance(Provider<AssetImporter> assetImporterProvider, Provider<TemplateExecutor> templateExecutorProvider, Provider<TemplateStore> templateStoreProvider, Provider<MomentRepository> momentRepositoryProvider, Provider<MomentAssetsRepository> momentAssetsRepositoryProvider, Provider<TagStore> tagStoreProvider) {
    // Argument order must match the StartMomentRecommend constructor exactly, because several
    // parameters would be mismatched if the order changed.
    return new StartMomentRecommend(assetImporterProvider.get(), templateExecutorProvider.get(), templateStoreProvider.get(), momentRepositoryProvider.get(), momentAssetsRepositoryProvider.get(), tagStoreProvider.get());
  }

  public static StartMomentRecommend_Factory create(
      Provider<AssetImporter> assetImporterProvider,
      Provider<TemplateExecutor> templateExecutorProvider,
      Provider<TemplateStore> templateStoreProvider,
      Provider<MomentRepository> momentRepositoryProvider,
      Provider<MomentAssetsRepository> momentAssetsRepositoryProvider,
      Provider<TagStore> tagStoreProvider) {
    // Only wraps the providers; no dependency is resolved at this point.
    return new StartMomentRecommend_Factory(assetImporterProvider, templateExecutorProvider, templateStoreProvider, momentRepositoryProvider, momentAssetsRepositoryProvider, tagStoreProvider);
  }

  public static StartMomentRecommend newStartMomentRecommend(AssetImporter assetImporter,
      TemplateExecutor templateExecutor, TemplateStore templateStore,
      MomentRepository momentRepository, MomentAssetsRepository momentAssetsRepository,
      TagStore tagStore) {
    // Bypasses the providers entirely and uses the values as given.
    return new StartMomentRecommend(assetImporter, templateExecutor, templateStore, momentRepository, momentAssetsRepository, tagStore);
  }
}
