/*
 * Runs a media-store image picker. onCreate reads the extras and sets up a three-column grid. Once
 * the permission callback has run, it loads the images into allImages, folders and folderNames,
 * then shows either the folders or all the images. shownImages decides whether the single adapter
 * lists folders (null) or images. A click then either opens a folder or toggles a mark in
 * selected, and refresh redraws the grid and the "marked/limit" subtitle. Done returns selected in
 * marking order.
 */
package com.fenvato.birthdaycardmaker.imagepicker.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import base.BaseActivity;
import permission.PermissionHelper;
import picker.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app's own picker for API 32 and below. It lists the media store's images, newest first, by
 * folder when the "folderMode" extra is true, lets the user mark up to "limit" of them (given ones
 * in "selectedImages" start marked) and returns the marked ones, in marking order, as the
 * parcelable list "selectedImages" with RESULT_OK. "folderTitle" and "imageTitle" title the folder
 * and the image list. Back from a folder's images returns to the folders.
 */
public class ImagePickerActivity extends BaseActivity {

    /**
     * The memory cache keeps rebinding from decoding the same thumb again, and considerExifParams
     * turns each photo upright by its EXIF orientation.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();

    /**
     * Folder name to that folder's images, in the order the folders first appear in the
     * newest-first scan.
     */
    private final LinkedHashMap<String, ArrayList<ImageItem>> folders = new LinkedHashMap<>();
    /**
     * Same names in the same order, so a folder row's adapter position indexes this list.
     */
    private final ArrayList<String> folderNames = new ArrayList<>();
    private final ArrayList<ImageItem> allImages = new ArrayList<>();
    /**
     * The order is the marking order, and each item's index + 1 is its label. ImageItem compares
     * by path, so items given in the intent match the reloaded ones.
     */
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    // the images listed now; null while the folders are listed
    private ArrayList<ImageItem> shownImages;
    private final PickerAdapter adapter = new PickerAdapter();
    private boolean folderMode;
    private int limit;
    private int thumbSize;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        Intent intent = getIntent();
        this.folderMode = intent.getBooleanExtra("folderMode", false);
        // The limit is 9 when the extra is missing.
        this.limit = intent.getIntExtra("limit", 9);
        ArrayList<ImageItem> given = intent.getParcelableArrayListExtra("selectedImages");
        if (given != null) {
            // Given items are kept even when there are more of them than the limit, so the
            // subtitle can read 10/9 until some are unmarked.
            this.selected.addAll(given);
        }
        this.toolbar = findViewById(R.id.pickerToolbar);
        setSupportActionBar(this.toolbar);
        // The thumb edge is a third of the screen width to match the three columns, for example
        // 1080 px gives 360 px thumbs.
        this.thumbSize = getResources().getDisplayMetrics().widthPixels / 3;
        RecyclerView list = findViewById(R.id.pickerList);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(this.adapter);
        findViewById(R.id.btnPickerDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When folderMode is false, shownImages is allImages and never null, so back
                // always cancels.
                if (ImagePickerActivity.this.folderMode && ImagePickerActivity.this.shownImages != null) {
                    showFolders();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        // If the permission is already held, this callback runs before onCreate returns. A refusal
        // finishes without setting a result, so the caller gets RESULT_CANCELED.
        PermissionHelper.requestPermission(this, 10, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean granted) {
                if (!granted) {
                    finish();
                    return;
                }
                loadImages();
                if (ImagePickerActivity.this.folderMode) {
                    showFolders();
                } else {
                    showImages(ImagePickerActivity.this.allImages);
                }
            }
        });
    }

    /**
     * Reads every image of the media store, newest first, each as its content:// uri, grouped by
     * bucket name in the order the buckets first appear.
     */
    private void loadImages() {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // A null cursor skips the loop and leaves every list empty, so the grid shows nothing.
        try (Cursor cursor = getContentResolver().query(images, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                // A null bucket name becomes "" so the image still gets a folder key. The path is
                // the row id appended to the collection uri.
                ImageItem item = new ImageItem(bucket == null ? "" : bucket, ContentUris.withAppendedId(images, id).toString());
                this.allImages.add(item);
                // The first image of a bucket creates that bucket's list and its place in
                // folderNames.
                if (!this.folders.containsKey(item.getFolder())) {
                    this.folders.put(item.getFolder(), new ArrayList<ImageItem>());
                    this.folderNames.add(item.getFolder());
                }
                this.folders.get(item.getFolder()).add(item);
            }
        }
    }

    private void showFolders() {
        // A null value switches the adapter to folder rows, and the title comes from the
        // "folderTitle" extra.
        this.shownImages = null;
        setTitle(getIntent().getStringExtra("folderTitle"));
        refresh();
    }

    private void showImages(ArrayList<ImageItem> images) {
        this.shownImages = images;
        setTitle(getIntent().getStringExtra("imageTitle"));
        refresh();
    }

    private void refresh() {
        // For example "2/9" when two of nine are marked.
        this.toolbar.setSubtitle(this.selected.size() + "/" + this.limit);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Marks or unmarks an image; one past the limit is refused with a toast.
     */
    private void toggle(ImageItem item) {
        // A successful remove means the image was marked. Unmarking is always allowed and
        // renumbers the later marks: with A, B and C marked 1, 2 and 3, unmarking B makes C show
        // 2. That is why refresh rebinds every row.
        if (!this.selected.remove(item)) {
            // Once the count reaches the limit, for example 9 of 9, any further mark is refused.
            if (this.selected.size() >= this.limit) {
                Toast.makeText(this, getString(R.string.picker_limit, this.limit), Toast.LENGTH_SHORT).show();
                return;
            }
            this.selected.add(item);
        }
        refresh();
    }

    /**
     * Returns the marked images; with none marked the pick counts as cancelled.
     */
    private void finishWithSelection() {
        // Pressing done with nothing marked reports the same result as back.
        if (this.selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", this.selected));
        }
        finish();
    }

    /**
     * A folder shows its first image and its name with the count; an image shows its place in
     * the selection when marked.
     */
    private class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION while the list is changing, and then the tap
                    // is dropped.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A folder row's position indexes folderNames, which gives the key into
                    // folders.
                    if (ImagePickerActivity.this.shownImages == null) {
                        showImages(ImagePickerActivity.this.folders.get(ImagePickerActivity.this.folderNames.get(position)));
                    } else {
                        toggle(ImagePickerActivity.this.shownImages.get(position));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ImageItem item;
            String label;
            if (ImagePickerActivity.this.shownImages == null) {
                String name = ImagePickerActivity.this.folderNames.get(position);
                ArrayList<ImageItem> images = ImagePickerActivity.this.folders.get(name);
                // A folder's list is only created while its first image is added, so it is never
                // empty here.
                item = images.get(0);
                label = name + " (" + images.size() + ")";
            } else {
                item = ImagePickerActivity.this.shownImages.get(position);
                int index = ImagePickerActivity.this.selected.indexOf(item);
                label = index < 0 ? null : String.valueOf(index + 1);
            }
            // The image is loaded synchronously at thumbSize on both sides, so the bitmap is set
            // before the bind returns.
            holder.image.setImageBitmap(ImageLoader.getInstance().loadImageSync(item.getPath(),
                    new ImageSize(ImagePickerActivity.this.thumbSize, ImagePickerActivity.this.thumbSize), OPTIONS));
            // Folder rows always carry a label but stay opaque. Only marked images are dimmed to
            // half.
            holder.image.setAlpha(ImagePickerActivity.this.shownImages != null && label != null ? 0.5f : 1f);
            holder.label.setText(label);
            // An unmarked image has a null label, so the label view is removed from the layout.
            holder.label.setVisibility(label == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Shows one row per folder while folders are listed, otherwise one per image in the
            // current list.
            return ImagePickerActivity.this.shownImages == null
                    ? ImagePickerActivity.this.folderNames.size() : ImagePickerActivity.this.shownImages.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView label;

            Holder(View view) {
                super(view);
                this.image = view.findViewById(R.id.imgPickerThumb);
                this.label = view.findViewById(R.id.txtPickerLabel);
            }
        }
    }
}
