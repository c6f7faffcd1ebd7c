/*
 * Stores moments: bulk insert, delete by id or all, a priority-ordered observable list, and JSON
 * conversion.
 */
package cn.lorriren.moment.domain.repository;

import cn.lorriren.moment.domain.entity.Moment;

import io.reactivex.Observable;

import java.util.List;

public interface MomentRepository {
    void insert(List<Moment> moments);

    Observable<List<Moment>> getAllOrderByPriority();

    void delete(String id);

    void deleteAll();
    
    String toJson(Object object);
}
