/*
 * Contract for an edit request that can be applied to its target and can describe itself as a
 * Change.
 */
package cn.lorriren.domain.core.entity;

public interface AbsEditReq {

    void apply();

    Change describe();
}
