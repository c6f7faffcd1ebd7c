/*
 * Contract for listing the media found on the file system as LocalMedia records.
 */
package cn.lorriren.domain.core.repository;

import cn.lorriren.domain.core.entity.LocalMedia;

import java.util.List;

public interface FileSystemRepository {
    List<LocalMedia> getAllMedia();
}
