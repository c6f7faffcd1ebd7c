/*
 * Turns the tag ids stored for one asset into Tag objects, working synchronously through TagStore.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.Tag;
import cn.lorriren.domain.core.model.TagStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class GetTagsByAsset {
    private TagStore tagStore;

    @Inject
    public GetTagsByAsset(TagStore tagRepository) {
        this.tagStore = tagRepository;
    }

    public List<Tag> get(String asset) {
        return getTags(tagStore.getAssetTags(asset));
    }

    /**
     * A null id set gives an empty list. Ids with no Tag in the store are skipped, and output
     * order follows the set's iteration order.
     */
    private List<Tag> getTags(Set<Long> tags) {
        List<Tag> result = new ArrayList<>();
        if (tags == null) {
            return result;
        }
        for (Long t : tags) {
            Tag t1 = tagStore.getTagById(t);
            if (t1 != null) {
                result.add(t1);
            }
        }
        return result;
    }
}
