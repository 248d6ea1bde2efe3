/*
 * Drives the offline demo setup through static state: the app context is set, CacheLocation picks
 * a cache folder, and AdConfigLoader reads ads.cfg from that folder. A truncated ads.cfg first
 * makes pickAdStream throw VASTException. DemoContentInstaller.install then replaces an older
 * version marker with the 2.0 one and copies the bundled video byte for byte. Each change to
 * ads.cfg is followed by AdConfigLoader.load before pickAdStream is checked, so the checks reflect
 * the config as last loaded.
 */
package co.brivalix.localstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContextWrapper;

import co.brivalix.adconfig.AdConfigLoader;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.VASTException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The offline demo is installed from the host's Offline assets into the cache folder, and
 * ads.cfg then picks a VAST file for a placement.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoContentInstallerTest {

    @Test
    public void installsTheDemoAndPicksAnAdForAPlacement() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrivalixSDK.SetAppContext(activity);
        // With no external storage the cache goes to the app's own cache folder.
        CacheLocation.init(new ContextWrapper(activity) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        // This holds because the wrapper above reports no external cache folder, leaving
        // CacheLocation to fall back to the activity's internal one.
        assertTrue(CacheLocation.getCacheDir().getPath().startsWith(activity.getCacheDir().getPath()));
        // Re-initialised with the plain activity, so the rest of the test uses whichever folder
        // CacheLocation chooses when nothing is overridden.
        CacheLocation.init(activity);
        File oldMarker = new File(CacheLocation.getCacheDir(), "DemoVersion/.demoVersion-1.0");
        oldMarker.getParentFile().mkdirs();
        assertTrue(oldMarker.createNewFile());

        // A cut-off ads.cfg leaves the loader refusing with a VASTException.
        Files.write(new File(CacheLocation.getCacheDir(), "ads.cfg").toPath(), "{\"Placements\": [".getBytes("UTF-8"));
        AdConfigLoader.load();
        try {
            AdConfigLoader.pickAdStream("1234-5678-9012");
            fail("a config that failed to read has no ad");
        } catch (VASTException expected) {
        }

        // Runs while the truncated ads.cfg is still in place, so the successful pick after the
        // next load shows that install leaves a readable ads.cfg.
        DemoContentInstaller.install();

        assertTrue(new File(CacheLocation.getCacheDir(), "DemoVersion/.demoVersion-2.0").exists());
        assertFalse(oldMarker.exists());
        // Comparing whole byte arrays fails on any differing or missing byte, not just on a size
        // mismatch.
        assertArrayEquals(read(activity.getAssets().open("Offline/Video/demo.mp4")),
                read(new java.io.FileInputStream(new File(CacheLocation.getCacheDir(), "Video/demo.mp4"))));

        AdConfigLoader.load();
        assertArrayEquals(read(activity.getAssets().open("Offline/VAST/demo-ad.xml")),
                read(AdConfigLoader.pickAdStream("1234-5678-9012")));
        try {
            AdConfigLoader.pickAdStream("9999-9999-9999");
            fail("a placement missing from ads.cfg has no ad");
        } catch (VASTException expected) {
        }

        // Keys the loader does not know are passed over, at the top and in a placement.
        Files.write(new File(CacheLocation.getCacheDir(), "ads.cfg").toPath(), ("{\"Version\": {\"Major\": 2}, \"Placements\": "
                + "[{\"ID\": \"1234-5678-9012\", \"Name\": \"Demo\", \"Ads\": [\"demo-ad.xml\"]}]}").getBytes("UTF-8"));
        AdConfigLoader.load();
        assertArrayEquals(read(activity.getAssets().open("Offline/VAST/demo-ad.xml")),
                read(AdConfigLoader.pickAdStream("1234-5678-9012")));
    }

    /**
     * Drains the stream in 1024-byte chunks until read returns -1, then closes it, so both asset
     * and cached-file streams are released after comparison.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
