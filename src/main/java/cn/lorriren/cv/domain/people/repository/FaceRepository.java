/*
 * Contract for face storage: single or bulk writes, reads by id, by id list, by limit or all, a
 * reactive stream of all faces, ordered faces for one person, and a count.
 */
package cn.lorriren.cv.domain.people.repository;

import cn.lorriren.cv.domain.people.entity.Face;

import io.reactivex.Observable;

import java.util.List;

public interface FaceRepository {

    void upsert(List<Face> faces);

    void insert(Face faces);

    Face getFace(long faceId);

    List<Face> getFaces(int limit);

    List<Face> getFaces(List<Long> faceIdList);

    List<Face> getFaces();

    Observable<List<Face>> getFacesOb();

    List<Face> getOrderedFaceByPeople(long peopleId);

    int getFacesCount();
}
