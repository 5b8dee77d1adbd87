/*
 * Lays out makeup packs as folders under the shop's makeup download path. Each folder gets an
 * optional string.json of names and a set modified time. The test then lists the templates
 * ResManager finds and compares their English names, joined into one string. The expected list
 * puts the downloaded packs first and the bundled Natural, Peach and Rosy after them.
 */
package com.melnetor.selfie.makeup.res;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cydelor.shop.extension.model.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The makeup templates on the device: the shop's downloaded packs, newest first, before the ones
 * in the assets; a pack still unpacking or without its names is not offered.
 */
@RunWith(RobolectricTestRunner.class)
public class ResManagerTest {

    /**
     * Makes the folder under DOWNLOAD_FILE_PATH_ES_MAKEUPV2, and writes names as string.json in
     * UTF-8 only when names is not null; a null leaves the folder without that file. The modified
     * time is set last because writing a file into a folder changes the folder's own time.
     */
    private static void pack(String name, String names, long modified) throws Exception {
        File folder = new File(ResourceUtil.DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + name);
        folder.mkdirs();
        if (names != null) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "string.json"))) {
                out.write(names.getBytes("UTF-8"));
            }
        }
        folder.setLastModified(modified);
    }

    @Test
    public void downloadedPacksComeNewestFirstBeforeTheBundledOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        pack("makeup_old", "{\"default\":\"Old\"}", 1000000L);
        pack("makeup_new", "{\"default\":\"New\",\"zh_CN\":\"新\"}", 2000000L);
        // Although it has the newest time, this folder ends in ResourceUtil.TEMP and is expected
        // to be left out, as is makeup_broken, which has no string.json.
        pack("makeup_unpacking" + ResourceUtil.TEMP, "{\"default\":\"Temp\"}", 3000000L);
        pack("makeup_broken", null, 4000000L);

        List<String> names = new ArrayList<>();
        for (LocalTemplate template : new ResManager(app).getLocalTemplate(app)) {
            names.add(template.getENName());
        }
        // Each name is the pack's "default" entry: New (time 2000000) comes before Old (time
        // 1000000), and the bundled templates follow.
        assertEquals("[New, Old, Natural, Peach, Rosy]", names.toString());
    }
}
