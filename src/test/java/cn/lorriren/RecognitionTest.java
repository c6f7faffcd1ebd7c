/*
 * Checks the recognition run. Once recognition has run, every asset should be recorded as
 * recognised, two nearly identical photos should share one similar id, and a third photo should
 * get -1. The run is started either by enabling recognition on a component or by tapping the
 * people tab. The file also checks that a people callback passed inline still receives people
 * after a garbage collection, and that clustering groups face features by likeness. The first two
 * tests share their checks through assertLookAlikesGrouped.
 */
package cn.lorriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.util.Pair;

import cn.lorriren.cv.domain.people.entity.Cluster;
import cn.lorriren.cv.domain.people.entity.CvRecord;
import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.entity.Feature;
import cn.lorriren.cv.domain.people.entity.Region;
import cn.lorriren.dicomponent.AppComponent;
import cn.lorriren.dicomponent.DaggerAppComponent;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.repository.CvSdkRepositoryImpl;
import cn.lorriren.repository.persistent.AssetRepositoryImpl;
import cn.lorriren.repository.persistent.ClusterRepositoryImpl;
import cn.lorriren.repository.persistent.CvRecordRepositoryImpl;
import cn.lorriren.repository.persistent.FaceClusterRelationRepoImpl;
import cn.lorriren.repository.persistent.FaceRepositoryImpl;
import cn.lorriren.repository.persistent.PeopleRepositoryImpl;
import cn.lorriren.repository.persistent.TagAssetRelationRepositoryImpl;
import cn.lorriren.repository.persistent.TagRepositoryImpl;
import cn.lorriren.sdkcv.LorrirenClient;
import cn.lorriren.sdkcv.LorrirenClientConfig;
import cn.lorriren.sdkcv.people.EpPeople;
import cn.lorriren.utils.CtxUtil;

import com.bytedance.bdtracker.LorrirenManager;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.lorriren.home.LorrirenHomeTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RecognitionTest {

    @Before
    public void setUp() throws Exception {
        TestAlbum.reset();
    }

    @Test
    public void recognitionRunStoresRecordsAndGroupsLookAlikes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File camera = new File(app.getFilesDir(), "DCIM/Camera");
        // Photo a has black and white halves. Photo b differs only by a very dark grey left half.
        // Photo c has the colours swapped. The times taken (3,000,000, then 2,999,000, then
        // 2,000,000) put a, b and c at indices 0, 1 and 2, which is the order
        // assertLookAlikesGrouped expects.
        TestAlbum.addImage(new File(camera, "a.jpg"), Color.BLACK, Color.WHITE, 3_000_000L);
        TestAlbum.addImage(new File(camera, "b.jpg"), Color.rgb(8, 8, 8), Color.WHITE, 2_999_000L);
        TestAlbum.addImage(new File(camera, "c.jpg"), Color.WHITE, Color.BLACK, 2_000_000L);
        LorrirenClient.create(app, new LorrirenClientConfig.Builder().setFileDir(app.getFilesDir().getPath()).build());
        AppComponent component = DaggerAppComponent.create();
        List<AssetEntry> entries = component.getAssetEntries().getAll()
                .filter(list -> list.size() == 3).timeout(30, TimeUnit.SECONDS).blockingFirst();

        // In this test, turning recognition on is what starts the run.
        component.setCvEnable().set(true);
        assertLookAlikesGrouped(entries);
    }

    @Test
    @Config(application = EvviDexApplication.class)
    public void thePeopleTabStartsTheRecognitionThatGroupsLookAlikes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File camera = new File(app.getFilesDir(), "DCIM/Camera");
        TestAlbum.addImage(new File(camera, "a.jpg"), Color.BLACK, Color.WHITE, 3_000_000L);
        TestAlbum.addImage(new File(camera, "b.jpg"), Color.rgb(8, 8, 8), Color.WHITE, 2_999_000L);
        TestAlbum.addImage(new File(camera, "c.jpg"), Color.WHITE, Color.BLACK, 2_000_000L);
        // The activity goes through setup, then the people tab is clicked. Idling the main looper
        // runs the work that the click posted.
        LorrirenHomeTabActivity home = Robolectric.buildActivity(LorrirenHomeTabActivity.class,
                LorrirenHomeTabActivity.Launcher.buildIntent("test")).setup().get();
        home.findViewById(R.id.lorriren_home_tab_tv_people).performClick();
        ShadowLooper.idleMainLooper();

        assertLookAlikesGrouped(DaggerAppComponent.create().getAssetEntries().getAll()
                .filter(list -> list.size() == 3).timeout(30, TimeUnit.SECONDS).blockingFirst());
    }

    @Test
    @Config(application = EvviDexApplication.class)
    public void peopleReachACallbackPassedInlineAfterACollection() throws Exception {
        LorrirenHomeTabActivity home = Robolectric.buildActivity(LorrirenHomeTabActivity.class,
                LorrirenHomeTabActivity.Launcher.buildIntent("test")).setup().get();
        List<List<? extends EpPeople>> answers = new CopyOnWriteArrayList<>();
        // The callback is passed inline, so the test holds no reference to it. Collecting garbage
        // and then awaiting an answer checks that people still reach it.
        LorrirenManager.INSTANCE.observePeoples(home, disposable -> Unit.INSTANCE, 1, (peoples, result) -> {
            answers.add(peoples);
            return Unit.INSTANCE;
        });
        System.gc();
        LoopbackApi.await(() -> !answers.isEmpty());
    }

    /** Once every entry is recognised, the first two (look-alikes) share a similar id and the third has none. */
    private static void assertLookAlikesGrouped(List<AssetEntry> entries) {
        Set<String> ids = new HashSet<>();
        for (AssetEntry entry : entries) {
            ids.add(entry.asset.getLocalId());
        }
        // Waits until the asset ids flagged as recognised cover every entry.
        new CvRecordRepositoryImpl().getAll()
                .filter(records -> recognised(records).containsAll(ids))
                .timeout(30, TimeUnit.SECONDS).blockingFirst();

        Map<String, Long> similar = new HashMap<>();
        for (Asset asset : TestAlbum.offMain(() -> new AssetRepositoryImpl().getAllAssets().blockingFirst())) {
            similar.put(asset.getLocalId(), asset.getSimilarId());
        }
        // The first photo's similar id must be positive and shared by the second. The third must
        // have -1.
        long a = similar.get(entries.get(0).asset.getLocalId());
        assertTrue(a > 0);
        assertEquals(a, (long) similar.get(entries.get(1).asset.getLocalId()));
        assertEquals(-1L, (long) similar.get(entries.get(2).asset.getLocalId()));
    }

    @Test
    public void clusteringGroupsFacesOfOnePerson() {
        // The repositories here are built directly rather than from a component, so the app
        // context is set by hand first.
        CtxUtil.setAppContext(RuntimeEnvironment.getApplication());
        CvSdkRepositoryImpl sdk = new CvSdkRepositoryImpl();
        CvStore cvStore = new CvStore(sdk, new FaceRepositoryImpl(), new CvRecordRepositoryImpl(), null,
                new ClusterRepositoryImpl(), new TagRepositoryImpl(), new TagAssetRelationRepositoryImpl(),
                new FaceClusterRelationRepoImpl(), new PeopleRepositoryImpl(), new AssetStore(new AssetRepositoryImpl()));
        // Face 3's feature points almost the same way as face 1's (cosine about 0.99). Face 4 is
        // at right angles to both of the old faces. The expected groups are therefore {1, 3}, {2}
        // and {4}.
        List<Face> old = new ArrayList<>(Arrays.asList(face(1, 1f, 0f, 0f), face(2, 0f, 1f, 0f)));
        List<Face> added = Arrays.asList(face(3, 0.95f, 0.1f, 0f), face(4, 0f, 0f, 1f));

        // The SDK is initialised before clustering runs.
        sdk.init();
        List<Pair<Boolean, Cluster>> clusters = cvStore.calculateCluster(old, added).blockingFirst();

        Set<Set<Long>> groups = new HashSet<>();
        for (Pair<Boolean, Cluster> pair : clusters) {
            // Groups are compared as sets of sets, so neither the cluster order nor the face order
            // inside a cluster matters.
            groups.add(new HashSet<>(pair.second.faceIds));
        }
        assertEquals(new HashSet<>(Arrays.asList(new HashSet<>(Arrays.asList(1L, 3L)),
                new HashSet<>(Arrays.asList(2L)), new HashSet<>(Arrays.asList(4L)))), groups);
        // The first two clusters must not share an id.
        assertNotEquals(clusters.get(0).second.getId(), clusters.get(1).second.getId());
    }

    private static Face face(long id, float... feature) {
        // Each face is on its own asset, "asset" plus its id, covers the whole frame, and is not
        // from a video.
        return Face.create(id, "asset" + id, Feature.create(feature), Region.create(0f, 1f, 0f, 1f), Face.NO_VIDEO_FRAME, 0f, 0f, 0f);
    }

    private static Set<String> recognised(List<CvRecord> records) {
        Set<String> ids = new HashSet<>();
        for (CvRecord record : records) {
            // Only records flagged as recognised count.
            if (record.isRecognize) {
                ids.add(record.assetId);
            }
        }
        return ids;
    }
}
