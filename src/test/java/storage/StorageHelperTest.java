/*
 * Checks that StorageHelper.getInstance follows the context it is given: data written through one
 * context's files dir is not seen through another, and reads are typed by the class asked for.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Objects kept under a key in the files dir of the app that asks, read back by class. */
@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @Test
    public void keepsObjectsInTheAskingAppsFilesDir() {
        Application app = RuntimeEnvironment.getApplication();
        File earlierDir = new File(app.getCacheDir(), "earlier");
        earlierDir.mkdirs();
        // An earlier app (as a previous test's) that used the helper first.
        Context earlier = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public File getFilesDir() {
                return earlierDir;
            }
        };
        StorageHelper.getInstance(earlier).putObject("CardList", new ArrayList<>(List.of("old")));

        StorageHelper storage = StorageHelper.getInstance(app);
        // The earlier write lives in earlierDir, so the real app finds nothing.
        assertNull(storage.getObject("CardList", ArrayList.class));
        storage.putObject("CardList", new ArrayList<>(List.of("card")));
        // A key is kept as store_<key>.ser in the files dir.
        assertTrue(new File(app.getFilesDir(), "store_CardList.ser").isFile());
        assertEquals("card", StorageHelper.getInstance(app).getObject("CardList", ArrayList.class).get(0));
        // Asking for a class the stored object is not yields null rather than an exception.
        assertNull(storage.getObject("CardList", String.class));
        assertNull(storage.getObject("missing", ArrayList.class));
    }
}
