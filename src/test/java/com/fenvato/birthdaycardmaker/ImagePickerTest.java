/*
 * Drives ImagePickerActivity against a content provider registered under the media store's
 * authority, with real PNG bytes served for each image URI, so listing and thumbnails work in the
 * test runner. fillMediaStore sets both up before every test. list and tap lay the picker out
 * before touching view holders, and onApi32 wraps the calls into ActivityHome that must see
 * SDK_INT 32. One test follows a request from home's menu through folder and image picks to the
 * result and the collage launch; the other answers permission requests with different codes and
 * results.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.imagepicker.activity.ImagePickerActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import permission.PermissionHelper;
import picker.ImageItem;

/**
 * The API 32 picker over a media store the test fills: ten images in two folders, as ActivityHome
 * opens it and reads its answer, and the storage permission it asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImagePickerTest {
    /** The media store: ten images, four in Party and six in Camera. */
    public static class Media extends ContentProvider {
        /**
         * Ignores the URI, projection, selection and sort order and returns the same ten rows on
         * each call, with only a bucket name and an _id column. Rows 0 to 3 are Party with ids 1
         * to 4, and rows 4 to 9 are Camera with ids 5 to 10, which is why the picker shows two
         * folders of four and six.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "_id"});
            for (int i = 0; i < 10; i++) {
                cursor.addRow(new Object[]{i < 4 ? "Party" : "Camera", i + 1});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds the URI the picker reports for row i: the external images URI with i + 1 appended, so
     * image(0) ends in /1, matching the _id the provider returns for that row.
     */
    static Uri image(int i) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i + 1));
    }

    @Before
    public void fillMediaStore() throws Exception {
        // The authority "media" is MediaStore's own, so resolver queries on the images URIs reach
        // Media.query.
        Robolectric.buildContentProvider(Media.class).create("media");
        for (int i = 0; i < 10; i++) {
            // The colours repeat every nine, so image 9 gets COLORS[0] again; the supplier makes a
            // new stream per open, so each read of an image starts at its first byte.
            byte[] png = Files.readAllBytes(Paths.get(CollageTest.photo(CollageTest.COLORS[i % 9])));
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(image(i), () -> new ByteArrayInputStream(png));
        }
    }

    /**
     * Layout runs before the list is returned so view holders exist for the positions a caller
     * asks about.
     */
    static RecyclerView list(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.pickerList);
        CollageTest.layout(picker);
        return list;
    }

    static void tap(Activity picker, int position) {
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out, so
        // only positions on screen can be tapped; idle lets the click's posted work finish.
        list(picker).findViewHolderForAdapterPosition(position).itemView.performClick();
        CollageTest.idle();
    }

    /** Runs the step as on API 32, where ActivityHome uses this picker. */
    static void onApi32(Runnable step) {
        // The old value is restored in finally, so a failing step leaves later tests on the
        // runner's own SDK level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void homePicksUpToTheLimitAndOpensTheCollage() throws Exception {
        // Granted before home opens so the picker can list the store at setup instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        onApi32(() -> home.onNavigationItemSelected(nav.getMenu().findItem(R.id.multi_gallery)));
        // This request intent is used twice: to build the picker, and later to match the result
        // back to home's request.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), asked.intent.getComponent().getClassName());

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, asked.intent).setup().get();
        Toolbar toolbar = picker.findViewById(R.id.pickerToolbar);
        assertEquals(home.getString(R.string.dialog_title_selectFolder), toolbar.getTitle().toString());
        assertEquals(2, list(picker).getAdapter().getItemCount());
        Screens.shot(picker, "picker_folders");

        // Position 0 is the four-image folder and position 1 the six-image one, going by the taps
        // that follow: four picks, back to the folders, then six more tries.
        tap(picker, 0);
        assertEquals(home.getString(R.string.dialog_title_selectImage), toolbar.getTitle().toString());
        for (int i = 0; i < 4; i++) {
            tap(picker, i);
        }
        // Back leaves the image grid for the folder list; the four picks survive, since the count
        // later reaches nine.
        picker.getOnBackPressedDispatcher().onBackPressed();
        tap(picker, 1);
        for (int i = 0; i < 6; i++) {
            tap(picker, i);
        }
        // the tenth is one past the limit of 9
        assertEquals(picker.getString(R.string.picker_limit, 9), ShadowToast.getTextOfLatestToast());
        assertEquals("9/9", toolbar.getSubtitle().toString());
        Screens.shot(picker, "picker_images");
        picker.findViewById(R.id.btnPickerDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<String> expected = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // Results come back in pick order: image(0) to image(3) from the first folder, then
        // image(4) to image(8); image(9), refused at the limit, is absent.
        for (int i = 0; i < 9; i++) {
            expected.add(image(i).toString());
            paths.add(((ImageItem) result.getParcelableArrayListExtra("selectedImages").get(i)).getPath());
        }
        assertEquals(expected, paths);

        // The answer is delivered under the same forced SDK level that launched the picker.
        onApi32(() -> shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, result));
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityCollage.class.getName(), collage.getComponent().getClassName());
        assertEquals(expected, collage.getStringArrayListExtra("ImagePaths"));
    }

    @Test
    public void permissionAnswerReachesTheCaller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class)
                .putExtra("folderMode", true);
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // denied: the picker closes without listing anything
        ImagePickerActivity denied = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        // 10 is the request code the picker uses for the storage permission; only an answer with
        // that code is acted on.
        assertEquals(10, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        // granted: an answer to another request is ignored, the picker's own one lists the store
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        // Code 11 is not the picker's, so nothing is listed even though the result says granted.
        picker.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, list(picker).getAdapter().getItemCount());
        // The permission is granted in the shadow before the matching answer, so any check the
        // picker makes afterward sees it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        picker.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, list(picker).getAdapter().getItemCount());

        // held: the answer comes at once, with no new request
        ArrayList<String> calls = new ArrayList<>();
        PermissionHelper.requestPermission(picker, 9, (code, granted) -> calls.add(code + ":" + granted));
        assertEquals(Arrays.asList("9:true"), calls);
        // The last request still carries code 10 from setup, showing that the call with code 9
        // requested nothing.
        assertEquals(10, shadowOf(picker).getLastRequestedPermission().requestCode);
    }
}
