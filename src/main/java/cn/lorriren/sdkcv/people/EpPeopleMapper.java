/*
 * Converts domain People, either alone or paired with a PeopleCover, into EpPeople. The list
 * methods keep input order and return an empty list for empty input.
 */
package cn.lorriren.sdkcv.people;

import android.util.Pair;

import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.entity.PeopleCover;
import cn.lorriren.utils.CtxUtil;

import java.util.ArrayList;
import java.util.List;

public class EpPeopleMapper {
    public static List<EpPeople> map(List<People> peoples) {
        List<EpPeople> epPeoples = new ArrayList<>();
        for (People people: peoples) {
            epPeoples.add(mapOne(people));
        }
        return epPeoples;
    }

    public static List<EpPeople> mapWithCovers(List<Pair<People, PeopleCover>> peopleCovers) {
        List<EpPeople> epPeoples = new ArrayList<>();
        for (Pair<People, PeopleCover> item: peopleCovers) {
            EpPeople epPeople = mapOneWithCover(item.first, item.second);
            epPeoples.add(epPeople);
        }
        return epPeoples;
    }

    public static EpPeople mapOne(People people) {
        EpPeople epPeople = new EpPeople();
        // The id comes from the local id, which is a different value from the face id used for the
        // cover URI.
        epPeople.id = people.getLocalId();
        epPeople.count = people.getCount();
        epPeople.name = people.getName();
        epPeople.type = people.getType();
        return epPeople;
    }

    public static EpPeople mapOneWithCover(People people, PeopleCover peopleCover) {
        EpPeople epPeople = mapOne(people);
        String coverUri = "content://" + CtxUtil.appContext().getPackageName() +
                ".lorriren.facefileprovider/face/" + people.getFaceId();
        epPeople.cover = EpPeopleCoverMapper.map(coverUri, peopleCover);
        return epPeople;
    }
}
