/*
 * Converts people between the domain People and the stored DbPeople row, singly or as a list.
 */
package cn.lorriren.repository.persistent.mappers;

import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.repository.persistent.DbPeople;

import java.util.ArrayList;
import java.util.List;

public class PeopleMapper {

    public static People map(DbPeople dbPeople) {
        // A missing row maps to null instead of throwing.
        if (dbPeople == null) {
            return null;
        }
        return new People(dbPeople.id, dbPeople.tag_id, dbPeople.face_id, dbPeople.name, dbPeople.type);
    }

    /**
     * A null entry in the list becomes a null entry in the result, via map(DbPeople).
     */
    public static List<People> mapAll(List<DbPeople> dbPeopleList) {
        List<People> peopleList = new ArrayList<>();
        for (DbPeople dbPeople : dbPeopleList) {
            peopleList.add(map(dbPeople));
        }
        return peopleList;
    }

    public static DbPeople map(People people) {
        DbPeople dbPeople = new DbPeople();
        dbPeople.id = people.getLocalId();
        dbPeople.name = people.getName();
        dbPeople.face_id = people.getFaceId();
        dbPeople.tag_id = people.getTagId();
        // count is stored here, but the read direction does not pass it to the People constructor.
        dbPeople.count = people.getCount();
        dbPeople.type = people.getType();
        return dbPeople;
    }
}
