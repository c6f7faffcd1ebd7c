/*
 * Deprecated holder of query-parameter names used when building HTTP requests, plus two default
 * counts in Value; every member is an implicit public static final constant.
 */
package com.ss.android.evvidex.common.http;

@Deprecated
public interface HttpParams {
    public interface Value {
        int DEFAULT_COUNT_QUERY = 20;
        int DEFAULT_QUERY_COUNT = 10;
    }

    String PARAM_USER_ID = "user_id";
    String PARAM_POST_ID = "post_id";
    String PARAM_TAG_ID = "tag_id"; // 根据tag id 查找
    String PARAM_TOP_POST_ID = "top_post_id";
    String PARAM_TAG_TYPE = "tag_type";
    String PARAM_TYPE = "type";
    String PARAM_BEFORE_ID = "before_id";
    /**
     * The constant's name differs from the key it supplies: requests receive before_timestamp.
     */
    String PARAM_TIMESTAMP = "before_timestamp";
    String PARAM_MIN_CURSOR = "min_cursor";
    String PARAM_MAX_CURSOR = "max_cursor";
    String PARAM_COUNT = "count"; // 查询条数
    String PARAM_SOFFEST = "offset";
    String PARAM_PAGE = "page";
    String PARAM_TAG_NAME = "tag_name";
    String PARAM_ORDER = "order";
    String PARAM_SOURCE = "source";
}
