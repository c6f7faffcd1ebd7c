/*
 * Holds one album's id, cover image URL, name and item count.
 */
package com.bytedance.bdtracker

class AlbumItem(var id: Long, var imageUrl: String?, var albumName: String, var count: Int)
