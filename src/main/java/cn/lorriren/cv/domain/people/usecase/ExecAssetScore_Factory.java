/*
 * Builds ExecAssetScore instances for Dagger from five Providers, one per constructor argument.
 * create only wraps the providers and does not call them. Each get() call then asks every provider
 * for a value and constructs a new ExecAssetScore, so this class never hands out the same instance
 * twice; any sharing comes from what the providers return. newExecAssetScore serves callers that
 * already hold the five dependencies.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExecAssetScore_Factory implements Factory<ExecAssetScore> {
  /**
   * Dagger's Factory extends Provider, so the fields hold providers rather than values and resolve
   * them lazily on each get().
   */
  private final Provider<CvStore> cvStoreProvider;

  private final Provider<CvSdkRepository> cvSdkRepositoryProvider;

  private final Provider<CvRecordRepository> cvRecordRepositoryProvider;

  private final Provider<AssetStore> assetStoreProvider;

  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  public ExecAssetScore_Factory(
      Provider<CvStore> cvStoreProvider,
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
  public ExecAssetScore get() {
    // Routes through the static provideInstance so the provider-based path and any direct static
    // call build objects the same way.
    return provideInstance(
        cvStoreProvider,
        cvSdkRepositoryProvider,
        cvRecordRepositoryProvider,
        assetStoreProvider,
        assetEntryStoreProvider);
  }

  public static ExecAssetScore provideInstance(
      Provider<CvStore> cvStoreProvider,
      Provider<CvSdkRepository> cvSdkRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetStore> assetStoreProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    // Each provider is resolved in constructor-argument order; the record, asset and entry stores
    // are fetched as well, because the constructor signature requires all five.
    return new ExecAssetScore(
        cvStoreProvider.get(),
        cvSdkRepositoryProvider.get(),
        cvRecordRepositoryProvider.get(),
        assetStoreProvider.get(),
        assetEntryStoreProvider.get());
  }

  public static ExecAssetScore_Factory create(
      Provider<CvStore> cvStoreProvider,
      Provider<CvSdkRepository> cvSdkRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetStore> assetStoreProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider) {
    return new ExecAssetScore_Factory(
        cvStoreProvider,
        cvSdkRepositoryProvider,
        cvRecordRepositoryProvider,
        assetStoreProvider,
        assetEntryStoreProvider);
  }

  /**
   * Takes ready instances and calls the constructor directly, with no provider lookups.
   */
  public static ExecAssetScore newExecAssetScore(
      CvStore cvStore,
      CvSdkRepository cvSdkRepository,
      CvRecordRepository cvRecordRepository,
      AssetStore assetStore,
      AssetEntryStore assetEntryStore) {
    return new ExecAssetScore(
        cvStore, cvSdkRepository, cvRecordRepository, assetStore, assetEntryStore);
  }
}
