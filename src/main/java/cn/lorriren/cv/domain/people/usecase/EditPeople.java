/*
 * Loads the person, changes only the fields that were given, and writes the person back through
 * the repository.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;

import javax.inject.Inject;

/** Renames a person or changes its type; false when the person is not stored. */
public class EditPeople {
    private final PeopleRepository peopleRepository;

    @Inject
    public EditPeople(PeopleRepository peopleRepository) {
        this.peopleRepository = peopleRepository;
    }

    public boolean edit(long peopleId, String name, Integer type) {
        People people = peopleRepository.getPeople(peopleId);
        if (people == null) {
            return false;
        }
        // A null name or type leaves that field as stored.
        if (name != null) {
            people.setName(name);
        }
        if (type != null) {
            people.setType(type);
        }
        // Succeeds only when the repository reports at least one updated row.
        return peopleRepository.update(people) > 0;
    }
}
