/*
 * Declares the Dagger component that builds the app's object graph from RepositoryModule and
 * exposes each use case, worker and store as a parameterless provision method. Dagger generates
 * the implementation at compile time. Callers hold one component instance and ask it for the
 * objects they need. Bindings scoped @Singleton are shared for the lifetime of that instance.
 */
package cn.lorriren.dicomponent;

import cn.lorriren.cv.domain.people.usecase.EditPeople;
import cn.lorriren.cv.domain.people.usecase.ExecAssetScore;
import cn.lorriren.cv.domain.people.usecase.ExecCategoryTask;
import cn.lorriren.cv.domain.people.usecase.ExecCvTask;
import cn.lorriren.cv.domain.people.usecase.ExecSimilarityFeature;
import cn.lorriren.cv.domain.people.usecase.FaceCutExecutor;
import cn.lorriren.cv.domain.people.usecase.GetCvProgressInfo;
import cn.lorriren.cv.domain.people.usecase.GetFace;
import cn.lorriren.cv.domain.people.usecase.GetPeoples;
import cn.lorriren.cv.domain.people.usecase.GetPornInfo;
import cn.lorriren.cv.domain.people.usecase.MarkPeoples;
import cn.lorriren.cv.domain.people.usecase.SetCvEnable;
import cn.lorriren.cv.domain.people.usecase.StartCluster;
import cn.lorriren.cv.domain.people.usecase.StartClusterIncrease;
import cn.lorriren.cv.domain.people.usecase.StartVideoExtract;
import cn.lorriren.cv.domain.update.PeopleUpdateWorker;
import cn.lorriren.domain.core.usecase.AddAlbum;
import cn.lorriren.domain.core.usecase.EditAsset;
import cn.lorriren.domain.core.usecase.GetAssetEntries;
import cn.lorriren.domain.core.usecase.GetAssetEntriesByAssetIds;
import cn.lorriren.domain.core.usecase.GetAssetEntriesByQuery;
import cn.lorriren.domain.core.usecase.GetAssetEntry;
import cn.lorriren.domain.core.usecase.GetFolderAssets;
import cn.lorriren.domain.core.usecase.GetFolders;
import cn.lorriren.domain.core.usecase.GetLocalAssetsFastId;
import cn.lorriren.domain.core.usecase.GetTags;
import cn.lorriren.domain.core.usecase.GetTagsByAsset;
import cn.lorriren.domain.core.usecase.Init;
import cn.lorriren.domain.update.LocationUpdateWorker;
import cn.lorriren.moment.domain.model.TemplateStore;
import cn.lorriren.moment.domain.usecase.DeleteAllMoments;
import cn.lorriren.moment.domain.usecase.DeleteMoments;
import cn.lorriren.moment.domain.usecase.StartMomentRecommend;
import cn.lorriren.repository.RepositoryModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = RepositoryModule.class)
public interface AppComponent {

    // core
    Init init();
    GetFolderAssets getFolderAssets();
    GetAssetEntries getAssetEntries();
    GetAssetEntry getGetAssetEntry();
    GetFolders getGetFolder();
    AddAlbum addAlbum();
    EditAsset editAsset();
    GetAssetEntriesByQuery getAssetEntriesByQuery();

    // update
    LocationUpdateWorker getLocationUpdateWorker();
    PeopleUpdateWorker getPeopleUpdateWorker();

    //tag
    GetTags getTags();
    GetTagsByAsset getTagsByAsset();

    GetFace getFace();
    ExecCvTask execCvTask();
    ExecCategoryTask execCategoryTask();
    ExecSimilarityFeature execSimilarityTask();
    SetCvEnable setCvEnable();
    GetPornInfo getPornInfo();

    GetPeoples getPeoples();

    /**
     * TemplateStore is a domain model type rather than a use case, yet it is still built by this
     * graph.
     */
    TemplateStore templateStore();
    MarkPeoples markPeoples();
    EditPeople editPeople();
    GetAssetEntriesByAssetIds getAssetEntriesByAssetIds();
    FaceCutExecutor getFaceCutExecutor();
    StartCluster startCluster();
    StartClusterIncrease startClusterIncrease();
    /**
     * The method name is spelled differently from the class it returns, and callers must use this
     * exact name.
     */
    StartMomentRecommend startMomentRecommand();

    DeleteMoments deleteMoments();
    DeleteAllMoments deleteAllMoments();

    GetLocalAssetsFastId getLocalAssetsFastId();
    /**
     * The method name differs from its return type: it hands out a GetCvProgressInfo.
     */
    GetCvProgressInfo getCvDebugInfo();
    ExecAssetScore execAssetScore();

    StartVideoExtract getStartVideoExtract();
}
