package cn.lorriren.moment.domain.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A person seen in an asset, copied into the moment database for the SQL templates. */
@Entity(primaryKeys = {"assetId", "peopleId"})
public class AssetPeople {
    @NonNull
    public String assetId = "";
    public long peopleId;
    public String peopleName;
    public int peopleType;
}
