/*
 * Checks that people, their cover faces and moments are built from rows written straight into the
 * databases, with no recognition run. The test waits for the client's asset stream to list the
 * photo. It then writes, on an io thread, a person tag, a person, a cluster, a face, a
 * face–cluster link, a tag–asset link and a moment. After that it calls init and reads everything
 * back through the people and moment APIs. Last, it renames the person through markPeoples and
 * reads the new name back.
 */
package cn.lorriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import cn.lorriren.cv.domain.people.entity.Cluster;
import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.entity.FaceClusterRelation;
import cn.lorriren.cv.domain.people.entity.Feature;
import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.entity.PeopleMarkReq;
import cn.lorriren.cv.domain.people.entity.PeopleQuery;
import cn.lorriren.cv.domain.people.entity.Region;
import cn.lorriren.dicomponent.DiComponents;
import cn.lorriren.domain.core.entity.Resource;
import cn.lorriren.domain.core.entity.Tag;
import cn.lorriren.domain.core.entity.TagAssetRelation;
import cn.lorriren.moment.domain.entity.Moment;
import cn.lorriren.moment.domain.entity.MomentMeta;
import cn.lorriren.repository.persistent.ClusterRepositoryImpl;
import cn.lorriren.repository.persistent.FaceClusterRelationRepoImpl;
import cn.lorriren.repository.persistent.FaceRepositoryImpl;
import cn.lorriren.repository.persistent.MomentRepositoryImpl;
import cn.lorriren.repository.persistent.PeopleRepositoryImpl;
import cn.lorriren.repository.persistent.TagAssetRelationRepositoryImpl;
import cn.lorriren.repository.persistent.TagRepositoryImpl;
import cn.lorriren.sdkcv.LorrirenClient;
import cn.lorriren.sdkcv.LorrirenClientConfig;
import cn.lorriren.sdkcv.moment.EpMoment;
import cn.lorriren.sdkcv.people.EpPeople;

import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PeopleMomentTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with new databases and a new component.
        TestAlbum.reset();
    }

    @Test
    public void peopleAndMomentsComeFromStoredData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String photo = TestAlbum.addImage(new File(app.getFilesDir(), "DCIM/p.jpg"), Color.BLACK, Color.WHITE, 5_000_000L);
        LorrirenClient client = LorrirenClient.create(app,
                new LorrirenClientConfig.Builder().setFileDir(app.getFilesDir().getPath()).build());
        // The rows below refer to the photo's asset, so the photo must be imported before they are
        // written.
        client.assetStoreApi().getAssetEntries().filter(list -> !list.isEmpty())
                .timeout(30, TimeUnit.SECONDS).blockingFirst();
        // Each row below refers to the photo by this uid.
        String assetId = Resource.computeUid(photo);
        TestAlbum.offMain(() -> {
            // Id 77 ties the tag, the person, the cluster's person, and the tag–asset link
            // together. The later rename also targets 77.
            new TagRepositoryImpl().insert(Tag.create(77, "", Tag.TYPE_PEOPLE));
            new PeopleRepositoryImpl().insert(new People(77, 77, 0, "Ann", People.TYPE_NORMAL));
            Cluster cluster = new Cluster();
            cluster.setId(5);
            cluster.setPeopleId(77);
            new ClusterRepositoryImpl().insert(cluster);
            // Face 900 lies on the photo, with a region from 0.25 to 0.75 on each axis. The cover
            // assertion expects a left edge of 0.25. Face 900 is linked to cluster 5, and cluster
            // 5 belongs to person 77.
            new FaceRepositoryImpl().upsert(Collections.singletonList(Face.create(900, assetId,
                    Feature.create(new float[]{1f, 0f}), Region.create(0.25f, 0.75f, 0.25f, 0.75f),
                    Face.NO_VIDEO_FRAME, 0f, 0f, 0f)));
            new FaceClusterRelationRepoImpl().upsert(Collections.singletonList(FaceClusterRelation.create(900, 5)));
            new TagAssetRelationRepositoryImpl().insert(new TagAssetRelation(77, assetId));
            MomentMeta meta = new MomentMeta();
            meta.id = "m1";
            meta.title = "Trip";
            meta.type = 2;
            // A moment with id "m1" and title "Trip", whose asset list holds only the photo.
            Moment moment = new Moment(meta, 1, 10L, 5_000_000L);
            moment.assets = Collections.singletonList(assetId);
            new MomentRepositoryImpl().insert(Collections.singletonList(moment));
            // Callable needs a return value. The true here is not checked.
            return true;
        });

        client.init();
        // minCount(1) lets through a person with one asset. The filter waits until the one
        // person's cover URI ends in /face/900, which means the cover comes from the seeded face.
        EpPeople ann = client.peopleApi().getPeoples(PeopleQuery.create().minCount(1)).subscribeOn(Schedulers.io())
                .filter(list -> list.size() == 1 && list.get(0).getCover().getCoverUri().endsWith("/face/900"))
                .timeout(30, TimeUnit.SECONDS).blockingFirst().get(0);
        assertEquals("Ann", ann.getName());
        assertEquals(1, ann.getCount());
        assertEquals(0.25f, ann.getCover().getRegion().left, 0f);
        assertEquals(photo, ann.getCover().getAssetEntry().getResourcePath());
        // Builds the cut-out image of face 900 off the main thread. A non-empty file shows that
        // the face region was cropped from the photo.
        File face = TestAlbum.offMain(() -> DiComponents.getAppComponent().getFaceCutExecutor().makeFaceFileIfNeed(900));
        assertTrue(face.length() > 0);

        // The rename must report success. The next read waits until the first person is named "Bo"
        // and checks that the id is still 77.
        assertTrue(client.peopleApi().markPeoples(PeopleMarkReq.rename(77, "Bo")).blockingFirst());
        List<EpPeople> renamed = client.peopleApi().getPeoples().subscribeOn(Schedulers.io())
                .filter(list -> "Bo".equals(list.get(0).getName())).timeout(30, TimeUnit.SECONDS).blockingFirst();
        assertEquals(77, renamed.get(0).getId());

        // The moment read back keeps the seeded title, and its first asset resolves to the photo's
        // path.
        EpMoment trip = client.momentApi().getMoments().subscribeOn(Schedulers.io())
                .filter(list -> !list.isEmpty()).timeout(30, TimeUnit.SECONDS).blockingFirst().get(0);
        assertEquals("Trip", trip.getTitle());
        assertEquals(photo, trip.getAssets().get(0).resourcePath);
    }
}
