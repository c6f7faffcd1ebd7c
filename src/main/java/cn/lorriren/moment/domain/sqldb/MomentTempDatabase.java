/*
 * Keeps one lazily built Room instance behind double-checked locking. destroy closes that
 * instance, clears the reference and deletes the file. Both run under the same class lock, so a
 * build cannot interleave with a destroy.
 */
package cn.lorriren.moment.domain.sqldb;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import cn.lorriren.moment.domain.entity.AssetPeople;
import cn.lorriren.moment.domain.entity.MomentAsset;
import cn.lorriren.utils.CtxUtil;

/**
 * The scratch database that the moment templates query: the assets and people of one
 * recommendation run. reopenDB drops it and starts a fresh one.
 */
@Database(entities = {MomentAsset.class, AssetPeople.class}, version = 6, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class MomentTempDatabase extends RoomDatabase {
    private static final String DB_NAME = "db_moment_temp";
    // volatile so the unlocked first check in getDatabase sees a fully built instance.
    private static volatile MomentTempDatabase INSTANCE;

    static MomentTempDatabase getDatabase() {
        if (INSTANCE == null) {
            synchronized (MomentTempDatabase.class) {
                if (INSTANCE == null) {
                    // On a schema version change, the tables are dropped and recreated rather than
                    // migrated.
                    INSTANCE = Room.databaseBuilder(CtxUtil.appContext(), MomentTempDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    static void destroy() {
        synchronized (MomentTempDatabase.class) {
            if (INSTANCE != null) {
                INSTANCE.close();
                INSTANCE = null;
            }
            // The file is deleted even when no instance was open, so the next getDatabase starts
            // from an empty database.
            CtxUtil.appContext().deleteDatabase(DB_NAME);
        }
    }

    public abstract MomentAssetDao momentAssetDao();

    public abstract AssetPeopleDao assetPeopleDao();
}
