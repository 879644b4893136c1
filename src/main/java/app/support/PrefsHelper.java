/*
 * Mixes app-wide helpers: shared image-loading options and a timestamp format, keyboard hiding,
 * zip extraction into app storage, image cache eviction, and int and string storage in the
 * package-named SharedPreferences. Instances hold the preferences and write each value with a
 * synchronous commit; the static members need no instance.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import callback.ResultCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.fenvato.birthdaycardmaker.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrefsHelper {

    /**
     * Caches decoded images in memory and on disk, shows ic_empty_ad on failure, and ignores EXIF
     * orientation.
     */
    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(false).resetViewBeforeLoading(true)
            .showImageOnFail(R.drawable.ic_empty_ad).bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * HH is the 24-hour field, so 01:05:09 and 13:05:09 on the same day give _010509 and _130509.
     */
    public static java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd_HHmmss");
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    public PrefsHelper(Context context) {
        super();
        this.context = context;
        // Uses a private file named after the package.
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            // The focused view's window token identifies which window's keyboard to dismiss; with
            // no focus there is nothing to hide.
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean unzip(String storagePath, String zipName, ResultCallback listener) {

        File zipfile = new File(storagePath + File.separator + zipName);
        // Every ".zip" in the name is removed, so pack.zip gives the folder pack.
        File unZipFolder = new File(storagePath, zipName.replace(".zip", ""));
        if (!unZipFolder.exists())
            unZipFolder.mkdirs();

        try {
            ZipInputStream zipInputStream = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(storagePath + File.separator + zipName)));
            ZipEntry zipEntry;
            int count;
            String fileName;
            FileOutputStream fileOutputStream;
            byte[] buffer = new byte[5 * 1024];
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                // Entry names are lowercased and resolved against storagePath itself, not the
                // folder created above, so the entry paths decide where files land.
                fileName = zipEntry.getName().toLowerCase();

                File entryFile = resolveEntryFile(storagePath, fileName.toLowerCase());

                if (zipEntry.isDirectory()) {
                    // if the entry is a directory, make the directory
                    entryFile.mkdirs();
                } else {
                    // Opening fails if the entry's parent directory does not exist yet, which ends
                    // the extraction with false.
                    fileOutputStream = new FileOutputStream(entryFile);
                    while ((count = zipInputStream.read(buffer)) != -1)
                        fileOutputStream.write(buffer, 0, count);
                    fileOutputStream.close();
                    zipInputStream.closeEntry();
                }
            }
            zipInputStream.close();
            // The archive is deleted only after every entry is written.
            if (zipfile.exists())
                zipfile.delete();
            // The listener hears only success; on failure unzip returns false without calling it.
            if (listener != null)
                listener.onResult(true);
            return true;
        } catch (Exception e) {
            Log.e("TAG", "unzippack exception:" + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    private static File resolveEntryFile(String storagePath, String entryName) throws IOException {
        // Both paths are canonicalised so .. segments and symlinks are resolved before comparing.
        File base = new File(storagePath + File.separator).getCanonicalFile();
        File target = new File(storagePath + File.separator + entryName).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling such as /data/packs2 from passing as inside
        // /data/packs.
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        // Example: entry ../x.png resolves above storagePath, throws, and unzip returns false.
        if (!target.equals(base) && !target.getPath().startsWith(basePath))
            throw new IOException("Zip entry outside of target folder: " + entryName);
        return target;
    }

    public int getInt(String key) {
        // Missing keys read as 0.
        return this.prefs.getInt(key, 0);
    }

    public String getString(String key) {
        return this.prefs.getString(key, "");
    }

    /**
     * Drops the imageUrl key from both the memory and disk caches of the shared ImageLoader.
     */
    public void evict(String imageUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.getMemoryCache().remove(imageUrl);
        imageLoader.getDiskCache().remove(imageUrl);
    }

    public void putInt(String key, int value) {
        // A fresh editor is made for each write; commit blocks until the value is written to
        // storage, and its result is ignored.
        this.editor = this.prefs.edit();
        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public void putString(String key, String value) {
        this.editor = this.prefs.edit();
        this.editor.putString(key, value);
        this.editor.commit();
    }
}
