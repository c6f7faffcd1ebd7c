/*
 * Holds an int page size and a string page token; toString prints the token in single quotes.
 */
package cn.lorriren.network.data;

public class NPagination {

    public int pageSize;
    public String pageToken;

    @Override
    public String toString() {
        return "NPagination{" +
                "pageSize=" + pageSize +
                ", pageToken='" + pageToken + '\'' +
                '}';
    }
}
