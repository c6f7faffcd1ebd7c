/*
 * Fetches the people update worker from the app component once, when the manager is built, and
 * runs it on each runAll call.
 */
package cn.lorriren.sdkcv.worker;

import cn.lorriren.dicomponent.DiComponents;
import cn.lorriren.domain.update.DataUpdateWorker;

public class DataWorkerMgr {

    private DataUpdateWorker peopleUpdateWorker;

    public DataWorkerMgr() {
        peopleUpdateWorker = DiComponents.getAppComponent().getPeopleUpdateWorker();
    }

    public void runAll() {
        peopleUpdateWorker.run();
    }

}
