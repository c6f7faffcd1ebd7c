/*
 * Holds a has_more flag and a next string, carried by NAssetsResponse.
 */
package cn.lorriren.network.response;

public class Pagination {
    public boolean has_more;
    public String next;
}
