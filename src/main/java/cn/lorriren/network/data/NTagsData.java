/*
 * Wraps a list of NTag entries; toString relies on the list's own toString and on each NTag's.
 */
package cn.lorriren.network.data;

import java.util.List;

public class NTagsData extends NData {
    public List<NTag> tags;

    @Override
    public String toString() {
        return "NTagsData{" +
                "tags=" + tags +
                '}';
    }
}
