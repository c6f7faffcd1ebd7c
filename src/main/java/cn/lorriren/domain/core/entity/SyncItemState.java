package cn.lorriren.domain.core.entity;

/** Whether an asset takes part in cloud sync. */
public class SyncItemState {
    public boolean enableSync;

    public SyncItemState() {
    }

    public SyncItemState(SyncItemState other) {
        if (other != null) {
            this.enableSync = other.enableSync;
        }
    }
}
