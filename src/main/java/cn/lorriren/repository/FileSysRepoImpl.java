/*
 * getAllMedia starts a depth-first walk at the public DCIM directory, and collect adds each image
 * or video file it meets to one shared list, in the unsorted order listFiles returns them.
 */
package cn.lorriren.repository;

import android.os.Environment;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.LocalMedia;
import cn.lorriren.domain.core.repository.FileSystemRepository;
import cn.lorriren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/** The photos and videos found by walking the camera folder (DCIM) itself. */
public class FileSysRepoImpl implements FileSystemRepository {

    @Inject
    public FileSysRepoImpl() {
    }

    @Override
    public List<LocalMedia> getAllMedia() {
        List<LocalMedia> medias = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), medias);
        return medias;
    }

    private void collect(File dir, List<LocalMedia> medias) {
        // listFiles returns null for a path that is not a readable directory, so a missing or
        // unreadable folder adds nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, medias);
                continue;
            }
            String mime = FileUtils.guessMimeOfFile(file.getAbsolutePath());
            // Type 0 marks files whose MIME is neither image nor video; they are skipped.
            int type = FileUtils.isValidImageByMIME(mime) ? Asset.TYPE_IMAGE
                    : FileUtils.isValidVideoByMIME(mime) ? Asset.TYPE_VIDEO : 0;
            if (type != 0) {
                // Only path, last-modified time as the date, type, MIME and byte size are known
                // here; the id is -1 and the remaining five fields are zero.
                medias.add(new LocalMedia(file.getAbsolutePath(), -1, file.lastModified(), type, mime,
                        file.length(), 0, 0, 0, 0, 0));
            }
        }
    }
}
