/*
 * Deletes each given moment id through the repository, one call per id in list order; an exception
 * from any call stops the loop and leaves the later ids in place.
 */
package cn.lorriren.moment.domain.usecase;

import cn.lorriren.moment.domain.repository.MomentRepository;

import java.util.List;

import javax.inject.Inject;

public class DeleteMoments {
    private final MomentRepository momentRepository;

    @Inject
    public DeleteMoments(MomentRepository momentRepository) {
        this.momentRepository = momentRepository;
    }

    public void delete(List<String> ids) {
        for (String id : ids) {
            momentRepository.delete(id);
        }
    }
}
