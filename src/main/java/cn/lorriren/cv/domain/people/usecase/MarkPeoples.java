/*
 * Runs each request once on the io scheduler. A merge is handled first and takes precedence over
 * the other fields. Otherwise a "me" mark demotes every current "me" through EditPeople before
 * promoting the target. Otherwise the name is passed on, with a null name leaving the person
 * unchanged.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.entity.PeopleMarkReq;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.repository.TagRepository;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

/**
 * Applies a user's correction: merging moves the person's clusters and photos to the other person
 * and removes it (with its tag); marking "me" leaves at most one person of that type; a name is
 * set as given.
 */
public class MarkPeoples {
    private final PeopleRepository peopleRepository;
    private final CvStore cvStore;
    private final TagRepository tagRepository;
    private final EditPeople editPeople;

    @Inject
    public MarkPeoples(PeopleRepository peopleRepository, CvStore cvStore, TagRepository tagRepository, EditPeople editPeople) {
        this.peopleRepository = peopleRepository;
        this.cvStore = cvStore;
        this.tagRepository = tagRepository;
        this.editPeople = editPeople;
    }

    public Observable<Boolean> mark(PeopleMarkReq req) {
        // fromCallable defers the work until subscription and emits its single boolean result.
        return Observable.fromCallable(() -> apply(req)).subscribeOn(Schedulers.io());
    }

    private boolean apply(PeopleMarkReq req) {
        People people = peopleRepository.getPeople(req.peopleId);
        if (people == null) {
            return false;
        }
        // A mergeToPeopleId of 0 means the request is not a merge; rename and markMe leave it at
        // 0.
        if (req.mergeToPeopleId != 0) {
            People to = peopleRepository.getPeople(req.mergeToPeopleId);
            // A missing target, or merging a person into itself, returns false before anything is
            // changed.
            if (to == null || to.getLocalId() == people.getLocalId()) {
                return false;
            }
            // Waits for the merge to finish before the person's tag and the person are deleted.
            cvStore.mergePeople(people, to).blockingSubscribe();
            tagRepository.delete(people.getTagId());
            peopleRepository.delete(people.getLocalId());
            return true;
        }
        if (req.isMe) {
            // Demotion happens before promotion, so a person who is already "me" ends as "me"
            // rather than being demoted by this loop.
            List<People> others = peopleRepository.getPeopleByType(People.TYPE_ME);
            for (People other : others) {
                editPeople.edit(other.getLocalId(), null, People.TYPE_NORMAL);
            }
            return editPeople.edit(people.getLocalId(), null, People.TYPE_ME);
        }
        return editPeople.edit(people.getLocalId(), req.name, null);
    }
}
