/*
 * Carries one classification result: an integer id, a name, a satisfied flag and a probability,
 * all set in one call by create.
 */
package cn.lorriren.cv.domain.people.entity;

import cn.lorriren.domain.core.entity.Tag;

public class Category {
    public int id;
    public String name;
    public boolean satisfied;
    public float prob;

    public static Category create(int id, String name, boolean satisfied, float prob) {
        Category category = new Category();
        category.id = id;
        category.name = name;
        category.satisfied = satisfied;
        category.prob = prob;

        return category;
    }

    /**
     * Keeps only id and name; satisfied and prob are dropped when this becomes a category Tag.
     */
    public static Tag fromCategory(Category category) {
        return new Tag(category.id, category.name, Tag.TYPE_CATEGORY);
    }
}
