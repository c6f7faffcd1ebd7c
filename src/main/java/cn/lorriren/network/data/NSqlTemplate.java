/*
 * Holds five SQL strings and an int priority as plain public fields, and converts them into the
 * domain SqlTemplate through toSqlTemplate.
 */
package cn.lorriren.network.data;

import cn.lorriren.moment.domain.entity.SqlTemplate;

public class NSqlTemplate extends NData {

    public String sql_filter_assets;
    public String sql_group;
    public String sql_query_assets;
    public String sql_create_meta;
    public String sql_cleanup;
    public int priority;

    /**
     * Passes the fields positionally in the order filter, group, query, create-meta, cleanup,
     * priority; since all five leading arguments are Strings, reordering either these fields or
     * SqlTemplate's constructor parameters would silently swap the queries.
     */
    public SqlTemplate toSqlTemplate() {
        return new SqlTemplate(sql_filter_assets,sql_group,sql_query_assets,sql_create_meta,sql_cleanup,priority);
    }

    @Override
    public String toString() {
        return "NSqlTemplate{" +
                ", sql_filter_assets='" + sql_filter_assets + '\'' +
                ", sql_group='" + sql_group + '\'' +
                ", sql_query_assets='" + sql_query_assets + '\'' +
                ", sql_create_meta='" + sql_create_meta + '\'' +
                ", sql_cleanup='" + sql_cleanup + '\'' +
                ", priority='" + priority + '\'' +
                '}';
    }
}
