package cn.lorriren.repository.persistent;

import androidx.room.Embedded;
import androidx.room.Entity;

import cn.lorriren.domain.core.entity.Location;

/** A stored place; its business list is kept as JSON (DataConverter). */
@Entity(primaryKeys = "id")
public class DbLocation {
    @Embedded
    public Location location;

    public static DbLocation fromLocation(Location location) {
        DbLocation dbLocation = new DbLocation();
        dbLocation.location = location;
        return dbLocation;
    }
}
