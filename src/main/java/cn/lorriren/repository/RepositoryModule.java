/*
 * Binds each domain repository interface to its concrete implementation for Dagger. Any class that
 * injects, for example, TagRepository receives a TagRepositoryImpl. Dagger builds each
 * implementation through that class's own injectable constructor, as TemplateRepositoryImpl's
 * @Inject constructor shows. Implementations named without an import, such as CvSdkRepositoryImpl,
 * MediaStoreRepoImpl, FileSysRepoImpl, RemoteRepositoryImpl and TemplateRepositoryImpl, sit in
 * this same package, while the rest come from the persistent subpackage. None of the bindings
 * carries a scope annotation, so whether one instance is shared depends on how each implementation
 * class is declared.
 */
package cn.lorriren.repository;

import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.cv.domain.people.repository.FaceClusterRelationRepository;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.repository.AssetEntryRelationRepository;
import cn.lorriren.domain.core.repository.AssetRepository;
import cn.lorriren.domain.core.repository.FileSystemRepository;
import cn.lorriren.domain.core.repository.MediaStoreRepository;
import cn.lorriren.domain.core.repository.RemoteRepository;
import cn.lorriren.domain.core.repository.TagAssetRelationRepository;
import cn.lorriren.domain.core.repository.TagRepository;
import cn.lorriren.moment.domain.repository.MomentRepository;
import cn.lorriren.moment.domain.repository.TemplateRepository;
import cn.lorriren.repository.persistent.AssetEntryRelationRepositoryImpl;
import cn.lorriren.repository.persistent.AssetRepositoryImpl;
import cn.lorriren.repository.persistent.ClusterRepositoryImpl;
import cn.lorriren.repository.persistent.CvRecordRepositoryImpl;
import cn.lorriren.repository.persistent.FaceClusterRelationRepoImpl;
import cn.lorriren.repository.persistent.FaceRepositoryImpl;
import cn.lorriren.repository.persistent.MomentRepositoryImpl;
import cn.lorriren.repository.persistent.PeopleRepositoryImpl;
import cn.lorriren.repository.persistent.TagAssetRelationRepositoryImpl;
import cn.lorriren.repository.persistent.TagRepositoryImpl;

import dagger.Binds;

@dagger.Module
public abstract class RepositoryModule {

    @Binds
    public abstract CvRecordRepository bindCvRecordRepository(CvRecordRepositoryImpl cvRecordRepository);

    @Binds
    public abstract CvSdkRepository bindCvSdkRepository(CvSdkRepositoryImpl cvSdkRepository);

    @Binds
    public abstract MediaStoreRepository bindMediaStoreRepository(MediaStoreRepoImpl mediaStoreRepository);

    @Binds
    public abstract TagRepository bindTagRepository(TagRepositoryImpl tagRepository);

    @Binds
    public abstract TagAssetRelationRepository bindTagAssetRelationRepository(TagAssetRelationRepositoryImpl tagAssetRelationRepository);

    @Binds
    public abstract AssetRepository bindAssetRepository(AssetRepositoryImpl assetRepository);

    @Binds
    public abstract AssetEntryRelationRepository bindAssetEntryRelationRepository(AssetEntryRelationRepositoryImpl assetEntryRelationRepository);

    @Binds
    public abstract FileSystemRepository bindFileSystemRepository(FileSysRepoImpl fileSysRepoImpl);

    @Binds
    public abstract RemoteRepository bindRemoteRepository(RemoteRepositoryImpl repository);

    /**
     * Despite the method name, this binding supplies FaceRepository.
     */
    @Binds
    public abstract FaceRepository bindFeatureRepository(FaceRepositoryImpl faceRepository);

    @Binds
    public abstract ClusterRepository bindClusterRepository(ClusterRepositoryImpl clusterRepository);

    @Binds
    public abstract FaceClusterRelationRepository bindFaceClusterRelationRepository(FaceClusterRelationRepoImpl faceClusterRelationRepository);

    @Binds
    public abstract PeopleRepository bindPeopleRepository(PeopleRepositoryImpl peopleRepository);

    @Binds
    public abstract TemplateRepository bindTemplateRepository(TemplateRepositoryImpl templateRepository);

    @Binds
    public abstract MomentRepository bindMomentRepositoryImpl(MomentRepositoryImpl momentRepositoryImpl);
}
