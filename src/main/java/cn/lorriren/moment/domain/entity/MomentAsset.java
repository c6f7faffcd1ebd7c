/*
 * Holds one asset row for moment selection: its id, type, creation time, size, place, a score, a
 * hasMe flag and one boolean per content tag. Room stores every field except the people list, and
 * the creationTime index serves queries that filter or sort by time. toString flattens the stored
 * fields into one pipe-separated line for logs.
 */
package cn.lorriren.moment.domain.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

@Entity(indices = {@Index("creationTime")})
public class MomentAsset {
    // This is the primary key, so with Room's default conflict strategy the inserts in
    // MomentAssetDao abort when an id already exists.
    @PrimaryKey
    @NonNull
    public String assetId;
    // @Ignore keeps this list out of the table, so rows read back from Room always start with the
    // empty list made here.
    @Ignore
    public List<AssetPeople> peoples = new ArrayList<>();
    public float score;

    public String mime;
    public OffsetDateTime creationTime;

    public int width;
    public int height;

    public String city;
    public String country;

    public boolean hasMe;

    // Each tag is its own boolean column, so a query can test a tag with a plain column condition
    // instead of parsing a list.
    public boolean hasTagBaby;
    public boolean hasTagBeach;
    public boolean hasTagBuilding;
    public boolean hasTagCar;
    public boolean hasTagCartoon;
    public boolean hasTagCat;
    public boolean hasTagDog;
    public boolean hasTagFlower;
    public boolean hasTagFood;
    public boolean hasTagGroup;
    public boolean hasTagHill;
    public boolean hasTagIndoor;
    public boolean hasTagLake;
    public boolean hasTagNightscape;
    public boolean hasTagSelfie;
    public boolean hasTagSky;
    public boolean hasTagStatue;
    public boolean hasTagStreet;
    public boolean hasTagSunset;
    public boolean hasTagText;
    public boolean hasTagTree;
    public boolean hasTagOther;

    @Override
    public String toString() {
        // The date stays empty when formatting fails: a null creationTime throws here and is
        // caught, so toString still returns.
        String date = "";
        try {
            date = creationTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Pairs are written as key:value in this fixed order, joined by "|" with none after the
        // last, e.g. "assetId:a1|mime:image/jpeg|creationTime:|width:0|...". Score is written
        // after height, not where it is declared.
        return "assetId:" + assetId + "|"
                + "mime:" + mime + "|"
                + "creationTime:" + date + "|"
                + "width:" + width + "|"
                + "height:" + height + "|"
                + "score:" + score + "|"
                + "city:" + city + "|"
                + "country:" + country + "|"
                + "hasMe:" + hasMe + "|"
                + "hasTagBaby:" + hasTagBaby + "|"
                + "hasTagBeach:" + hasTagBeach + "|"
                + "hasTagBuilding:" + hasTagBuilding + "|"
                + "hasTagCar:" + hasTagCar + "|"
                + "hasTagCartoon:" + hasTagCartoon + "|"
                + "hasTagCat:" + hasTagCat + "|"
                + "hasTagDog:" + hasTagDog + "|"
                + "hasTagFlower:" + hasTagFlower + "|"
                + "hasTagFood:" + hasTagFood + "|"
                + "hasTagGroup:" + hasTagGroup + "|"
                + "hasTagHill:" + hasTagHill + "|"
                + "hasTagIndoor:" + hasTagIndoor + "|"
                + "hasTagLake:" + hasTagLake + "|"
                + "hasTagNightscape:" + hasTagNightscape + "|"
                + "hasTagSelfie:" + hasTagSelfie + "|"
                + "hasTagSky:" + hasTagSky + "|"
                + "hasTagStatue:" + hasTagStatue + "|"
                + "hasTagStreet:" + hasTagStreet + "|"
                + "hasTagSunset:" + hasTagSunset + "|"
                + "hasTagText:" + hasTagText + "|"
                + "hasTagTree:" + hasTagTree + "|"
                + "hasTagOther:" + hasTagOther;
    }
}
