/*
 * Loads all tags from TagRepository as a one-shot Observable on an io thread.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.Tag;
import cn.lorriren.domain.core.repository.TagRepository;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

public class GetTags {
    private TagRepository tagRepository;

    @Inject
    public GetTags(TagRepository tagRepository) {
        this.tagRepository = tagRepository;
    }

    public Observable<List<Tag>> get() {
        int type = 0;
        // getTags sits inside map, so it runs on each subscription on Schedulers.io rather than
        // when get is called.
        return Observable.just(type)
                .map(t -> tagRepository.getTags())
                .subscribeOn(Schedulers.io());
    }
}
