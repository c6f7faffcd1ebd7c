/*
 * Carries the SQL strings TemplateExecutor runs for one template (table creation, grouping, asset
 * query, meta query, cleanup) and a priority copied into each Moment it builds.
 */
package cn.lorriren.moment.domain.entity;

public class SqlTemplate {
    public String createTable;
    public String queryAssets;
    public String meta;
    public String group;
    public String clean;

    public final int priority;

    /**
     * The arguments come in the order createTable, group, queryAssets, meta, clean, which is not
     * the order the fields are declared in.
     */
    public SqlTemplate(String createTable, String group, String queryAssets, String meta, String clean, int priority) {
        this.createTable = createTable;
        this.group = group;
        this.queryAssets = queryAssets;
        this.meta = meta;
        this.clean = clean;
        this.priority = priority;
    }
}
