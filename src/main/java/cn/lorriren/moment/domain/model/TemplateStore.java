/*
 * Keeps the most recently fetched template set for the app as one shared instance.
 * requestTemplates asks the repository for page 1 with an empty user id. On success it replaces
 * the max count, pre-SQL list and templates and returns true. On EPError it prints the error,
 * keeps the earlier values and returns false. Before the first success the templates list is
 * empty, maxCount is 0 and preSqls is null.
 */
package cn.lorriren.moment.domain.model;

import cn.lorriren.moment.domain.entity.MomentTemplates;
import cn.lorriren.moment.domain.entity.SqlTemplate;
import cn.lorriren.moment.domain.repository.TemplateRepository;
import cn.lorriren.utils.exception.EPError;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TemplateStore {
    private List<String> preSqls;
    /**
     * These are volatile so that readers on other threads see the values from the latest refresh.
     */
    private volatile int maxCount;
    private volatile List<SqlTemplate> templates = new ArrayList<>();
    private TemplateRepository templateRepository;

    @Inject
    public TemplateStore(TemplateRepository templateRepository) {
        this.templateRepository = templateRepository;
    }

    public List<SqlTemplate> getTemplates() {
        return templates;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public List<String> getPreSqls() {
        return preSqls;
    }

    public boolean requestTemplates() {
        try {
            // This local shadows the field, which is why the assignment below needs
            // this.templates.
            MomentTemplates templates = templateRepository.requestMomentTemplates(1, "");
            maxCount = templates.getMaxCount();
            preSqls = templates.getPreSqls();
            this.templates = templates.getTemplates();
            return true;
        }catch (EPError e) {
            e.printStackTrace();
        }  
        return false;
    }
}
