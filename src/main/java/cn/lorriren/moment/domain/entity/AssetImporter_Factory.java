/*
 * Builds AssetImporter instances for Dagger from five providers, one for each constructor
 * dependency. create wraps the providers in a factory. get, through provideInstance, reads a
 * current value from each provider on every call and passes the values to the constructor.
 * newAssetImporter instead takes dependencies that are already resolved. The factory keeps no
 * instance, so each get builds a new AssetImporter, and any single-instance behaviour must come
 * from whatever holds the factory.
 */
package cn.lorriren.moment.domain.entity;

import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.TagStore;
import cn.lorriren.domain.core.repository.AssetRepository;
import cn.lorriren.moment.domain.sqldb.MomentAssetsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssetImporter_Factory implements Factory<AssetImporter> {
  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  private final Provider<MomentAssetsRepository> momentAssetsRepositoryProvider;

  private final Provider<TagStore> tagStoreProvider;

  private final Provider<PeopleRepository> peopleRepositoryProvider;

  private final Provider<AssetRepository> assetRepositoryProvider;

  /**
   * Stores the providers without calling them, so no dependency is resolved until get runs.
   */
  public AssetImporter_Factory(Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<MomentAssetsRepository> momentAssetsRepositoryProvider,
      Provider<TagStore> tagStoreProvider, Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<AssetRepository> assetRepositoryProvider) {
    this.assetEntryStoreProvider = assetEntryStoreProvider;
    this.momentAssetsRepositoryProvider = momentAssetsRepositoryProvider;
    this.tagStoreProvider = tagStoreProvider;
    this.peopleRepositoryProvider = peopleRepositoryProvider;
    this.assetRepositoryProvider = assetRepositoryProvider;
  }

  @Override
  public AssetImporter get() {
    return provideInstance(assetEntryStoreProvider, momentAssetsRepositoryProvider, tagStoreProvider, peopleRepositoryProvider, assetRepositoryProvider);
  }

  public static AssetImporter provideInstance(
      Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<MomentAssetsRepository> momentAssetsRepositoryProvider,
      Provider<TagStore> tagStoreProvider, Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<AssetRepository> assetRepositoryProvider) {
    // Calls each provider once here and passes the values in the constructor's order: entry store,
    // moment repository, tag store, people repository, asset repository.
    return new AssetImporter(assetEntryStoreProvider.get(), momentAssetsRepositoryProvider.get(), tagStoreProvider.get(), peopleRepositoryProvider.get(), assetRepositoryProvider.get());
  }

  public static AssetImporter_Factory create(
      Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<MomentAssetsRepository> momentAssetsRepositoryProvider,
      Provider<TagStore> tagStoreProvider, Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<AssetRepository> assetRepositoryProvider) {
    // Only wraps the providers; nothing is built until get is called.
    return new AssetImporter_Factory(assetEntryStoreProvider, momentAssetsRepositoryProvider, tagStoreProvider, peopleRepositoryProvider, assetRepositoryProvider);
  }

  public static AssetImporter newAssetImporter(AssetEntryStore assetEntryStore,
      MomentAssetsRepository momentAssetsRepository, TagStore tagStore,
      PeopleRepository peopleRepository, AssetRepository assetRepository) {
    // Bypasses the providers and calls the constructor directly with the given objects.
    return new AssetImporter(assetEntryStore, momentAssetsRepository, tagStore, peopleRepository, assetRepository);
  }
}
