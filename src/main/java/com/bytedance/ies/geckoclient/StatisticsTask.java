/*
 * Background task that reports one statistics event to the server through the Api, identified by a
 * type code and an id, along with the device id.
 */
package com.bytedance.ies.geckoclient;

import java.io.IOException;

class StatisticsTask extends BaseTask {
    /**
     * Values for statsType: download results are 0 and 1, activation results are 2 and 3.
     */
    static final int ACTIVATE_FAIL = 3;
    static final int ACTIVATE_SUCCESS = 2;
    static final int DOWNLOAD_FAIL = 1;
    static final int DOWNLOAD_SUCCESS = 0;
    private int id = -1;
    private int statsType = -1;

    public StatisticsTask(Api api, int statsType, int id) {
        super(api);
        this.statsType = statsType;
        this.id = id;
    }

    public void run() {
        try {
            api().statistics(this.statsType, GeckoClient.getDeviceId(), this.id);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
