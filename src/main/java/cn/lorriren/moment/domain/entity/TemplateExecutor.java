/*
 * Runs one SqlTemplate against the moment asset database and turns its results into Moment
 * objects. exec creates the working table, logs its row count, and then builds moments. With a
 * group query it builds one Moment per result row, passing that row's values as parameters to the
 * asset and meta queries. Without one it builds a single Moment with null parameters. After that
 * it runs cleanup and asks the repository to remove every asset id used. AssetStore is read only
 * to find each moment's newest asset time.
 */
package cn.lorriren.moment.domain.entity;

import android.database.Cursor;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.moment.domain.sqldb.MomentAssetsRepository;
import cn.lorriren.utils.DebugUtil;
import cn.lorriren.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class TemplateExecutor {
    private final static String TAG = "TemplateExecutor";
    private MomentAssetsRepository momentAssetsRepository;

    private AssetStore assetStore;

    @Inject
    public TemplateExecutor(MomentAssetsRepository momentAssetsRepository, AssetStore assetStore) {
        this.momentAssetsRepository = momentAssetsRepository;
        this.assetStore = assetStore;
    }

    public void execSingleSql(String sql){
        momentAssetsRepository.execSql(sql);
    }

    public List<Moment> exec(SqlTemplate template) {

        LogUtils.d(TAG, "exec:" + template.createTable);
        DebugUtil.printStep("TemplateExecutor.exec");
        // The count query below and the default cleanup both name momentAssetTable, so createTable
        // is expected to build that table.
        momentAssetsRepository.execSql(template.createTable);
        DebugUtil.printStep("TemplateExecutor.createTable");
        // This is a diagnostic only: it logs e.g. [count: , 42]. Any exception is printed and
        // ignored, so building moments still goes ahead.
        try {
            Cursor cursor = momentAssetsRepository.group("select count(*) from momentAssetTable");
            List<String> result = new ArrayList<>();
            result.add("count: ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int columnCount = cursor.getColumnCount();
                    for (int colindex = 0; colindex < columnCount; colindex++) {
                        result.add(cursor.getString(colindex));
                    }
                }
                LogUtils.d(TAG, result.toString());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Moment> moments = new ArrayList<>();
        // Without a group query exactly one Moment is produced, even if its asset query returns no
        // ids.
        if (template.group != null) {
            moments.addAll(group(template));
        } else {
            moments.add(createMoment(template, null));
        }

        // Cleanup waits until all moments are built, because the asset and meta queries read the
        // working table it drops.
        cleanUp(template);
        removeUsedAsset(moments);
        return moments;
    }

    /**
     * The ids go into a set, so an asset shared by moments is removed once: moments [a,b] and
     * [b,c] give three removals.
     */
    private void removeUsedAsset(List<Moment> moments) {
        Set<String> removeSet = new HashSet<>();
        for (Moment moment : moments) {
            for (String asset : moment.getAssets()) {
                removeSet.add(asset);
            }
        }

        LogUtils.d(TAG, "removeUsedAsset:" + removeSet.size());

        for (String assetId : removeSet) {
            momentAssetsRepository.removeAsset(assetId);
        }
    }

    private void cleanUp(SqlTemplate template) {
        // A template's own clean SQL replaces the default drop. IF EXISTS keeps the default from
        // failing when the table is already gone.
        if (template.clean != null) {
            momentAssetsRepository.execSql(template.clean);
        } else {
            momentAssetsRepository.execSql("DROP TABLE IF EXISTS momentAssetTable;");
        }
    }

    /**
     * Each result row becomes a params array of its column values as strings, in column order,
     * e.g. row ("Paris", "3") gives {"Paris","3"}. A null cursor or zero rows yields an empty
     * list, so exec then makes no moments and removes nothing.
     */
    private List<Moment> group(SqlTemplate template) {
        List<Moment> moments = new ArrayList<>();
        LogUtils.d(TAG, "group: " + template.group);
        Cursor cursor = momentAssetsRepository.group(template.group);
        if (cursor == null) {
            LogUtils.e(TAG, "group return null");
            return moments;
        }
        if (cursor.getCount() == 0) {
            LogUtils.e(TAG, "group cursor empty");
            cursor.close();
            return moments;
        }
        LogUtils.e(TAG, "group cursor.count:" + cursor.getCount());

        while (cursor.moveToNext()) {
            int columnCount = cursor.getColumnCount();
            String[] params = new String[columnCount];
            for (int colindex = 0; colindex < columnCount; colindex++) {
                params[colindex] = cursor.getString(colindex);
            }
            LogUtils.d(TAG, "params:" + Arrays.toString(params));
            moments.add(createMoment(template, params));
        }
        cursor.close();
        return moments;
    }

    /**
     * createTime is the clock at build time. lastCreationTime is the largest creation time among
     * the ids that AssetStore knows, and it stays 0 if none are found: times 100, 300 and 200 give
     * 300.
     */
    private Moment createMoment(SqlTemplate template, String[] params) {
        List<String> assetIds = queryAssets(template, params);
        long createTime = System.currentTimeMillis();
        // newest creation time among the moment's assets
        long lastCreationTime = 0;
        for (String assetId : assetIds) {
            Asset asset = assetStore.getAsset(assetId);
            if (asset != null) {
                long creationTime = asset.getCreationTime();
                if (creationTime > lastCreationTime) {
                    lastCreationTime = creationTime;
                }
            }
        }

        // The meta query gets the same params as the asset query, so both describe the same group
        // row.
        Moment moment = new Moment(getMeta(template, params), template.priority, createTime, lastCreationTime);
        DebugUtil.printStep("TemplateExecutor.createMoment");
        if (assetIds != null) {
            moment.assets = assetIds;
        }
        LogUtils.d(TAG, "createMoment:" + moment);
        return moment;
    }

    private MomentMeta getMeta(SqlTemplate template, String[] params) {
        MomentMeta meta = momentAssetsRepository.momentMeta(template.meta, params);
        LogUtils.d(TAG, "getMeta:" + meta);
        return meta;
    }

    private List<String> queryAssets(SqlTemplate template, String[] params) {
        List<String> assetIds = momentAssetsRepository.queryAssets(template.queryAssets, params);
        LogUtils.d(TAG, "queryAssets:" + assetIds.size());
        return assetIds;
    }
}
