/*
 * Copies album uid and name between the domain Album and the stored DbAlbum, either one object or
 * a whole list.
 */
package cn.lorriren.repository.persistent.mappers;

import cn.lorriren.domain.core.entity.Album;
import cn.lorriren.repository.persistent.DbAlbum;

import java.util.ArrayList;
import java.util.List;

public class AlbumMapper {
    public static DbAlbum map(Album album) {
        DbAlbum result = new DbAlbum();
        result.uid = album.uid;
        result.name = album.name;
        return result;
    }

    /**
     * Builds a new list in input order; an empty input gives an empty list.
     */
    public static List<Album> map(List<DbAlbum> db_albums) {
        List<Album> albums = new ArrayList<>();
        for (DbAlbum a : db_albums) {
            albums.add(map(a));
        }
        return albums;
    }

    private static Album map(DbAlbum db_album) {
        Album album = new Album();
        album.uid = db_album.uid;
        album.name = db_album.name;
        return album;
    }
}
