/*
 * Fetches the moment-template configuration from a remote API and turns the network response into
 * the domain MomentTemplates. requestMomentTemplates sends the request through HttpHelper and
 * hands the response to parseTemplatesResponse, which copies the maximum count and the pre-SQL
 * strings and converts each NSqlTemplate with toSqlTemplate. A missing response or missing data
 * still yields a usable, empty MomentTemplates rather than null.
 */
package cn.lorriren.repository;

import cn.lorriren.moment.domain.entity.MomentTemplates;
import cn.lorriren.moment.domain.entity.SqlTemplate;
import cn.lorriren.moment.domain.repository.TemplateRepository;
import cn.lorriren.network.api.Api;
import cn.lorriren.network.api.ApiClient;
import cn.lorriren.network.data.NMomentTemplates;
import cn.lorriren.network.data.NSqlTemplate;
import cn.lorriren.network.response.NMomentTemplatesResponse;
import cn.lorriren.network.simple.HttpHelper;
import cn.lorriren.utils.ListUtils;
import cn.lorriren.utils.exception.EPError;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TemplateRepositoryImpl implements TemplateRepository {
    /**
     * Each repository instance builds its own ApiClient against a fixed base address.
     */
    private Api api = new ApiClient("https://openapi.gallery.example");

    @Inject
    public TemplateRepositoryImpl() {
    }

    @Override
    public MomentTemplates requestMomentTemplates(int languageCode, String languageCountry) throws EPError {
        NMomentTemplatesResponse response = HttpHelper.request(api.getMomentTemplates());
        return parseTemplatesResponse(response);
    }

    /**
     * With a null response or null data, the result is MomentTemplates(0, [], []).
     */
    private MomentTemplates parseTemplatesResponse(NMomentTemplatesResponse response) {
        List<SqlTemplate> sqlTemplateList = new ArrayList<>();
        List<String> presql = new ArrayList<>();
        int maxCount = 0;
        if (response != null && response.data != null) {
            maxCount = response.data.max_count;
            // pre_sqls must be non-null whenever data is present, because ArrayList.addAll throws
            // NullPointerException on a null collection.
            presql.addAll(response.data.pre_sqls);
            List<NSqlTemplate> nSqlTemplateList = response.data.templates;
            // An empty template list leaves sqlTemplateList empty but keeps maxCount and presql.
            if (!ListUtils.isEmpty(nSqlTemplateList)) {
                for (NSqlTemplate nSqlTemplate : nSqlTemplateList) {
                    SqlTemplate sqlTemplate = nSqlTemplate.toSqlTemplate();
                    sqlTemplateList.add(sqlTemplate);
                }
            }
        }
        // For example, max_count 5 with two pre-SQL strings and three templates gives
        // MomentTemplates(5, those two strings, three SqlTemplate objects in response order).
        return new MomentTemplates(maxCount, presql, sqlTemplateList);
    }
}
