/*
 * Creates StartCluster objects from CvStore and FaceRepository providers. get delegates to
 * provideInstance, which asks each provider once and builds a new StartCluster, so no instance is
 * reused between calls. create only wraps the providers, and newStartCluster builds from
 * dependencies already in hand.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.repository.FaceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartCluster_Factory implements Factory<StartCluster> {
  private final Provider<CvStore> cvStoreProvider;

  private final Provider<FaceRepository> faceRepositoryProvider;

  public StartCluster_Factory(Provider<CvStore> cvStoreProvider,
      Provider<FaceRepository> faceRepositoryProvider) {
    this.cvStoreProvider = cvStoreProvider;
    this.faceRepositoryProvider = faceRepositoryProvider;
  }

  @Override
  public StartCluster get() {
    return provideInstance(cvStoreProvider, faceRepositoryProvider);
  }

  public static StartCluster provideInstance(Provider<CvStore> cvStoreProvider,
      Provider<FaceRepository> faceRepositoryProvider) {
    // Provider values are passed in constructor order, store first and repository second; each
    // call here triggers one get on both providers.
    return new StartCluster(cvStoreProvider.get(), faceRepositoryProvider.get());
  }

  public static StartCluster_Factory create(Provider<CvStore> cvStoreProvider,
      Provider<FaceRepository> faceRepositoryProvider) {
    return new StartCluster_Factory(cvStoreProvider, faceRepositoryProvider);
  }

  public static StartCluster newStartCluster(CvStore cvStore, FaceRepository faceRepository) {
    return new StartCluster(cvStore, faceRepository);
  }
}
