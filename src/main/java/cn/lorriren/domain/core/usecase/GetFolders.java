package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.Folder;
import cn.lorriren.domain.core.model.LocalEntryStore;

import io.reactivex.Observable;

import java.util.Collection;

import javax.inject.Inject;

public class GetFolders {
    private LocalEntryStore localEntryStore;

    @Inject
    public GetFolders(LocalEntryStore localEntryStore) {
        this.localEntryStore = localEntryStore;
    }

    public Observable<Collection<Folder>> get() {
        // values() is a view of the emitted map, which is a copy of the store's, so later changes
        // to the store don't show through.
        return localEntryStore.getFolders()
                .map(folderMap -> folderMap.values());

    }
}
