package storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns bitmaps into PNG bytes and back, and keeps serializable objects in files under the app's
 * files dir, one file a key, so they survive a restart.
 */
public class StorageHelper {
    private static StorageHelper instance;
    private final Context context;

    private StorageHelper(Context context) {
        this.context = context;
    }

    /**
     * Follows the caller's application context, so files never go to an earlier one's dir.
     */
    public static synchronized StorageHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new StorageHelper(app);
        }
        return instance;
    }

    /**
     * PNG bytes of the bitmap, or null for a null bitmap.
     */
    public byte[] encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public Bitmap decodeBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private File fileFor(String key) {
        return new File(context.getFilesDir(), "store_" + key + ".ser");
    }

    /**
     * Writes the object with Java serialization, replacing what the key held.
     */
    public void putObject(String key, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileFor(key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            Log.e("StorageHelper", "putObject " + key + ": " + e);
        }
    }

    /**
     * The object stored under the key, or null when there is none, it cannot be read or it is not
     * of the given class.
     */
    public <T> T getObject(String key, Class<T> type) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object object = in.readObject();
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (Exception e) {
            Log.e("StorageHelper", "getObject " + key + ": " + e);
            return null;
        }
    }
}
