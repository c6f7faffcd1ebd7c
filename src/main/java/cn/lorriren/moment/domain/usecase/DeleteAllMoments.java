/*
 * Use case that forwards a delete-all request to the moment repository, with no filter and no
 * result.
 */
package cn.lorriren.moment.domain.usecase;

import cn.lorriren.moment.domain.repository.MomentRepository;

import javax.inject.Inject;

public class DeleteAllMoments {
    private final MomentRepository momentRepository;

    @Inject
    public DeleteAllMoments(MomentRepository momentRepository) {
        this.momentRepository = momentRepository;
    }

    public void deleteAll() {
        momentRepository.deleteAll();
    }
}
