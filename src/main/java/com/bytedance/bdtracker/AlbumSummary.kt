/*
 * Holds one album's id, name, photo count and cover path, fixed at construction and read through
 * getters. Two instances are equal only when all four fields match, while the hash uses the id
 * alone.
 */
package com.bytedance.bdtracker

public class AlbumSummary(id: Long, name: String?, count: Int, coverFilePath: String?) {

    private val albumId: Long

    private val albumName: String?

    private val photoCount: Int

    private val coverPath: String?

    init {
        this.albumId = id
        this.albumName = name
        this.photoCount = count
        this.coverPath = coverFilePath
    }

    /**
     * 获取相册Id
     * @return 相册Id
     */
    public fun getAlbumId(): Long {
        return albumId
    }

    /**
     * 获取相册内图片数量
     * @return 图片数量
     */
    public fun getPhotoCount(): Int {
        return photoCount
    }

    /**
     * 获取相册封面的地址
     * @return 相册封面地址，可能为null
     */
    public fun getCoverPath(): String? {
        return coverPath
    }

    public override operator fun equals(other: Any?): Boolean {
        if (other == null || other !is AlbumSummary) {
            return false
        } else {
            return (other.albumId == albumId && other.albumName == albumName
                && other.photoCount == photoCount && other.coverPath == coverPath)
        }
    }

    /**
     * Hashing on albumId alone stays consistent with equals, because equal summaries always share
     * an id. Summaries that differ only in name, count or cover get the same hash.
     */
    public override fun hashCode(): Int {
        return albumId.hashCode()
    }
}
