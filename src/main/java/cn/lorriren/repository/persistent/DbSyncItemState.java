/*
 * Base class holding the two sync flags, which DbAsset inherits as columns of its own table.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;

import cn.lorriren.domain.core.entity.SyncItemState;

public class DbSyncItemState {
    public boolean enableSync;
    public boolean delete;

    public DbSyncItemState() {

    }

    @NonNull
    public String toString() {
        return "Syncable enable:" + enableSync + "|delete:" + delete + "\n";
    }

    /**
     * Copies only enableSync; delete keeps its default of false.
     */
    public DbSyncItemState(SyncItemState syncItemState) {
        this.enableSync = syncItemState.enableSync;
    }
}
