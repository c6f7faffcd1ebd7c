/*
 * Passes an enable flag straight to CvStore.setEnable and keeps no state of its own.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;

import javax.inject.Inject;

public class SetCvEnable {
    @Inject
    public SetCvEnable(CvStore cvStore) {
        this.cvStore = cvStore;
    }
    private CvStore cvStore;

    public void set(boolean enable) {
        cvStore.setEnable(enable);
    }
}
