package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.repository.FaceRepository;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

public class StartClusterIncrease {
    private CvStore cvStore;
    private FaceRepository faceRepository;

    @Inject
    public StartClusterIncrease(CvStore cvStore, FaceRepository faceRepository) {
        this.cvStore = cvStore;
        this.faceRepository = faceRepository;
    }

    /**
     * Fire-and-forget run on the io scheduler; nothing is returned to the caller.
     */
    public void exec() {
        Observable.just(0)
                .observeOn(Schedulers.io())
                .map(integer -> faceRepository.getFaces())
                .doOnNext(faces -> {
                    // The first 10 faces serve as the existing set and faces 10 to 99 as the 90
                    // new inputs. Faces past index 99 are ignored; with fewer faces both sets are
                    // cut at the end of the list.
                    int count = Math.min(faces.size(), 100);
                    List<Face> previousFaces = faces.subList(0, Math.min(count, 10));
                    List<Face> inputFaces = faces.subList(Math.min(count, 10), count);
                    cvStore.calculateCluster(previousFaces, inputFaces);
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }
}
