/*
 * Bundles an int max_count, a list of SQL strings in pre_sqls, and a list of NSqlTemplate entries.
 */
package cn.lorriren.network.data;

import java.util.List;

public class NMomentTemplates extends NData {

    public int max_count;
    public List<String> pre_sqls;
    public List<NSqlTemplate> templates;
}
