/*
 * HTTP verbs a RequestParams can carry; HttpAgent has no HEAD helper.
 */
package platform.http;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH
}
