/*
 * Dagger factory that builds ExecSimilarityFeature from five providers, one per constructor
 * argument. get() delegates to provideInstance, which calls get() on every provider and passes the
 * results in constructor order: CvStore, CvSdkRepository, CvRecordRepository, AssetStore,
 * AssetEntryStore. The factory keeps no instance of its own, so each get() returns a new
 * ExecSimilarityFeature. create wraps the providers in a factory, and newExecSimilarityFeature
 * builds directly from dependencies already in hand.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExecSimilarityFeature_Factory implements Factory<ExecSimilarityFeature> {
  private final Provider<CvStore> cvStoreProvider;

  private final Provider<CvSdkRepository> cvSdkRepositoryProvider;

  private final Provider<CvRecordRepository> cvRecordRepositoryProvider;

  private final Provider<AssetStore> assetStoreProvider;

  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  public ExecSimilarityFeature_Factory(Provider<CvStore> cvStoreProvider,
      Provider<CvSdkRepository> cvSdkRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetStore> assetStoreProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    this.cvStoreProvider = cvStoreProvider;
    this.cvSdkRepositoryProvider = cvSdkRepositoryProvider;
    this.cvRecordRepositoryProvider = cvRecordRepositoryProvider;
    this.assetStoreProvider = assetStoreProvider;
    this.assetEntryStoreProvider = assetEntryStoreProvider;
  }

  @Override
  public ExecSimilarityFeature get() {
    return provideInstance(cvStoreProvider, cvSdkRepositoryProvider, cvRecordRepositoryProvider, assetStoreProvider, assetEntryStoreProvider);
  }

  /**
   * Resolves each provider at call time, so each provider's own scope decides whether a dependency
   * is shared between instances.
   */
  public static ExecSimilarityFeature provideInstance(Provider<CvStore> cvStoreProvider,
      Provider<CvSdkRepository> cvSdkRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetStore> assetStoreProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new ExecSimilarityFeature(cvStoreProvider.get(), cvSdkRepositoryProvider.get(), cvRecordRepositoryProvider.get(), assetStoreProvider.get(), assetEntryStoreProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public static ExecSimilarityFeature_Factory create(Provider<CvStore> cvStoreProvider,
      Provider<CvSdkRepository> cvSdkRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetStore> assetStoreProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new ExecSimilarityFeature_Factory(cvStoreProvider, cvSdkRepositoryProvider, cvRecordRepositoryProvider, assetStoreProvider, assetEntryStoreProvider);
  }

  /**
   * Skips the providers entirely; the caller supplies ready dependencies in constructor order.
   */
  public static ExecSimilarityFeature newExecSimilarityFeature(CvStore cvStore,
      CvSdkRepository cvSdkRepository, CvRecordRepository cvRecordRepository,
      AssetStore assetStore, AssetEntryStore assetEntryStore) {
    return new ExecSimilarityFeature(cvStore, cvSdkRepository, cvRecordRepository, assetStore, assetEntryStore);
  }
}
