/*
 * Queries for whether a page's view is usable, active, or destroyed.
 */
package platform.http;

public interface PageLifecycle {

    boolean isViewValid();

    boolean isActive();

    boolean isDestroyed();

}
