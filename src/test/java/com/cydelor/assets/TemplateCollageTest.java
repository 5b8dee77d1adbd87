/*
 * Writes a template's config.json into its download folder through the same CipherUtil the
 * template reads with, then builds TemplateCollage from that folder. It checks what the template
 * reads: cells, aspect ratios, masks, covers and cover rectangles, in both the keyed-object and
 * the plain-array layouts. It also checks the category helpers that count cells from the title and
 * delete the folder.
 */
package com.cydelor.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.cydelor.challenge.utils.CipherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Downloaded collage templates: their config.json, stored the way the template reads it, in both
 * of its formats.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateCollageTest {

    /** A template folder as a download leaves it; the byte inversion is its own inverse. */
    private static String download(String title, String config) throws IOException {
        // The folder is derived from the title, so each test's title selects its own folder.
        // mkdirs leaves an existing folder as it is.
        File folder = TemplateCollageCategory.getDownloadFolder(RuntimeEnvironment.getApplication(), title);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "config.json"))) {
            new CipherUtil().decrypt(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), out);
        }
        return folder.getAbsolutePath();
    }

    @Test
    public void readsCellsCoversAndMasksOfTheObjectFormat() throws Exception {
        String root = download("hearts 2", "{\"version\":2,\"aspect_ratio\":0.75,\"cells\":["
                + "{\"left\":0,\"top\":0,\"right\":0.5,\"bottom\":1,\"covers\":\"c.png\",\"mask\":\"m0.png\"},"
                + "{\"left\":0.5,\"top\":0,\"right\":1,\"bottom\":1,\"covers\":\"\"}],"
                + "\"covers_full\":{\"frame.png\":{\"left\":0,\"top\":0.1,\"right\":1,\"bottom\":0.9}}}");
        TemplateCollage template = new TemplateCollage(RuntimeEnvironment.getApplication(), root);

        assertEquals(2, template.getCellsCount());
        assertEquals(0.75, template.getAspectRatio(), 1e-9);
        assertEquals(new RectF(0.5f, 0, 1, 1), template.getCells()[1]);
        // Cell 0 spans 0.5 by 1 of the template, and 0.5 is expected: the cell's own width over
        // height, without the template's 0.75.
        assertEquals(0.5, template.getAspectRatio(0), 1e-9);
        assertEquals("m0.png", template.getMask(0));
        // The second cell has no mask key and so no mask, yet the template as a whole still
        // reports one because cell 0 has it.
        assertNull(template.getMask(1));
        assertTrue(template.hasMask());
        assertTrue(template.IsCellsEqualsCovers());
        assertEquals(new RectF(0, 0.1f, 1, 0.9f), template.getCoversFulls().get("frame.png"));
        assertEquals("hearts 2", template.getTitle());
        // The count is taken from the number in the title, so "hearts 2" gives 2 and "frames" in
        // the next test gives 0.
        assertEquals(2, TemplateCollageCategory.getCellCountFromTitle(template.getTitle()));
        assertTrue(TemplateCollageCategory.isResourceExist(RuntimeEnvironment.getApplication(), "hearts 2"));

        TemplateCollageCategory.deleteResourceExist(RuntimeEnvironment.getApplication(), "hearts 2");
        assertFalse(new File(root).exists());
        // The template object built before the deletion reports afterwards that its files are
        // gone.
        assertTrue(template.isResourceFileDeleted());
    }

    @Test
    public void takesSeparateCoverRectanglesFromTheArrayFormat() throws Exception {
        String root = download("frames", "{\"aspect_ratio\":1,\"cells\":[[0,0,1,0.5],[0,0.5,1,1]],"
                + "\"covers\":[\"a.png\",\"a.png\"],\"coversrect\":[[0,0,1,0.6],[0,0.4,1,1]]}");
        TemplateCollage template = new TemplateCollage(RuntimeEnvironment.getApplication(), root);

        assertEquals(new RectF(0, 0.5f, 1, 1), template.getCells()[1]);
        assertEquals(new RectF(0, 0.4f, 1, 1), template.getCoversRect()[1]);
        // The cover rectangles [0,0,1,0.6] and [0,0.4,1,1] differ from the cells [0,0,1,0.5] and
        // [0,0.5,1,1], so covers and cells are not equal.
        assertFalse(template.IsCellsEqualsCovers());
        assertNull(template.getMask());
        assertEquals(0, TemplateCollageCategory.getCellCountFromTitle(template.getTitle()));
    }
}
