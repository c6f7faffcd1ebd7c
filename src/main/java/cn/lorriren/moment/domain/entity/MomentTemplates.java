/*
 * Bundles one template response: a maximum count, a list of preliminary SQL statements and the SQL
 * templates. The constructor sets each field once and the getters return those same list objects.
 */
package cn.lorriren.moment.domain.entity;

import androidx.annotation.NonNull;

import java.util.List;

public class MomentTemplates {
    private int maxCount;
    @NonNull
    private List<String> preSqls;
    @NonNull
    private List<SqlTemplate> templates;

    public List<SqlTemplate> getTemplates() {
        return templates;
    }

    public int getMaxCount() {
        return maxCount;
    }

    @NonNull
    public List<String> getPreSqls() {
        return preSqls;
    }

    public MomentTemplates(int maxCount, List<String> preSqls, @NonNull List<SqlTemplate> templates) {
        this.maxCount = maxCount;
        this.preSqls = preSqls;
        this.templates = templates;
    }
}
