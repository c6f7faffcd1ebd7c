/*
 * Describes a label that is either a person or a category, chosen by type, with a numeric id and a
 * display name. The TAG_ID constants are fixed category ids, and their numbering has gaps.
 * Identity rests on id alone: equals and hashCode ignore the name and the type, so a tag can be
 * renamed without changing how it is matched in sets or maps. fromPeople creates an unnamed person
 * tag with a random id.
 */
package cn.lorriren.domain.core.entity;

import androidx.annotation.NonNull;

import java.util.Random;

public class Tag {

    public static final int TYPE_PEOPLE = 1;
    public static final int TYPE_CATEGORY = 2;

    public static final int TAG_ID_FOOD = 5;
    public static final int TAG_ID_BABY = 6;
    public static final int TAG_ID_BUILDING = 7;
    public static final int TAG_ID_GROUP = 9;
    public static final int TAG_ID_TEXT = 11;
    public static final int TAG_ID_CAT = 12;
    public static final int TAG_ID_DOG = 13;

    public static final int TAG_ID_CARTOON = 19;
    public static final int TAG_ID_NIGHTSCAPE = 20;
    public static final int TAG_ID_SKY = 21;
    public static final int TAG_ID_LAKE = 22;
    public static final int TAG_ID_SUNSET = 23;
    public static final int TAG_ID_HILL = 24;
    public static final int TAG_ID_BEACH = 25;
    public static final int TAG_ID_STREET = 26;
    public static final int TAG_ID_INDOOR = 27;
    public static final int TAG_ID_FLOWER = 28;
    public static final int TAG_ID_TREE = 29;
    public static final int TAG_ID_STATUE = 30;
    public static final int TAG_ID_CAR = 31;
    public static final int TAG_ID_OTHER = 33;
    public static final int TAG_ID_SELFIE = 71;

    /**
     * id and type are final, but name is public and can change, which does not affect equality.
     */
    public final long id;
    public String name;
    public final int type;

    public Tag(long id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    @NonNull
    public static Tag fromPeople() {
        // Takes the absolute value of a random long, so the id is not taken from any sequence. The
        // name starts as an empty string.
        long id = Math.abs(new Random().nextLong());
        return new Tag(id, "", TYPE_PEOPLE);
    }

    @NonNull
    public static Tag create(long id, String name, int type) {
        return new Tag(id, name, type);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Tag) {
            Tag tag = (Tag) o;
            // Only ids are compared, so a person tag and a category tag with the same id are
            // equal.
            if (this.id == tag.id) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits, as Long.hashCode does; for example, id 5
        // gives 5.
        return (int) (this.id ^ (this.id >>> 32));
    }

    @Override
    public String toString() {
        // Shows only the name, so a fromPeople tag prints as "Tag:".
        return "Tag:" + this.name;
    }
}
