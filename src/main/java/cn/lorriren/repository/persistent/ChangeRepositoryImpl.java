/*
 * Implements ChangeRepository for Dagger through a no-argument @Inject constructor that takes its
 * database from AppDatabase.getDatabase().
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.domain.core.entity.Change;
import cn.lorriren.domain.core.repository.ChangeRepository;

import java.util.List;

import javax.inject.Inject;

public class ChangeRepositoryImpl implements ChangeRepository {

    private AppDatabase db;

    @Inject
    public ChangeRepositoryImpl() {
        db = AppDatabase.getDatabase();
    }

    @Override
    public void insert(Change item) {

    }

    @Override
    public void insert(List<Change> items) {

    }

    @Override
    public void delete(List<Change> items) {
    }

    @Override
    public List<Change> getChanges(int limit) {
        return null;
    }

    @Override
    public boolean hasItem() {
        return false;
    }
}
