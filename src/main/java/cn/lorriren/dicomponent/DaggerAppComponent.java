/*
 * Wires the app's stores, repositories and use cases into one object graph and exposes them
 * through the AppComponent methods. Construction runs initialize once, building a chain of
 * providers in which later ones take earlier ones as inputs. In that way the asset store and asset
 * entry store reach the CV, people and moment parts. Providers wrapped with DoubleCheck hand out
 * one shared instance per component, and accessors that return such a provider's get() give every
 * caller that shared object. Accessors that call new build a fresh use case each time, while still
 * passing it the shared stores.
 */
package cn.lorriren.dicomponent;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.entity.CvStore_Factory;
import cn.lorriren.cv.domain.people.usecase.EditPeople;
import cn.lorriren.cv.domain.people.usecase.ExecAssetScore;
import cn.lorriren.cv.domain.people.usecase.ExecCategoryTask;
import cn.lorriren.cv.domain.people.usecase.ExecCvTask;
import cn.lorriren.cv.domain.people.usecase.ExecSimilarityFeature;
import cn.lorriren.cv.domain.people.usecase.FaceCutExecutor;
import cn.lorriren.cv.domain.people.usecase.FaceCutExecutor_Factory;
import cn.lorriren.cv.domain.people.usecase.GetCvProgressInfo;
import cn.lorriren.cv.domain.people.usecase.GetCvProgressInfo_Factory;
import cn.lorriren.cv.domain.people.usecase.GetFace;
import cn.lorriren.cv.domain.people.usecase.GetPeoples;
import cn.lorriren.cv.domain.people.usecase.GetPornInfo;
import cn.lorriren.cv.domain.people.usecase.MarkPeoples;
import cn.lorriren.cv.domain.people.usecase.SetCvEnable;
import cn.lorriren.cv.domain.people.usecase.StartCluster;
import cn.lorriren.cv.domain.people.usecase.StartClusterIncrease;
import cn.lorriren.cv.domain.people.usecase.StartVideoExtract;
import cn.lorriren.cv.domain.update.PeopleUpdateWorker;
import cn.lorriren.cv.domain.update.PeopleUpdateWorker_Factory;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetEntryStore_Factory;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.core.model.AssetStore_Factory;
import cn.lorriren.domain.core.model.LocalEntryStore;
import cn.lorriren.domain.core.model.LocalEntryStore_Factory;
import cn.lorriren.domain.core.model.LocalMediaStore;
import cn.lorriren.domain.core.model.LocalMediaStore_Factory;
import cn.lorriren.domain.core.model.TagStore;
import cn.lorriren.domain.core.model.TagStore_Factory;
import cn.lorriren.domain.core.usecase.AddAlbum;
import cn.lorriren.domain.core.usecase.EditAsset;
import cn.lorriren.domain.core.usecase.GetAssetEntries;
import cn.lorriren.domain.core.usecase.GetAssetEntriesByAssetIds;
import cn.lorriren.domain.core.usecase.GetAssetEntriesByAssetIds_Factory;
import cn.lorriren.domain.core.usecase.GetAssetEntriesByQuery;
import cn.lorriren.domain.core.usecase.GetAssetEntriesByQuery_Factory;
import cn.lorriren.domain.core.usecase.GetAssetEntries_Factory;
import cn.lorriren.domain.core.usecase.GetAssetEntry;
import cn.lorriren.domain.core.usecase.GetFolderAssets;
import cn.lorriren.domain.core.usecase.GetFolders;
import cn.lorriren.domain.core.usecase.GetLocalAssetsFastId;
import cn.lorriren.domain.core.usecase.GetTags;
import cn.lorriren.domain.core.usecase.GetTagsByAsset;
import cn.lorriren.domain.core.usecase.Init;
import cn.lorriren.domain.update.LocationUpdateWorker;
import cn.lorriren.domain.update.LocationUpdateWorker_Factory;
import cn.lorriren.moment.domain.entity.AssetImporter;
import cn.lorriren.moment.domain.entity.AssetImporter_Factory;
import cn.lorriren.moment.domain.entity.TemplateExecutor_Factory;
import cn.lorriren.moment.domain.model.TemplateStore;
import cn.lorriren.moment.domain.model.TemplateStore_Factory;
import cn.lorriren.moment.domain.sqldb.MomentAssetsRepository;
import cn.lorriren.moment.domain.sqldb.MomentAssetsRepository_Factory;
import cn.lorriren.moment.domain.usecase.DeleteAllMoments;
import cn.lorriren.moment.domain.usecase.DeleteMoments;
import cn.lorriren.moment.domain.usecase.StartMomentRecommend;
import cn.lorriren.moment.domain.usecase.StartMomentRecommend_Factory;
import cn.lorriren.repository.CvSdkRepositoryImpl;
import cn.lorriren.repository.CvSdkRepositoryImpl_Factory;
import cn.lorriren.repository.FileSysRepoImpl_Factory;
import cn.lorriren.repository.MediaStoreRepoImpl;
import cn.lorriren.repository.MediaStoreRepoImpl_Factory;
import cn.lorriren.repository.RemoteRepositoryImpl_Factory;
import cn.lorriren.repository.TemplateRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.AssetEntryRelationRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.AssetRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.ClusterRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.CvRecordRepositoryImpl;
import cn.lorriren.repository.persistent.CvRecordRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.FaceClusterRelationRepoImpl_Factory;
import cn.lorriren.repository.persistent.FaceRepositoryImpl;
import cn.lorriren.repository.persistent.FaceRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.MomentRepositoryImpl;
import cn.lorriren.repository.persistent.MomentRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.PeopleRepositoryImpl;
import cn.lorriren.repository.persistent.PeopleRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.TagAssetRelationRepositoryImpl_Factory;
import cn.lorriren.repository.persistent.TagRepositoryImpl;
import cn.lorriren.repository.persistent.TagRepositoryImpl_Factory;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every provider field except templateExecutorProvider is set in initialize to a DoubleCheck
   * wrapper. The first get() builds the object, and later calls on this component return that same
   * instance.
   */
  private Provider<AssetStore> assetStoreProvider;

  private Provider<LocationUpdateWorker> locationUpdateWorkerProvider;

  private Provider<MediaStoreRepoImpl> mediaStoreRepoImplProvider;

  private Provider<LocalMediaStore> localMediaStoreProvider;

  private Provider<LocalEntryStore> localEntryStoreProvider;

  private Provider<AssetEntryStore> assetEntryStoreProvider;

  private Provider<CvSdkRepositoryImpl> cvSdkRepositoryImplProvider;

  private Provider<CvStore> cvStoreProvider;

  private Provider<TagStore> tagStoreProvider;

  private Provider<GetAssetEntriesByQuery> getAssetEntriesByQueryProvider;

  private Provider<GetAssetEntries> getAssetEntriesProvider;

  private Provider<GetAssetEntriesByAssetIds> getAssetEntriesByAssetIdsProvider;

  private Provider<GetCvProgressInfo> getCvProgressInfoProvider;

  private Provider<FaceCutExecutor> faceCutExecutorProvider;

  private Provider<PeopleUpdateWorker> peopleUpdateWorkerProvider;

  private Provider<MomentAssetsRepository> momentAssetsRepositoryProvider;

  private Provider<AssetImporter> assetImporterProvider;

  /**
   * Kept as the bare factory rather than a DoubleCheck wrapper, so this component does not cache
   * what it yields; only the StartMomentRecommend factory receives it.
   */
  private TemplateExecutor_Factory templateExecutorProvider;

  private Provider<TemplateStore> templateStoreProvider;

  private Provider<StartMomentRecommend> startMomentRecommendProvider;

  /**
   * Private, so instances come only from Builder.build or create. All provider fields are filled
   * here before any accessor can run.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for builder().build(); the Builder takes no settings, so both paths give identical
   * wiring.
   */
  public static AppComponent create() {
    return new Builder().build();
  }

  /**
   * The raw Provider casts pass factories into parameters whose generic type does not match theirs
   * exactly, which is why unchecked warnings are suppressed.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Order matters because each field's current value is read when a later factory is created.
    // Moving an assignment below its first user would hand that user null. Repository factories
    // such as AssetRepositoryImpl_Factory are created inline wherever needed and not wrapped, so
    // this component keeps no shared copy of them.
    this.assetStoreProvider = DoubleCheck.provider(AssetStore_Factory.create((Provider) AssetRepositoryImpl_Factory.create()));
    // The location worker takes the shared asset store plus unwrapped asset and remote repository
    // factories.
    this.locationUpdateWorkerProvider = DoubleCheck.provider(LocationUpdateWorker_Factory.create(assetStoreProvider, (Provider) AssetRepositoryImpl_Factory.create(), (Provider) RemoteRepositoryImpl_Factory.create()));
    this.mediaStoreRepoImplProvider = DoubleCheck.provider(MediaStoreRepoImpl_Factory.create());
    // Local media draws on the cached media store repository and a file system repository factory.
    // The local entry store and then the asset entry store stack on top of it, so these three must
    // be built in this order.
    this.localMediaStoreProvider = DoubleCheck.provider(LocalMediaStore_Factory.create((Provider) mediaStoreRepoImplProvider, (Provider) FileSysRepoImpl_Factory.create()));
    this.localEntryStoreProvider = DoubleCheck.provider(LocalEntryStore_Factory.create(localMediaStoreProvider, (Provider) AssetEntryRelationRepositoryImpl_Factory.create(), assetStoreProvider));
    this.assetEntryStoreProvider = DoubleCheck.provider(AssetEntryStore_Factory.create(assetStoreProvider, localEntryStoreProvider));
    this.cvSdkRepositoryImplProvider = DoubleCheck.provider(CvSdkRepositoryImpl_Factory.create());
    // CvStore has the widest inputs: the CV SDK repository, the shared asset and asset entry
    // stores, and the face, CV record, cluster, tag, tag-asset, face-cluster and people repository
    // factories. Many people use cases below take this single cached instance.
    this.cvStoreProvider = DoubleCheck.provider(CvStore_Factory.create((Provider) cvSdkRepositoryImplProvider, (Provider) FaceRepositoryImpl_Factory.create(), (Provider) CvRecordRepositoryImpl_Factory.create(), assetEntryStoreProvider, (Provider) ClusterRepositoryImpl_Factory.create(), (Provider) TagRepositoryImpl_Factory.create(), (Provider) TagAssetRelationRepositoryImpl_Factory.create(), (Provider) FaceClusterRelationRepoImpl_Factory.create(), (Provider) PeopleRepositoryImpl_Factory.create(), assetStoreProvider));
    this.tagStoreProvider = DoubleCheck.provider(TagStore_Factory.create((Provider) TagAssetRelationRepositoryImpl_Factory.create(), (Provider) TagRepositoryImpl_Factory.create()));
    // Query lookups need the tag store, so tagStoreProvider must already be set here. The same
    // cached query instance is later handed to GetPeoples.
    this.getAssetEntriesByQueryProvider = DoubleCheck.provider(GetAssetEntriesByQuery_Factory.create(assetEntryStoreProvider, tagStoreProvider));
    this.getAssetEntriesProvider = DoubleCheck.provider(GetAssetEntries_Factory.create(assetEntryStoreProvider));
    this.getAssetEntriesByAssetIdsProvider = DoubleCheck.provider(GetAssetEntriesByAssetIds_Factory.create(assetEntryStoreProvider));
    // Reads both the CV store and the local entry store providers, so it has to come after both.
    this.getCvProgressInfoProvider = DoubleCheck.provider(GetCvProgressInfo_Factory.create((Provider) ClusterRepositoryImpl_Factory.create(), (Provider) CvRecordRepositoryImpl_Factory.create(), assetEntryStoreProvider, (Provider) PeopleRepositoryImpl_Factory.create(), cvStoreProvider, localEntryStoreProvider, (Provider) FaceRepositoryImpl_Factory.create()));
    this.faceCutExecutorProvider = DoubleCheck.provider(FaceCutExecutor_Factory.create((Provider) FaceRepositoryImpl_Factory.create(), (Provider) PeopleRepositoryImpl_Factory.create(), (Provider) ClusterRepositoryImpl_Factory.create(), (Provider) AssetRepositoryImpl_Factory.create(), assetStoreProvider));
    this.peopleUpdateWorkerProvider = DoubleCheck.provider(PeopleUpdateWorker_Factory.create((Provider) PeopleRepositoryImpl_Factory.create(), (Provider) FaceRepositoryImpl_Factory.create(), assetStoreProvider, assetEntryStoreProvider));
    this.momentAssetsRepositoryProvider = DoubleCheck.provider(MomentAssetsRepository_Factory.create());
    this.assetImporterProvider = DoubleCheck.provider(AssetImporter_Factory.create(assetEntryStoreProvider, momentAssetsRepositoryProvider, tagStoreProvider, (Provider) PeopleRepositoryImpl_Factory.create(), (Provider) AssetRepositoryImpl_Factory.create()));
    // Assigned before startMomentRecommendProvider because that factory takes it as an argument,
    // along with the importer and template store.
    this.templateExecutorProvider = TemplateExecutor_Factory.create(momentAssetsRepositoryProvider, assetStoreProvider);
    this.templateStoreProvider = DoubleCheck.provider(TemplateStore_Factory.create((Provider) TemplateRepositoryImpl_Factory.create()));
    // The moment recommender is last: it needs the importer, template executor and template store,
    // which in turn rely on the moment assets repository, tag store and asset stores built above.
    this.startMomentRecommendProvider = DoubleCheck.provider(StartMomentRecommend_Factory.create(assetImporterProvider, templateExecutorProvider, templateStoreProvider, (Provider) MomentRepositoryImpl_Factory.create(), momentAssetsRepositoryProvider, tagStoreProvider));
  }

  /**
   * Builds a new Init on every call, but its location worker and asset entry store are the same
   * instances other accessors return, such as getLocationUpdateWorker.
   */
  @Override
  public Init init() {
    return new Init(locationUpdateWorkerProvider.get(), assetEntryStoreProvider.get());
  }

  /**
   * Has no inputs, so each call just returns a new instance.
   */
  @Override
  public GetLocalAssetsFastId getLocalAssetsFastId() {
    return new GetLocalAssetsFastId();
  }

  @Override
  public GetAssetEntry getGetAssetEntry() {
    return new GetAssetEntry(assetEntryStoreProvider.get());
  }

  @Override
  public GetFolders getGetFolder() {
    return new GetFolders(localEntryStoreProvider.get());
  }

  @Override
  public GetFolderAssets getFolderAssets() {
    return new GetFolderAssets(localEntryStoreProvider.get(), assetEntryStoreProvider.get());
  }

  @Override
  public EditAsset editAsset() {
    return new EditAsset(assetStoreProvider.get());
  }

  /**
   * The tag repository is constructed here with new, outside the provider graph, so each GetTags
   * gets its own repository object.
   */
  @Override
  public GetTags getTags() {
    return new GetTags(new TagRepositoryImpl());
  }

  @Override
  public AddAlbum addAlbum() {
    return new AddAlbum();
  }

  @Override
  public GetFace getFace() {
    return new GetFace(new FaceRepositoryImpl());
  }

  @Override
  public ExecCvTask execCvTask() {
    return new ExecCvTask(cvStoreProvider.get(), cvSdkRepositoryImplProvider.get());
  }

  /**
   * Combines newly constructed people and face repositories with the shared tag store, asset entry
   * store and cached GetAssetEntriesByQuery.
   */
  @Override
  public GetPeoples getPeoples() {
    return new GetPeoples(new PeopleRepositoryImpl(), new FaceRepositoryImpl(), tagStoreProvider.get(), assetEntryStoreProvider.get(), getAssetEntriesByQueryProvider.get());
  }

  @Override
  public SetCvEnable setCvEnable() {
    return new SetCvEnable(cvStoreProvider.get());
  }

  /**
   * Returns the cached instance, so every caller gets the same GetAssetEntries. The same holds for
   * the other accessors below that return a provider's get().
   */
  @Override
  public GetAssetEntries getAssetEntries() {
    return getAssetEntriesProvider.get();
  }

  @Override
  public GetAssetEntriesByQuery getAssetEntriesByQuery() {
    return getAssetEntriesByQueryProvider.get();
  }

  @Override
  public GetAssetEntriesByAssetIds getAssetEntriesByAssetIds() {
    return getAssetEntriesByAssetIdsProvider.get();
  }

  @Override
  public StartCluster startCluster() {
    return new StartCluster(cvStoreProvider.get(), new FaceRepositoryImpl());
  }

  @Override
  public StartClusterIncrease startClusterIncrease() {
    return new StartClusterIncrease(cvStoreProvider.get(), new FaceRepositoryImpl());
  }

  /**
   * Hands out the shared GetCvProgressInfo built in initialize.
   */
  @Override
  public GetCvProgressInfo getCvDebugInfo() {
    return getCvProgressInfoProvider.get();
  }

  @Override
  public FaceCutExecutor getFaceCutExecutor() {
    return faceCutExecutorProvider.get();
  }

  @Override
  public StartVideoExtract getStartVideoExtract() {
    return new StartVideoExtract(cvStoreProvider.get(), assetEntryStoreProvider.get());
  }

  @Override
  public PeopleUpdateWorker getPeopleUpdateWorker() {
    return peopleUpdateWorkerProvider.get();
  }

  @Override
  public LocationUpdateWorker getLocationUpdateWorker() {
    return locationUpdateWorkerProvider.get();
  }

  /**
   * Calls this component's editPeople(), so each MarkPeoples gets its own new EditPeople alongside
   * fresh people and tag repositories and the shared CV store.
   */
  @Override
  public MarkPeoples markPeoples() {
    return new MarkPeoples(new PeopleRepositoryImpl(), cvStoreProvider.get(), new TagRepositoryImpl(), editPeople());
  }

  @Override
  public EditPeople editPeople() {
    return new EditPeople(new PeopleRepositoryImpl());
  }

  @Override
  public GetPornInfo getPornInfo() {
    return new GetPornInfo(cvStoreProvider.get(), cvSdkRepositoryImplProvider.get());
  }

  @Override
  public ExecCategoryTask execCategoryTask() {
    return new ExecCategoryTask(cvStoreProvider.get(), cvSdkRepositoryImplProvider.get());
  }

  /**
   * Like execAssetScore, takes the shared CV store, SDK repository, asset store and asset entry
   * store plus a newly constructed CV record repository.
   */
  @Override
  public ExecSimilarityFeature execSimilarityTask() {
    return new ExecSimilarityFeature(cvStoreProvider.get(), cvSdkRepositoryImplProvider.get(), new CvRecordRepositoryImpl(), assetStoreProvider.get(), assetEntryStoreProvider.get());
  }

  /**
   * Each delete use case gets its own new moment repository. The recommender's moment repository
   * comes from its factory instead.
   */
  @Override
  public DeleteMoments deleteMoments() {
    return new DeleteMoments(new MomentRepositoryImpl());
  }

  @Override
  public DeleteAllMoments deleteAllMoments() {
    return new DeleteAllMoments(new MomentRepositoryImpl());
  }

  /**
   * Returns the shared recommender, so repeated calls reuse one instance together with its wired
   * importer and template executor.
   */
  @Override
  public StartMomentRecommend startMomentRecommand() {
    return startMomentRecommendProvider.get();
  }

  /**
   * The same TemplateStore instance the recommender received in initialize.
   */
  @Override
  public TemplateStore templateStore() {
    return templateStoreProvider.get();
  }

  @Override
  public ExecAssetScore execAssetScore() {
    return new ExecAssetScore(cvStoreProvider.get(), cvSdkRepositoryImplProvider.get(), new CvRecordRepositoryImpl(), assetStoreProvider.get(), assetEntryStoreProvider.get());
  }

  @Override
  public GetTagsByAsset getTagsByAsset() {
    return new GetTagsByAsset(tagStoreProvider.get());
  }

  /**
   * Has no setters because the graph needs no outside inputs, so build only constructs the
   * component.
   */
  public static final class Builder {
    private Builder() {
    }

    public AppComponent build() {
      return new DaggerAppComponent(this);
    }
  }
}
