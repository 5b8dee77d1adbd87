/*
 * Writes three stamp categories to disk, marks Dogs in ResourceOrder and resets
 * StampCategoryFactory. It then checks the order and contents of the catalogue that getCates
 * builds. The three categories hold 6, 7 and 5 stamps; Few, with 5, is not in the catalogue, while
 * Cats and Dogs are. The built-in Emojis and Animalface come after the downloaded ones.
 */
package com.cydelor.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.melnetor.base.ResourceOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The stamp catalogue the editor's sticker panel shows: time stamps, downloaded categories in the
 * order they were used, the other downloaded ones, then the built-in ones.
 */
@RunWith(RobolectricTestRunner.class)
public class StampCategoryFactoryTest {

    /**
     * Creates the parent folders first, then writes the text as UTF-8 and replaces any file
     * already there.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** A downloaded category of that many stamps (each a folder with its pictures). */
    private static void downloaded(Context context, String folder, String name, int count) throws Exception {
        File root = new File(context.getFilesDir(), ".CandySelfie/" + folder);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < count; i++) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                    new FileOutputStream(mkdirs(new File(root, "s" + i + "/stamp.png"))));
            write(new File(root, "s" + i + "/thumb.png"), "");
            // A comma goes before every entry except the first, so the JSON array has no trailing
            // comma.
            list.append(i == 0 ? "" : ",").append("\"s").append(i).append('"');
        }
        write(new File(root, "config.json"), "{\"name\":\"" + name + "\",\"list\":[" + list + "]}");
    }

    /**
     * Returns the same file, so the call can be passed straight to a FileOutputStream.
     */
    private static File mkdirs(File file) {
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void listsTimeDownloadedAndBuiltInCategories() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        com.melnetor.selfie.FreshConfig.reset();
        downloaded(context, "stamp_cats", "Cats", 6);
        downloaded(context, "stamp_dogs", "Dogs", 7);
        downloaded(context, "stamp_few", "Few", 5);
        // This record is what puts Dogs ahead of Cats, though Cats' folder was written first.
        ResourceOrder.add(0, 7, "dogs");
        // The reset comes after the folders and the order are written and before getCates, so the
        // catalogue is built from them.
        StampCategoryFactory.reset();

        List<StampCategory> cates = StampCategoryFactory.getCates(context);

        List<String> names = new ArrayList<>();
        for (StampCategory cate : cates) {
            names.add(cate.getName());
        }
        // Few, with only 5 stamps, is missing between Cats and the built-in categories.
        assertEquals("[Time, Dogs, Cats, Emojis, Animalface]", names.toString());
        assertTrue(cates.get(0).getStamps().get(0) instanceof TimeStamp);
        assertEquals("stamps/times/0", cates.get(0).getStamps().get(0).getPath());
        Stamp dog = cates.get(1).getStamps().get(2);
        // The third Dogs stamp prints as its folder, "/s2".
        assertEquals("/s2", dog.toString());
        assertNotNull(dog.createStamp());
        // cates.get(3) is Emojis, a built-in category, whose stamps must decode as well.
        assertNotNull(cates.get(3).getStamps().get(0).createStamp());
    }
}
