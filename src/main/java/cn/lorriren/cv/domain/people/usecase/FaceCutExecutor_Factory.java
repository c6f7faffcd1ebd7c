/*
 * Dagger factory that builds FaceCutExecutor from five providers, one per constructor argument.
 * get() delegates to provideInstance, which calls get() on each provider and passes the results in
 * constructor order: FaceRepository, PeopleRepository, ClusterRepository, AssetRepository,
 * AssetStore. The factory caches nothing, so each get() builds a new executor, and any
 * single-instance behaviour has to come from whoever holds the factory. create wraps the
 * providers, and newFaceCutExecutor builds from dependencies the caller already has.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.core.repository.AssetRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FaceCutExecutor_Factory implements Factory<FaceCutExecutor> {
  private final Provider<FaceRepository> faceRepositoryProvider;

  private final Provider<PeopleRepository> peopleRepositoryProvider;

  private final Provider<ClusterRepository> clusterRepositoryProvider;

  private final Provider<AssetRepository> assetRepositoryProvider;

  private final Provider<AssetStore> assetStoreProvider;

  public FaceCutExecutor_Factory(Provider<FaceRepository> faceRepositoryProvider,
      Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<AssetRepository> assetRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    this.faceRepositoryProvider = faceRepositoryProvider;
    this.peopleRepositoryProvider = peopleRepositoryProvider;
    this.clusterRepositoryProvider = clusterRepositoryProvider;
    this.assetRepositoryProvider = assetRepositoryProvider;
    this.assetStoreProvider = assetStoreProvider;
  }

  @Override
  public FaceCutExecutor get() {
    return provideInstance(faceRepositoryProvider, peopleRepositoryProvider, clusterRepositoryProvider, assetRepositoryProvider, assetStoreProvider);
  }

  /**
   * Resolves every provider at call time, so each provider's own scope decides whether a
   * repository is shared.
   */
  public static FaceCutExecutor provideInstance(Provider<FaceRepository> faceRepositoryProvider,
      Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<AssetRepository> assetRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    return new FaceCutExecutor(faceRepositoryProvider.get(), peopleRepositoryProvider.get(), clusterRepositoryProvider.get(), assetRepositoryProvider.get(), assetStoreProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public static FaceCutExecutor_Factory create(Provider<FaceRepository> faceRepositoryProvider,
      Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<AssetRepository> assetRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    return new FaceCutExecutor_Factory(faceRepositoryProvider, peopleRepositoryProvider, clusterRepositoryProvider, assetRepositoryProvider, assetStoreProvider);
  }

  /**
   * Skips the providers; the caller passes ready dependencies in constructor order.
   */
  public static FaceCutExecutor newFaceCutExecutor(FaceRepository faceRepository,
      PeopleRepository peopleRepository, ClusterRepository clusterRepository,
      AssetRepository assetRepository, AssetStore assetStore) {
    return new FaceCutExecutor(faceRepository, peopleRepository, clusterRepository, assetRepository, assetStore);
  }
}
