/*
 * Groups relations under the parent directory of an entry path, keeping that directory's absolute
 * path and name.
 */
package cn.lorriren.domain.core.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Folder {

    public Folder(AssetEntryRelation se) {
        // assetEntryId is read as a file path, and it must have a parent: for a bare name,
        // getParentFile() returns null.
        File f = new File(se.assetEntryId);
        this.path = f.getParentFile().getAbsolutePath();
        this.title = f.getParentFile().getName();
    }

    public String path;
    /**
     * Starts empty; the constructor does not add the relation it was given.
     */
    public List<AssetEntryRelation> AssetEntries = new ArrayList<>();
    public String title;

}
