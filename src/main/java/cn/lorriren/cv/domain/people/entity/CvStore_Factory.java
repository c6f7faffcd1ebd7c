/*
 * Dagger factory that builds CvStore objects from ten providers, one for each constructor
 * argument. The constructor and the static create method only store the providers; nothing is
 * resolved until get is called. get delegates to provideInstance, which asks every provider for
 * its value and passes the results to the CvStore constructor. newCvStore does the same work from
 * values the caller already holds. No instance is cached here, so any single-instance scope must
 * come from the component that uses this factory.
 */
package cn.lorriren.cv.domain.people.entity;

import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.cv.domain.people.repository.FaceClusterRelationRepository;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.core.repository.TagAssetRelationRepository;
import cn.lorriren.domain.core.repository.TagRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CvStore_Factory implements Factory<CvStore> {
  private final Provider<CvSdkRepository> cvSdkRepositoryProvider;

  private final Provider<FaceRepository> faceRepositoryProvider;

  private final Provider<CvRecordRepository> cvRecordRepositoryProvider;

  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  private final Provider<ClusterRepository> clusterRepositoryProvider;

  private final Provider<TagRepository> tagRepositoryProvider;

  private final Provider<TagAssetRelationRepository> tagAssetRelationRepositoryProvider;

  private final Provider<FaceClusterRelationRepository> faceClusterRelationRepositoryProvider;

  private final Provider<PeopleRepository> peopleRepositoryProvider;

  private final Provider<AssetStore> assetStoreProvider;

  /**
   * Stores each provider unchanged. There are no null checks here, so a null provider fails only
   * when get reaches it.
   */
  public CvStore_Factory(Provider<CvSdkRepository> cvSdkRepositoryProvider,
      Provider<FaceRepository> faceRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<TagRepository> tagRepositoryProvider,
      Provider<TagAssetRelationRepository> tagAssetRelationRepositoryProvider,
      Provider<FaceClusterRelationRepository> faceClusterRelationRepositoryProvider,
      Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    this.cvSdkRepositoryProvider = cvSdkRepositoryProvider;
    this.faceRepositoryProvider = faceRepositoryProvider;
    this.cvRecordRepositoryProvider = cvRecordRepositoryProvider;
    this.assetEntryStoreProvider = assetEntryStoreProvider;
    this.clusterRepositoryProvider = clusterRepositoryProvider;
    this.tagRepositoryProvider = tagRepositoryProvider;
    this.tagAssetRelationRepositoryProvider = tagAssetRelationRepositoryProvider;
    this.faceClusterRelationRepositoryProvider = faceClusterRelationRepositoryProvider;
    this.peopleRepositoryProvider = peopleRepositoryProvider;
    this.assetStoreProvider = assetStoreProvider;
  }

  /**
   * Each call builds a fresh CvStore and asks all ten providers again, so a provider that hands
   * out new objects yields new dependencies on every call.
   */
  @Override
  public CvStore get() {
    return provideInstance(cvSdkRepositoryProvider, faceRepositoryProvider, cvRecordRepositoryProvider, assetEntryStoreProvider, clusterRepositoryProvider, tagRepositoryProvider, tagAssetRelationRepositoryProvider, faceClusterRelationRepositoryProvider, peopleRepositoryProvider, assetStoreProvider);
  }

  /**
   * Java evaluates the arguments left to right, so the providers are called in parameter order. If
   * any get throws, the later providers are not called and no CvStore is built.
   */
  public static CvStore provideInstance(
      Provider<CvSdkRepository> cvSdkRepositoryProvider,
      Provider<FaceRepository> faceRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<TagRepository> tagRepositoryProvider,
      Provider<TagAssetRelationRepository> tagAssetRelationRepositoryProvider,
      Provider<FaceClusterRelationRepository> faceClusterRelationRepositoryProvider,
      Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    return new CvStore(cvSdkRepositoryProvider.get(), faceRepositoryProvider.get(), cvRecordRepositoryProvider.get(), assetEntryStoreProvider.get(), clusterRepositoryProvider.get(), tagRepositoryProvider.get(), tagAssetRelationRepositoryProvider.get(), faceClusterRelationRepositoryProvider.get(), peopleRepositoryProvider.get(), assetStoreProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it holds the providers without calling them.
   */
  public static CvStore_Factory create(Provider<CvSdkRepository> cvSdkRepositoryProvider,
      Provider<FaceRepository> faceRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<TagRepository> tagRepositoryProvider,
      Provider<TagAssetRelationRepository> tagAssetRelationRepositoryProvider,
      Provider<FaceClusterRelationRepository> faceClusterRelationRepositoryProvider,
      Provider<PeopleRepository> peopleRepositoryProvider,
      Provider<AssetStore> assetStoreProvider) {
    return new CvStore_Factory(cvSdkRepositoryProvider, faceRepositoryProvider, cvRecordRepositoryProvider, assetEntryStoreProvider, clusterRepositoryProvider, tagRepositoryProvider, tagAssetRelationRepositoryProvider, faceClusterRelationRepositoryProvider, peopleRepositoryProvider, assetStoreProvider);
  }

  /**
   * Bypasses providers for callers that already hold the ten dependencies; each call still returns
   * a new CvStore.
   */
  public static CvStore newCvStore(CvSdkRepository cvSdkRepository,
      FaceRepository faceRepository, CvRecordRepository cvRecordRepository,
      AssetEntryStore assetEntryStore, ClusterRepository clusterRepository,
      TagRepository tagRepository, TagAssetRelationRepository tagAssetRelationRepository,
      FaceClusterRelationRepository faceClusterRelationRepository,
      PeopleRepository peopleRepository, AssetStore assetStore) {
    return new CvStore(cvSdkRepository, faceRepository, cvRecordRepository, assetEntryStore, clusterRepository, tagRepository, tagAssetRelationRepository, faceClusterRelationRepository, peopleRepository, assetStore);
  }
}
