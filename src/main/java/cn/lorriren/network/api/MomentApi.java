/*
 * Declares the moment-template endpoint. The version query value is fixed when this constant is
 * initialized.
 */
package cn.lorriren.network.api;

import cn.lorriren.moment.domain.entity.MomentConstants;
import cn.lorriren.network.response.NMomentTemplatesResponse;

public interface MomentApi {

    String URL_GET_MOMENT_TEMPLATE = "/v1/recommend/templates?source_from=1&category=moments&version=" + MomentConstants.SQL_TEMPLATE_VERSION;

    SimpleHttpApiBean<NMomentTemplatesResponse> getMomentTemplates();
}
