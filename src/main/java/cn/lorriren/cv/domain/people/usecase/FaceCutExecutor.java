/*
 * Produces a cropped JPEG of a single detected face on demand and caches it under the app's
 * external files directory. makeFaceFileIfNeed returns the cached file when it exists. Otherwise
 * it blocks while a one-item pipeline loads the face and its asset, crops the region with
 * BitmapUtils and writes a .tmp file, which is then renamed to the final name, so a half-written
 * file is not left at the cached path. While status is RUNNING no cutting happens; in that case,
 * or when the face or its file path is missing, the caller gets null.
 */
package cn.lorriren.cv.domain.people.usecase;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.core.repository.AssetRepository;
import cn.lorriren.utils.BitmapUtils;
import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.ListUtils;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FaceCutExecutor {
    private final String TAG = "EP_FaceCutExecutor";

    private FaceRepository faceRepository;
    private PeopleRepository peopleRepository;
    private ClusterRepository clusterRepository;
    private AssetRepository assetRepository;
    private AssetStore assetStore;

    private final String CACHE_FACE_PREFIX = "ep_face";
    /**
     * Resolved once at construction, and every face file lives directly in this folder. Example:
     * face 42 is cached as PATH + ep_face42 and is written first as ep_face42.tmp.
     */
    private final String PATH = CtxUtil.appContext().getExternalFilesDir(CACHE_FACE_PREFIX).getAbsolutePath() + "/";
    private final String TEMP_SUFFIX = ".tmp";

    public enum Status {
        IDLE,
        RUNNING,
        COMPLETE,
        CANCELED
    }

    /**
     * Only RUNNING is checked: it blocks new cuts, while the other values all allow them.
     */
    private Status status = Status.IDLE;

    @Inject
    public FaceCutExecutor(FaceRepository faceRepository,
                           PeopleRepository peopleRepository,
                           ClusterRepository clusterRepository,
                           AssetRepository assetRepository,
                           AssetStore assetStore) {
        this.faceRepository = faceRepository;
        this.peopleRepository = peopleRepository;
        this.clusterRepository = clusterRepository;
        this.assetRepository = assetRepository;
        this.assetStore = assetStore;
    }


    private Scheduler scheduler = Schedulers.newThread();

    /**
     * synchronized serialises callers, so the existence check, the write and the rename for a face
     * happen as one step per instance. blockingFirst runs the pipeline on the calling thread and
     * throws NoSuchElementException when nothing is emitted, which becomes a null return. Other
     * errors are logged by doOnError and then rethrown.
     */
    synchronized public File makeFaceFileIfNeed(long faceId) {
        String path = getFaceFilePath(faceId);
        File needGenerateFile = new File(path);
        if (!needGenerateFile.exists()) {
            File file = null;
            try {
                file = makeFileByFaceIdInternal(faceId)
                        .doOnError(throwable -> {
                            throwable.printStackTrace();
                            LogUtils.e(TAG, throwable.getMessage());
                        })
                        .blockingFirst();

            } catch (NoSuchElementException e) {
                LogUtils.e(TAG, "face :" + faceId + " has no face object or target asset path!");
                return null;
            }

            // A failed write leaves no temp file, because it was deleted or never created, so the
            // rename fails and null is returned.
            if (renameTempFile(file)) {
                LogUtils.d(TAG, "rename file success, file exists: " + file.exists());
                return new File(getFaceFilePath(faceId));
            } else {
                LogUtils.d(TAG, "rename file fail");
                return null;
            }
        } else {
            return needGenerateFile;
        }
    }

    /**
     * Emits one temp file, or completes empty when status is RUNNING, the face is unknown or the
     * asset has no file path. Only the first path is used.
     */
    private Observable<File> makeFileByFaceIdInternal(long faceId) {
        return Observable
                .just(faceId)
                .filter(_faceId -> status != Status.RUNNING)
                .flatMap(_faceId -> {
                    Face face = faceRepository.getFace(_faceId);
                    if (face != null) {
                        List<String> assetPaths = assetRepository.getFilePath(face.assetId);
                        if (!ListUtils.isEmpty(assetPaths)) {
                            Asset asset = assetStore.getAsset(face.assetId);
                            // A missing asset is only logged; the crop still runs as a photo with
                            // orientation 0.
                            if (asset == null) {
                                LogUtils.e(TAG, "cannot find asset by path " + assetPaths.get(0));
                            }
                            boolean isVideo = asset != null && asset.getType() == Asset.TYPE_VIDEO;

                            LogUtils.d(TAG, "cut face : faceId = " + faceId + ", asset path = "
                                    + assetPaths.get(0));

                            Bitmap bitmap;
                            // Video faces are cut from the face's stored frame, photo faces with
                            // the asset's orientation. Both pass the region as top, right, bottom,
                            // left.
                            if (isVideo) {
                                bitmap = BitmapUtils.cutFace(assetPaths.get(0), face.videoFrame,
                                        face.region.top,
                                        face.region.right,
                                        face.region.bottom,
                                        face.region.left);
                            } else {
                                bitmap = BitmapUtils.cutFace(assetPaths.get(0),
                                        (asset != null ? asset.getOrientation() : 0),
                                        face.region.top,
                                        face.region.right,
                                        face.region.bottom,
                                        face.region.left);
                            }
                            File file = new File(getTempFaceFilePath(_faceId));
                            realMakeFaceFile(bitmap, file);
                            return Observable.just(file);
                        }
                    }
                    return Observable.empty();
                });
    }

    private List<People> getPeople() {
        return peopleRepository.getAll();
    }


    /**
     * Writes at JPEG quality 100 and deletes the file if compress reports failure; if the file
     * can't be opened, the error is only printed and no file is left.
     */
    private void realMakeFaceFile(@NonNull Bitmap bitmap, @NonNull File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                file.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getFaceFilePath(long faceId) {
        return PATH + CACHE_FACE_PREFIX + faceId;
    }

    private String getTempFaceFilePath(long faceId) {
        return getFaceFilePath(faceId) + TEMP_SUFFIX;
    }

    /**
     * Strips the suffix only where it ends the name: a/ep_face42.tmp becomes a/ep_face42, and any
     * other name comes back unchanged.
     */
    private String removeTempSuffix(String name) {
        if (name != null && name.endsWith(TEMP_SUFFIX)) {
            return name.substring(0, name.length() - TEMP_SUFFIX.length());
        }
        return name;
    }

    /**
     * Returns false when the file is null or missing, otherwise the result of renameTo, which can
     * itself fail.
     */
    private boolean renameTempFile(@NonNull File file) {
        if (file == null) return false;

        if (file.exists()) {
            return file.renameTo(new File(removeTempSuffix(file.getAbsolutePath())));
        }
        return false;
    }

    /**
     * Read by the filter each time a cut starts, so a cut already past the filter runs on after a
     * change.
     */
    public void switchStatus(Status _status) {
        status = _status;
    }
}
