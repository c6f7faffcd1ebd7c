/*
 * Returns the face list from FaceRepository on the caller's thread, with no filtering or caching
 * of its own.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.repository.FaceRepository;

import java.util.List;

import javax.inject.Inject;

public class GetFace {
    private FaceRepository faceRepository;
    @Inject public GetFace(FaceRepository faceRepository) {
        this.faceRepository = faceRepository;
    }

    public List<Face> get() {
        return faceRepository.getFaces();
    }
}
