/*
 * Fetches one page of moment templates for a user id, and reports failure as EPError.
 */
package cn.lorriren.moment.domain.repository;

import cn.lorriren.moment.domain.entity.MomentTemplates;
import cn.lorriren.utils.exception.EPError;

public interface TemplateRepository {
    MomentTemplates requestMomentTemplates(int page, String userId) throws EPError;
}
