/*
 * Builds recommended moments by running SQL templates over imported assets, stores them, and
 * serves the stored list ordered by priority. getMoments arms an auto-refresh driven by tag
 * updates and returns the repository stream. Each refresh runs these steps in order: request
 * templates, reopen the assets database, import assets, run the pre-SQL statements and then each
 * template, report per-type counts, copy createTime from stored moments with the same id, and
 * insert the result. The two volatile flags make refreshMoments and startAutoRefresh return early
 * while a refresh or an auto-refresh subscription is flagged as active.
 */
package cn.lorriren.moment.domain.usecase;

import android.text.TextUtils;

import cn.lorriren.domain.core.model.TagStore;
import cn.lorriren.moment.domain.entity.AssetImporter;
import cn.lorriren.moment.domain.entity.Moment;
import cn.lorriren.moment.domain.entity.SqlTemplate;
import cn.lorriren.moment.domain.entity.TemplateExecutor;
import cn.lorriren.moment.domain.model.TemplateStore;
import cn.lorriren.moment.domain.repository.MomentRepository;
import cn.lorriren.moment.domain.sqldb.MomentAssetsRepository;
import cn.lorriren.utils.ListUtils;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.monitor.MonitorKit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@SuppressWarnings("WeakerAccess")
public class StartMomentRecommend {
    private final String TAG = "StartMomentRecommend";
    private AssetImporter assetImporter;
    private TemplateExecutor templateExecutor;
    private TemplateStore templateStore;
    private MomentRepository momentRepository;
    private MomentAssetsRepository momentAssetsRepository;
    private TagStore tagStore;
    /**
     * Set in the refresh observer's onSubscribe and cleared on onError or onComplete;
     * refreshMoments returns early while it is true.
     */
    private volatile boolean isWorking;
    /**
     * Set when the tag-update subscription starts and cleared when it errors or completes, so a
     * later call to startAutoRefresh can subscribe again.
     */
    private volatile boolean isAutoRefreshEnable;

    @Inject
    public StartMomentRecommend(AssetImporter assetImporter,
                                TemplateExecutor templateExecutor,
                                TemplateStore templateStore,
                                MomentRepository momentRepository,
                                MomentAssetsRepository momentAssetsRepository,
                                TagStore tagStore) {
        this.assetImporter = assetImporter;
        this.templateExecutor = templateExecutor;
        this.templateStore = templateStore;
        this.momentRepository = momentRepository;
        this.momentAssetsRepository = momentAssetsRepository;
        this.tagStore = tagStore;
    }

    /**
     * Arms auto-refresh first, which does nothing if it is already on, then hands back the stored
     * moments; a refresh triggered here writes to the repository later on an io thread.
     */
    public Observable<List<Moment>> getMoments() {
        startAutoRefresh();
        return queryMoments();
    }

    public void startAutoRefresh() {
        if (isAutoRefreshEnable) {
            return;
        }
        // The first tag update triggers a refresh 6 seconds later. concat subscribes to the second
        // stream only after that first item passes; it drops that stream's first emission and then
        // keeps only the last update in each 30-second window. Example: updates at 0s, 40s, 45s
        // and 50s give refreshes near 6s and one more carrying the 50s update.
        Observable.concat(
                tagStore.getUpdate().take(1).delay(6, TimeUnit.SECONDS),
                tagStore.getUpdate().skip(1).throttleLast(30, TimeUnit.SECONDS))
                .doOnNext(integer -> {
                    refreshMoments();
                })
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs during the subscribe call, so the flag is set before
                        // any refresh can fire.
                        isAutoRefreshEnable = true;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        LogUtils.d(TAG, "triger auto refresh");
                    }

                    @Override
                    public void onError(Throwable e) {
                        isAutoRefreshEnable = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        isAutoRefreshEnable = false;
                    }
                });
    }

    public void refreshMoments() {
        if (isWorking) {
            LogUtils.e(TAG, "isWorking, ignore refresh");
            return;
        }
        // requestTemplates returns a boolean; false or an empty template list ends the chain with
        // no item, and onComplete then clears isWorking without touching the database.
        Observable.just(0).map(integer -> templateStore.requestTemplates())
                .filter(b -> b)
                .filter(b -> templateStore.getTemplates().size() > 0)
                .doOnNext(b -> momentAssetsRepository.reopenDB())
                .flatMapSingle(b -> assetImporter.importAssets())
                .map(b -> {
                    // The finally block releases the importer whether executeSql or logResult
                    // succeeds or throws; on a throw the error still reaches onError.
                    try {
                        List<Moment> list = executeSql();
                        logResult(list);
                        return list;
                    } finally {
                        assetImporter.release();
                    }
                })
                .map(list -> inheritCreateTime(list))
                .doOnNext(list -> saveMoments(list))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<Moment>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // With subscribeOn, onSubscribe is called on the caller's thread before
                        // the work is scheduled, so isWorking is already true when refreshMoments
                        // returns.
                        isWorking = true;
                    }

                    // Results are persisted by the doOnNext step above, so nothing is needed here.
                    @Override
                    public void onNext(List<Moment> moments) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isWorking = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        isWorking = false;
                    }
                });
    }

    /**
     * Blocks for the first emission of the stored moments and indexes them by id. A new moment
     * whose id is already stored keeps the stored createTime. Example: stored "a" has createTime
     * 100, so new "a" gets 100, while a new "b" keeps its own value. If two stored moments share
     * an id, the later one in priority order wins.
     */
    private List<Moment> inheritCreateTime(List<Moment> moments) {
        List<Moment> oldMoments = momentRepository.getAllOrderByPriority().blockingFirst();
        Map<String, Moment> map = new HashMap<>();
        for (Moment oldMoment : oldMoments) {
            map.put(oldMoment.id, oldMoment);
        }
        for (Moment newMoment : moments) {
            Moment oldMoment = map.get(newMoment.id);
            if (oldMoment != null) {
                newMoment.createTime = oldMoment.createTime;
            }
        }
        return moments;
    }

    private Observable<List<Moment>> queryMoments() {
        return momentRepository.getAllOrderByPriority();
    }

    private void saveMoments(List<Moment> moments) {
        momentRepository.insert(moments);
    }


    /**
     * Per-type accumulator used only by logResult: the number of moments and the total number of
     * assets for one type.
     */
    class AnalyticMomentTypeInfo {
        int typeCount;
        int typeAssetCount;

        private AnalyticMomentTypeInfo() {}
    }

    /**
     * Groups moments by type and reports two metrics per type. Example: two type-3 moments, one
     * with 4 assets and one with null assets, report topicsNumber ("3", "2") and
     * topicsPhotosNumber ("3", "4"). An empty or null list reports nothing.
     */
    private void logResult(List<Moment> list) {
        if (ListUtils.isEmpty(list)) {
            return;
        }
        Map<Integer, AnalyticMomentTypeInfo> map = new HashMap<>();
        for (Moment moment : list) {
            AnalyticMomentTypeInfo momentTypeInfo = map.get(moment.type);
            if (momentTypeInfo == null) {
                momentTypeInfo = new AnalyticMomentTypeInfo();
                map.put(moment.type, momentTypeInfo);
            }
            momentTypeInfo.typeCount++;
            momentTypeInfo.typeAssetCount += moment.assets == null ? 0 : moment.assets.size();
        }
        for (Map.Entry<Integer, AnalyticMomentTypeInfo> entry : map.entrySet()) {
            MonitorKit.moment("topicsNumber", String.valueOf(entry.getKey()), String.valueOf(entry.getValue().typeCount));
            MonitorKit.moment("topicsPhotosNumber", String.valueOf(entry.getKey()), String.valueOf(entry.getValue().typeAssetCount));
        }
    }

    /**
     * Runs the pre-SQL first, then the templates in order, concatenating their results. Because
     * the check is index++ > max, positions 0 through max run; for example, max = 2 runs three
     * templates and breaks on the fourth. A null template still uses up a position. A template
     * that throws is logged and skipped, and a null result adds nothing.
     */
    private List<Moment> executeSql() {
        execPreSql();
        List<Moment> moments = new ArrayList<>();
        List<SqlTemplate> tempList = templateStore.getTemplates();
        int index = 0;
        int max = templateStore.getMaxCount();
        for (SqlTemplate template : tempList) {
            if (index++ > max) {
                break;
            }
            if (template == null) {
                continue;
            }
            List<Moment> list;
            try {
                list = templateExecutor.exec(template);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            LogUtils.d(TAG,
                    list == null ? "moments is null" : "moments : " + list.size());
            if (list != null) {
                moments.addAll(list);
            }
        }
        return moments;
    }

    /**
     * Runs each non-empty statement through the executor. An exception here is not caught, so it
     * aborts executeSql and the whole refresh ends in onError.
     */
    private void execPreSql() {
        List<String> sqls = templateStore.getPreSqls();
        if (ListUtils.isEmpty(sqls)) {
            return;
        }
        for (String sql : sqls) {
            if (!TextUtils.isEmpty(sql)) {
                templateExecutor.execSingleSql(sql);
            }
        }
    }
}
