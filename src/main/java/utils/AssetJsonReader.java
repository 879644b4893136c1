package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.FileProvider;

import com.fenvato.birthdaycardmaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads bundled and downloaded JSON, turns paths into image-loader uris, captures and saves views
 * as images, and opens the share, rate and social intents.
 */
public class AssetJsonReader {
    private final Context context;

    public AssetJsonReader(Context context) {
        this.context = context;
    }

    /**
     * The editor loads every image through the image loader, so it is made ready here when the
     * screen starts before the application has done it.
     */
    public void setup() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public String readAsset(String name) throws IOException {
        return readStream(context.getAssets().open(name));
    }

    public String readFile(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    private static String readStream(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * A string that already has a scheme (file, content, assets, http) is kept; a plain path
     * becomes a file uri.
     */
    public String toFileUri(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }

    public String getImagePath(String path) {
        return toFileUri(path);
    }

    public int[] getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Draws the view at its laid-out size; a view not laid out yet gives a 1 x 1 bitmap.
     */
    public Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Bitmap captureBitmap(View view) {
        return getBitmapFromView(view);
    }

    /**
     * Writes the bitmap as PNG into the app's files folder and returns its path, or null.
     */
    public String saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return writePng(bitmap, file) ? file.getAbsolutePath() : null;
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    private String newImageName() {
        return "Card_" + System.currentTimeMillis() + ".png";
    }

    /**
     * API 29 and up: inserts the image into the media store under Pictures/<app name>.
     */
    public Uri saveImageScoped(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, newImageName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name));
        }
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return uri;
    }

    /**
     * Up to API 28: writes into the public Pictures/<app name> folder and has the media scanner
     * add it to the gallery.
     */
    public String saveImage(Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        folder.mkdirs();
        File file = new File(folder, newImageName());
        if (!writePng(bitmap, file)) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return file.getAbsolutePath();
    }

    /**
     * Shares the image to the given app, or through the chooser when the package is empty. Returns
     * false when no app can take it.
     */
    public boolean shareImage(Bitmap bitmap, String packageName, String title, String text, int requestCode) {
        File folder = new File(context.getCacheDir(), "share");
        folder.mkdirs();
        File file = new File(folder, "card.png");
        if (!writePng(bitmap, file)) {
            return false;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        Intent chooser = packageName.isEmpty() ? Intent.createChooser(intent, title) : intent;
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(chooser, requestCode);
        } else {
            start(chooser);
        }
        return true;
    }

    /**
     * Opens the profile in the Instagram app, or in the browser when the app is missing.
     */
    public void openInstagram(String userName) {
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + userName));
        app.setPackage("com.instagram.android");
        if (!start(app)) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + userName)));
        }
    }

    public void openMoreApps(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void rateApp(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " "
                + context.getString(R.string.str_social_appDownloadLink));
        start(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    private boolean start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
