/*
 * Holds the SQL template version as a mutable static float, 1.0.
 */
package cn.lorriren.moment.domain.entity;

public class MomentConstants {
    public static float SQL_TEMPLATE_VERSION = 1.0F;

}
