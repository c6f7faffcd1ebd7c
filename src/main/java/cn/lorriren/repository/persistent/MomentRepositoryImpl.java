/*
 * Persists domain Moment objects through the database's moment DAO and reads them back. insert
 * copies each Moment field by field into a DbMoment row and writes the whole batch with one
 * insertAll call. getAllOrderByPriority wraps the DAO's reactive query and turns each emitted list
 * of rows back into Moments. Deletes pass straight through, and toJson hands serialization to
 * GsonAdapter.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.moment.domain.entity.Moment;
import cn.lorriren.moment.domain.entity.MomentMeta;
import cn.lorriren.moment.domain.repository.MomentRepository;
import cn.lorriren.network.GsonAdapter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MomentRepositoryImpl implements MomentRepository {

    /**
     * The shared database instance is fetched once in the constructor and reused by every method.
     */
    private AppDatabase db;

    @Inject
    public MomentRepositoryImpl() {
        db = AppDatabase.getDatabase();
    }

    @Override
    public void insert(List<Moment> moments) {
        List<DbMoment> momentDbs = new ArrayList<>();

        for (Moment i : moments) {
            DbMoment momentDb = new DbMoment();
            momentDb.assets = i.getAssets();
            momentDb.id = i.id;
            momentDb.priority = i.getPriority();
            momentDb.title = i.title;
            momentDb.type = i.type;
            momentDb.updateTime = i.updateTime;
            momentDb.lastedContentTime = i.lastedContentTime;
            momentDb.createTime = i.createTime;
            momentDbs.add(momentDb);
        }
        // The DAO takes a varargs array, so the list is copied into an array of matching size; an
        // empty input list gives a zero-length array.
        DbMoment[] items = new DbMoment[momentDbs.size()];
        momentDbs.toArray(items);
        db.momentDao().insertAll(items);
    }

    @Override
    public Observable<List<Moment>> getAllOrderByPriority() {
        return db.momentDao()
                .getAllOrderByPriority()
                .map(this::map)
                .toObservable();
    }

    /**
     * Rebuilds each Moment from its row: id, title and type go into a MomentMeta, while assets and
     * createTime are set after construction because the constructor takes only the meta, priority
     * and the two times.
     */
    private List<Moment> map(List<DbMoment> moments) {
        List<Moment> results = new ArrayList<>();
        for (DbMoment i : moments) {
            MomentMeta meta = new MomentMeta();
            meta.id = i.id;
            meta.title = i.title;
            meta.type = i.type;
            Moment item = new Moment(meta, i.priority, i.updateTime, i.lastedContentTime);
            item.assets = i.assets;
            item.priority = i.priority;
            item.createTime = i.createTime;
            results.add(item);
        }
        return results;
    }

    @Override
    public void delete(String id) {
        db.momentDao().delete(id);
    }

    @Override
    public void deleteAll() {
        db.momentDao().deleteAll();
    }

    @Override
    public String toJson(Object object) {
        return GsonAdapter.toJson(object, false);
    }
}
