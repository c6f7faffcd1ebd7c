/*
 * Response envelope whose data holds the moment templates.
 */
package cn.lorriren.network.response;

import cn.lorriren.network.data.NMomentTemplates;

public class NMomentTemplatesResponse extends NGenericResponse<NMomentTemplates> {
}
