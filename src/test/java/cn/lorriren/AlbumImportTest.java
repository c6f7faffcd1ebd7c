/*
 * Checks, on a Robolectric device, what happens to media listed in the test MediaStore. They
 * should become asset entries, stored assets, folders and query results, and a photo's GPS
 * position should be sent to a loopback server that answers the location request. setUp resets
 * TestAlbum and starts a new server; tearDown stops it. Each test adds its media, creates the
 * client, then builds a component and blocks on that component's streams until the expected lists
 * appear.
 */
package cn.lorriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.provider.MediaStore;

import cn.lorriren.dicomponent.AppComponent;
import cn.lorriren.dicomponent.DaggerAppComponent;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.AssetQuery;
import cn.lorriren.domain.core.entity.Folder;
import cn.lorriren.domain.core.entity.Resource;
import cn.lorriren.repository.persistent.AssetRepositoryImpl;
import cn.lorriren.sdkcv.LorrirenClient;
import cn.lorriren.sdkcv.LorrirenClientConfig;

import com.ss.android.evvidex.LoopbackApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumImportTest {

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        TestAlbum.reset();
        // Every test gets its own server. Replies registered in one test therefore never answer
        // requests from another.
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void importsMediaStoreIntoTheDatabaseAndAnswersQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File camera = new File(app.getFilesDir(), "DCIM/Camera");
        // The photo is taken at 2,000,000 and the video at 1,000,000. The MediaStore lists the
        // newest first, so the photo is expected at index 0 and the video at index 1.
        String photo = TestAlbum.addImage(new File(camera, "photo.jpg"), Color.BLACK, Color.WHITE, 2_000_000L);
        String video = TestAlbum.addVideo(new File(camera, "clip.mp4"), 1_000_000L);
        // The photo was taken in Hangzhou: the location API (on the album host) resolves its position.
        TestAlbum.locate(photo, 30.25, 120.17);
        // The reply maps the photo's uid to location id "h1" and gives h1's country, province and
        // city. Later the test expects the stored asset to carry "h1" and the stored location to
        // carry this city.
        api.reply("/v1/locations", "{\"code\":0,\"data\":{\"id_to_hash\":{\"" + Resource.computeUid(photo)
                + "\":\"h1\"},\"locations\":{\"h1\":{\"country\":\"中国\",\"province\":\"浙江\",\"city\":\"杭州\"}}}}");
        LorrirenClient.create(app, new LorrirenClientConfig.Builder().setFileDir(app.getFilesDir().getPath()).build());
        AppComponent component = DaggerAppComponent.create();

        component.init().init();
        // The stream can emit partial lists while the import runs. The filter waits for the list
        // that holds both items, and the 30 s timeout makes the test fail instead of hanging.
        List<AssetEntry> entries = component.getAssetEntries().getAll()
                .filter(list -> list.size() == 2).timeout(30, TimeUnit.SECONDS).blockingFirst();

        assertEquals(photo, entries.get(0).resourcePath);
        Asset asset = entries.get(0).asset;
        assertEquals("image/jpeg", asset.getMime());
        // 64 is the width that addImage writes into the JPEG and into its MediaStore row.
        assertEquals(64, asset.getWidth());
        assertEquals(2_000_000L, asset.getCreationTime());
        assertEquals(Asset.TYPE_VIDEO, entries.get(1).asset.getType());
        List<String> stored = new ArrayList<>();
        // Repository reads run on an io thread through offMain. The ids read back show that both
        // entries were also written to the database.
        for (Asset a : TestAlbum.offMain(() -> new AssetRepositoryImpl().getAllAssets().blockingFirst())) {
            stored.add(a.getLocalId());
        }
        assertTrue(stored.contains(asset.getLocalId()) && stored.contains(entries.get(1).asset.getLocalId()));

        // Excluding video leaves only the photo.
        List<AssetEntry> photos = component.getAssetEntriesByQuery()
                .getAll(AssetQuery.create().excludeVideo()).blockingFirst();
        assertEquals(1, photos.size());
        assertEquals(photo, photos.get(0).resourcePath);
        // Both files sit under DCIM/Camera. The test therefore expects a single folder with that
        // path, holding both assets.
        Collection<Folder> folders = component.getGetFolder().get().blockingFirst();
        assertEquals(1, folders.size());
        assertEquals(camera.getAbsolutePath(), folders.iterator().next().path);
        assertEquals(2, component.getFolderAssets().get(camera.getAbsolutePath()).blockingFirst().size());
        assertNotNull(component.getGetAssetEntry().get(video));

        // The location lookup finishes later than the import. await keeps re-reading the stored
        // assets until the photo's row carries location id "h1".
        LoopbackApi.await(() -> TestAlbum.offMain(() -> new AssetRepositoryImpl().getAllAssets().blockingFirst())
                .stream().anyMatch(a -> a.getLocalId().equals(asset.getLocalId()) && "h1".equals(a.getLocationId())));
        assertEquals("杭州", TestAlbum.offMain(() -> new AssetRepositoryImpl().getLocation("h1")).city);
        // The body sent to the location path must contain the photo's latitude, 30.25.
        assertTrue(new String(api.sentTo("/v1/locations").get(0).body, StandardCharsets.UTF_8).contains("30.25"));
    }

    @Test
    public void aNewPhotoJoinsItsFolderOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File camera = new File(app.getFilesDir(), "DCIM/Camera");
        // The test waits until the folder list shows one folder before it adds the second photo.
        // Without that wait, the later emission could not be told apart from the first import.
        TestAlbum.addImage(new File(camera, "a.jpg"), Color.BLACK, Color.WHITE, 2_000_000L);
        LorrirenClient.create(app, new LorrirenClientConfig.Builder().setFileDir(app.getFilesDir().getPath()).build());
        AppComponent component = DaggerAppComponent.create();
        component.getGetFolder().get().filter(folders -> folders.size() == 1)
                .timeout(30, TimeUnit.SECONDS).blockingFirst();

        TestAlbum.addImage(new File(camera, "b.jpg"), Color.WHITE, Color.BLACK, 3_000_000L);
        // Tells observers of the external files URI that the MediaStore changed. The wait below
        // then expects the folder to take in b.jpg.
        app.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);

        // The filter waits for the update. The assertion then requires exactly 2 entries, so b.jpg
        // must appear once and a.jpg must not be counted twice.
        Folder folder = component.getGetFolder().get().map(folders -> folders.iterator().next())
                .filter(f -> f.AssetEntries.size() > 1).timeout(30, TimeUnit.SECONDS).blockingFirst();
        assertEquals(2, folder.AssetEntries.size());
    }
}
