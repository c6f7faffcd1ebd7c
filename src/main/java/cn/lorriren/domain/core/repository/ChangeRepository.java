/*
 * Storage of pending Change records: insert one or many, read up to a limit, delete handled ones,
 * and check whether any remain.
 */
package cn.lorriren.domain.core.repository;

import cn.lorriren.domain.core.entity.Change;

import java.util.List;

public interface ChangeRepository {

    void insert(Change item);

    void insert(List<Change> items);

    void delete(List<Change> items);

    List<Change> getChanges(int limit);

    boolean hasItem();
}
