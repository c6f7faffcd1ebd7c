/*
 * Use case built by injection with no dependencies; add takes an Album and returns an Observable
 * of Boolean.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.Album;

import io.reactivex.Observable;

import javax.inject.Inject;

public class AddAlbum {
    @Inject
    public AddAlbum() {

    }

    public Observable<Boolean> add(Album album) {
        return Observable.just(false);
    }
}
