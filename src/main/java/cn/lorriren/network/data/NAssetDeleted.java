/*
 * Carries the id of an asset together with a boolean ok flag, and prints both in toString.
 */
package cn.lorriren.network.data;

public class NAssetDeleted extends NData {
    public long id;
    public boolean ok;

    @Override
    public String toString() {
        return "NAssetDeleted{" +
                "id=" + id +
                ", ok=" + ok +
                '}';
    }
}
