/*
 * Supplies GetCvProgressInfo instances from seven providers, one per constructor dependency. get
 * delegates to provideInstance, which pulls one value from each provider and passes them all to
 * the constructor. create builds the factory from providers, and newGetCvProgressInfo skips
 * providers and takes ready-made dependencies. Nothing here caches a result, so each get call
 * constructs a new GetCvProgressInfo and asks every provider again.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.LocalEntryStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetCvProgressInfo_Factory implements Factory<GetCvProgressInfo> {
  private final Provider<ClusterRepository> clusterRepositoryProvider;

  private final Provider<CvRecordRepository> cvRecordRepositoryProvider;

  private final Provider<AssetEntryStore> assetEntryStoreProvider;

  private final Provider<PeopleRepository> peopleRepositoryProvider;

  private final Provider<CvStore> cvStoreProvider;

  private final Provider<LocalEntryStore> localEntryStoreProvider;

  private final Provider<FaceRepository> faceRepositoryProvider;

  /**
   * Only stores the providers; none of them is asked for a value until get or provideInstance
   * runs.
   */
  public GetCvProgressInfo_Factory(Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<PeopleRepository> peopleRepositoryProvider, Provider<CvStore> cvStoreProvider,
      Provider<LocalEntryStore> localEntryStoreProvider,
      Provider<FaceRepository> faceRepositoryProvider) {
    this.clusterRepositoryProvider = clusterRepositoryProvider;
    this.cvRecordRepositoryProvider = cvRecordRepositoryProvider;
    this.assetEntryStoreProvider = assetEntryStoreProvider;
    this.peopleRepositoryProvider = peopleRepositoryProvider;
    this.cvStoreProvider = cvStoreProvider;
    this.localEntryStoreProvider = localEntryStoreProvider;
    this.faceRepositoryProvider = faceRepositoryProvider;
  }

  @Override
  public GetCvProgressInfo get() {
    return provideInstance(clusterRepositoryProvider, cvRecordRepositoryProvider, assetEntryStoreProvider, peopleRepositoryProvider, cvStoreProvider, localEntryStoreProvider, faceRepositoryProvider);
  }

  /**
   * Static so a GetCvProgressInfo can be built straight from providers without first creating a
   * factory object.
   */
  public static GetCvProgressInfo provideInstance(
      Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<PeopleRepository> peopleRepositoryProvider, Provider<CvStore> cvStoreProvider,
      Provider<LocalEntryStore> localEntryStoreProvider,
      Provider<FaceRepository> faceRepositoryProvider) {
    // Arguments follow the constructor's parameter order, in which the asset entry store comes
    // before the people repository, unlike the field order inside GetCvProgressInfo. Swapping the
    // two would not compile, since their types differ.
    return new GetCvProgressInfo(clusterRepositoryProvider.get(), cvRecordRepositoryProvider.get(), assetEntryStoreProvider.get(), peopleRepositoryProvider.get(), cvStoreProvider.get(), localEntryStoreProvider.get(), faceRepositoryProvider.get());
  }

  /**
   * Wraps the given providers in a new factory without calling any of them.
   */
  public static GetCvProgressInfo_Factory create(
      Provider<ClusterRepository> clusterRepositoryProvider,
      Provider<CvRecordRepository> cvRecordRepositoryProvider,
      Provider<AssetEntryStore> assetEntryStoreProvider,
      Provider<PeopleRepository> peopleRepositoryProvider, Provider<CvStore> cvStoreProvider,
      Provider<LocalEntryStore> localEntryStoreProvider,
      Provider<FaceRepository> faceRepositoryProvider) {
    return new GetCvProgressInfo_Factory(clusterRepositoryProvider, cvRecordRepositoryProvider, assetEntryStoreProvider, peopleRepositoryProvider, cvStoreProvider, localEntryStoreProvider, faceRepositoryProvider);
  }

  /**
   * Builds directly from already resolved dependencies, in the same parameter order as the
   * constructor, with no provider involved.
   */
  public static GetCvProgressInfo newGetCvProgressInfo(ClusterRepository clusterRepository,
      CvRecordRepository cvRecordRepository, AssetEntryStore assetEntryStore,
      PeopleRepository peopleRepository, CvStore cvStore, LocalEntryStore localEntryStore,
      FaceRepository faceRepository) {
    return new GetCvProgressInfo(clusterRepository, cvRecordRepository, assetEntryStore, peopleRepository, cvStore, localEntryStore, faceRepository);
  }
}
