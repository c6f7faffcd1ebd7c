/*
 * Room database holding twelve entity tables at schema version 72, using DataConverter for column
 * types Room cannot store directly. getDatabase lazily creates a single instance in the
 * "db_photos" file from the application context. Each abstract method exposes the DAO for one or
 * more of these tables.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import cn.lorriren.utils.CtxUtil;

@Database(entities = {
        DbAsset.class,
        DbFileAssetMap.class,
        DbAlbum.class,
        DbFace.class,
        DbCvRecord.class,
        DbTagAsset.class,
        DbCluster.class,
        DbTag.class,
        DbPeople.class,
        DbFaceCluster.class,
        DbLocation.class,
        DbMoment.class,
}, version = 72)
@TypeConverters({DataConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    // volatile makes a fully built instance visible to other threads that skip the synchronized
    // block.
    private static volatile AppDatabase INSTANCE;

    // Double-checked locking: the second null check stops two threads that both saw null from each
    // building a database.
    static AppDatabase getDatabase() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Destructive fallback means a version change without a matching migration
                    // drops and recreates every table, losing stored data.
                    INSTANCE = Room.databaseBuilder(CtxUtil.appContext(),
                            AppDatabase.class, "db_photos")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract AssetDao assetDao();

    public abstract FileAssetDao fileAssetDao();

    public abstract CvRecordDao cvRecordDao();

    public abstract TagAssetDao tagAssetDao();

    public abstract TagDao tagDao();

    public abstract AlbumDao albumDao();

    public abstract FaceDao faceDao();

    public abstract ClusterDao clusterDao();

    public abstract PeopleDao peopleDao();

    public abstract FaceClusterRelationDao faceClusterRelationDao();

    public abstract LocationDao locationDao();

    public abstract MomentDao momentDao();
}
