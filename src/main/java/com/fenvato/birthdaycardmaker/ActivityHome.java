/*
 * Runs the main screen: a navigation drawer swaps one content area among four fragments, a
 * floating home card toggles between the cards list and the templates list, and drawer entries
 * start gallery picking, cropping, collage and sharing actions. onCreate creates the preferences
 * store and the share helper before setupViews, which needs both; setupViews wires the drawer,
 * launchers and back handling, then picks the first fragment. Throughout, whether the
 * "TemplateData27" preference is non-empty decides whether the templates screen and the home card
 * are offered. A single picked image goes to UCrop and then, via onActivityResult, to
 * ActivityEdit; several images go to ActivityCollage as a list of strings.
 */
package com.fenvato.birthdaycardmaker;

import base.BaseActivity;

import app.screens.CardListFragment;
import app.screens.CategoryFragment;
import app.screens.ColorPickerFragment;
import app.screens.SavedCardsFragment;
import app.support.PrefsHelper;

import utils.AssetJsonReader;

import permission.PermissionHelper;

import picker.ImageItem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.fenvato.birthdaycardmaker.customview.CTextView;
import com.fenvato.birthdaycardmaker.imagepicker.activity.ImagePickerActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityHome extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private final ArrayList<String> pickedImages = new ArrayList<>();
    /**
     * Launcher for the ACTION_PICK gallery intent used up to API 32; its callback in setupViews
     * passes the chosen image to UCrop.
     */
    private ActivityResultLauncher<Intent> pickIntentLauncher;
    private AppCompatImageView homeImage;
    /**
     * Fragment last chosen by showFragment, or null after an id it does not handle; the home card
     * and the back handler compare it by identity against the fragment fields, so those must stay
     * the instances created once in setupViews.
     */
    private Fragment currentFragment;
    private CardView homeCard;
    private CTextView titleText;
    /**
     * Photo picker for one image on API 33 and later; its result goes to startCrop.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> singleMediaLauncher;
    private Activity activity;
    /**
     * Photo picker for up to nine images on API 33 and later; its result goes to openCollage.
     */
    ActivityResultLauncher<PickVisualMediaRequest> multiMediaLauncher;

    /**
     * Used here only for the drawer's Instagram, more-apps, rate and share entries.
     */
    private AssetJsonReader shareHelper;
    /**
     * The four fragments are created once in setupViews and reused on every switch, so replacing
     * the container never builds a new instance.
     */
    private CardListFragment cardsFragment;
    private CategoryFragment templatesFragment;
    private SavedCardsFragment savedCardsFragment;
    private ColorPickerFragment colorFragment;
    /**
     * The application object, cast from getApplication; it loads content, shows and releases
     * banners and handles exit.
     */
    private AdsApplication application;
    /**
     * Preferences helper; this class reads only the "TemplateData27" and "UserNameInstagram" keys
     * from it.
     */
    private PrefsHelper dataStore;


    /**
     * Reset to an empty list by openImagePicker and overwritten with the picker's result in
     * onActivityResult.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Request code for ImagePickerActivity; onActivityResult matches it to tell the picker's
     * result apart from the crop result.
     */
    private int IMAGE_PICK_REQUEST_CODE =2000;


    /**
     * Must run after activity and dataStore are set, because the listener and the first fragment
     * choice read dataStore; it also registers the result launchers, which AndroidX allows only
     * before the activity is started, so it is called from onCreate.
     */
    private void setupViews() {
        //preload app content
        application = (AdsApplication) getApplication();
        application.loadContent(activity,"home");

        // When the application reports templates ready, the preference is checked again; only if
        // data is now present does the screen switch to templates, so with still-empty data the
        // cards list stays.
        application.setTemplateListener(() -> {
            if (!(dataStore.getString("TemplateData27").isEmpty())) {
                homeCard.setVisibility(View.VISIBLE);
                showFragment(R.id.nav_templates);
            }
        });

        //set navigation drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle subclass hides the banner while the drawer moves or is open and shows it
        // again once it is fully closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 when closed to 1 when open, so any partial slide, e.g.
                // 0.3, already hides the banner and only exactly 0 shows it.
                if (slideOffset == 0) {
                    // drawer fully closed
                    findViewById(R.id.bannerAd12).setVisibility(View.VISIBLE);
                } else findViewById(R.id.bannerAd12).setVisibility(View.GONE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                findViewById(R.id.bannerAd12).setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                findViewById(R.id.bannerAd12).setVisibility(View.VISIBLE);
            }
        };

        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Created before the first showFragment call below; without them that call would pick a
        // null fragment and commit nothing.
        cardsFragment = new CardListFragment();
        colorFragment = new ColorPickerFragment();
        savedCardsFragment = new SavedCardsFragment();
        templatesFragment = new CategoryFragment();

        Menu menu = navigationView.getMenu();
        homeCard=findViewById(R.id.homeCard);
        homeImage = findViewById(R.id.homeButtonIcon);
        titleText = findViewById(R.id.titleText);
        // Tapping swaps between the two lists; the action-bar title names the list shown, while
        // titleText names the other list, the one the next tap opens, e.g. on the cards list the
        // title reads cards and titleText reads templates; on colors or saved cards a tap does
        // nothing.
        homeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment != null) {
                    if (currentFragment instanceof CardListFragment) {
                        showFragment(R.id.nav_templates);
                        setTitle(getString(R.string.title_templates));
                        titleText.setText(getString(R.string.title_cards));
                        homeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_touch));
                    } else if (currentFragment instanceof CategoryFragment) {
                        showFragment(R.id.nav_cards);
                        setTitle(getString(R.string.title_cards));
                        titleText.setText(getString(R.string.title_templates));
                        homeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_palett));
                    }

                }
            }
        });

        // First screen: with template data, templates are shown with the home card; without it the
        // card is hidden, the templates drawer entry is removed and the cards list is shown.
        if (!(dataStore.getString("TemplateData27").isEmpty())) {
            homeCard.setVisibility(View.VISIBLE);
            showFragment(R.id.nav_templates);
        } else {
            homeCard.setVisibility(View.GONE);
            menu.findItem(R.id.nav_templates).setVisible(false);
            showFragment(R.id.nav_cards);
        }


        // The Instagram entry is offered only when a username is stored.
        if (dataStore.getString("UserNameInstagram").isEmpty())
            menu.findItem(R.id.nav_instagram).setVisible(false);


        /**
         * Receives the image picked from the gallery and starts cropping it.
         */
        this.pickIntentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Cropping starts only on RESULT_OK with a returned image URI; a cancelled pick is
                // ignored.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        // Both crop paths write to this same cache file, so each crop overwrites
                        // the previous result.
                        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "croppedImage.jpg"));
                        if (result.getData().getData() != null)
                            UCrop.of(result.getData().getData(), destinationUri).start(activity);
                    }
                }
            }
        });



        /**
         * Photo picker launchers for a single image and for several images.
         */

                singleMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                        uri -> startCrop(uri));
        // Nine is the selection limit, the same one passed to ImagePickerActivity on older
        // versions.
        multiMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(9), uris -> openCollage(uris));


        // Back first closes an open drawer; on the cards or templates list it passes exit to the
        // application; from colors or saved cards it returns to templates when template data
        // exists, otherwise to cards.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        if (drawer.isDrawerOpen(Gravity.START)) {
                            drawer.closeDrawer(Gravity.START);
                        } else {
                            if (currentFragment == cardsFragment
                                    || currentFragment == templatesFragment) {
                            application.handleExit(activity);
                            application.loadContent(activity,"app_backpress");
                            } else if (!dataStore.getString("TemplateData27").isEmpty()) {
                                showFragment(R.id.nav_templates);
                            } else showFragment(R.id.nav_cards);
                        }
                    }
                }
        );
    }

    private void pickImageFromGallery() {
        // The request code 9 is checked again in the callback; a denied permission opens nothing.
        PermissionHelper.requestPermission(activity,9, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean granted) {
                if (requestCode == 9
                        && granted) {
                    // Permission is granted
                    Intent gallery = new Intent(Intent.ACTION_PICK);
                    gallery.setType("image/*");
                    pickIntentLauncher.launch(gallery);
                }
            }
        });
    }


    /**
     * Maps a drawer id to its fragment, title and home-card state, then swaps the container; an id
     * not listed leaves fragment null, which clears currentFragment and commits no transaction.
     */
    private void showFragment(int id) {
        Fragment fragment=null;
        switch (id) {
            case R.id.nav_templates:
                homeCard.setVisibility(View.VISIBLE);
                homeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_touch));
                fragment=templatesFragment;
                setTitle(getString(R.string.title_templates));
                titleText.setText(getString(R.string.title_cards));
                break;
            case R.id.nav_cards:
                // The card is shown here only when templates exist; otherwise its visibility is
                // left as set earlier, hidden since setupViews.
                if (!(dataStore.getString("TemplateData27").isEmpty())) {
                    homeCard.setVisibility(View.VISIBLE);
                    homeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_palett));
                }
                setTitle(getString(R.string.title_cards));
                titleText.setText(getString(R.string.title_templates));
                fragment=cardsFragment;
                break;
            case R.id.nav_colors:
                // Colors and saved cards hide the home card, since its click acts only on the two
                // lists.
                homeCard.setVisibility(View.GONE);
                application.loadContent(activity,"color");
                setTitle(getString(R.string.title_colors));
                fragment=colorFragment;
                break;
            case R.id.nav_saved_cards:
                homeCard.setVisibility(View.GONE);
                application.loadContent(activity,"saved_cards");
                setTitle(getString(R.string.title_saved_cards));
                fragment=savedCardsFragment;
                break;
        }

        currentFragment =fragment;
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment was in the container; no back-stack entry is
            // added, so system back is handled only by the callback in setupViews.
            transaction.replace(R.id.nav_host_fragment, fragment);
            // The template listener may call this while home is in the background.
            transaction.commitAllowingStateLoss();
        }
    }

            /**
             * Starts cropping the picked image.
             *
             * @param uri The picked image, or null when nothing was picked.
             */
            private void startCrop(Uri uri) {
                // Callback is invoked after the user selects media items or closes the
                // photo picker.
                if (uri != null) {
                    Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "croppedImage.jpg"));
                    // UCrop starts its screen for a result, which returns to onActivityResult with
                    // UCrop.REQUEST_CROP.
                    UCrop.of(uri, destinationUri).start(activity);

                } else {
                    // A null URI means the picker was closed without a choice.
                    Log.d("PhotoPicker", "No media selected");
                }
            }



            /**
             * Opens the collage screen with the picked images.
             *
             * @param uris The picked images.
             */
            private void openCollage(List<Uri> uris) {
                // Callback is invoked after the user selects media items or closes the
                // photo picker.
                if (!uris.isEmpty()) {
                    Log.d("PhotoPicker", "Number of items selected: " + (uris.size()));
                    // Each Uri becomes a string because ActivityCollage receives the "ImagePaths"
                    // extra as a string list, the same extra the older picker path fills with file
                    // paths.
                    ArrayList<String> uriStringList = new ArrayList<>();
                    for (Uri uri : uris) {
                        uriStringList.add(uri.toString());
                    }
                    Intent intent = new Intent(getApplicationContext(), ActivityCollage.class)
                            .putExtra("ImagePaths", uriStringList);
                    startActivity(intent);
                } else {
                    Log.d("PhotoPicker", "No media selected");
                }
            }


            /**
             * Handles the selection of a navigation drawer item.
             */

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                    // Cards loads its content first, then falls through so that all four screen
                    // ids go to showFragment with their own id.
                    case R.id.nav_cards:
                        application.loadContent(activity,"cards");
                        // fall through to show the fragment
                    case R.id.nav_colors:
                    case R.id.nav_saved_cards:
                    case R.id.nav_templates:
                        showFragment(id);
                        break;
                    case R.id.nav_instagram:
                        shareHelper.openInstagram(dataStore.getString("UserNameInstagram"));
                        break;
                    case R.id.nav_more_app:
                        shareHelper.openMoreApps(getString(R.string.str_social_moreApps));
                        break;
                    case R.id.nav_rate:
                        shareHelper.rateApp(getString(R.string.str_social_appDownloadLink));
                        break;
                    case R.id.nav_share:
                        shareHelper.shareApp();
                        break;
                    // S_V2 is API 32: up to it the legacy pick intent runs after the permission
                    // check, above it the system photo picker needs no permission.
                    case R.id.nav_gallery:
                        /*
                         * Up to API 32 the gallery is opened after the permission check,
                         * newer versions use the photo picker for a single image.
                         */
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) pickImageFromGallery();
                        else
                            singleMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                    .build());

                        break;
                    case R.id.multi_gallery:
                        /*
                         * Up to API 32 the app's image picker is used,
                         * newer versions use the photo picker for several images.
                         */
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2)
                            openImagePicker(IMAGE_PICK_REQUEST_CODE,9);
                        else
                            multiMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                    .build());


                        break;
                }
                // The drawer closes after every item, including ids not handled above, and true
                // marks the item as selected.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
                return true;
            }


            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_home);


                // activity and dataStore must be set before setupViews, which dereferences both.
                activity = this;
                dataStore = new PrefsHelper(activity);

                shareHelper = new AssetJsonReader(activity);


                setupViews();
            }


    /**
     * Shows the home banner now and again each time the application reports a loaded banner; the
     * listener is replaced on every call, and onResume calls this each time the screen returns.
     */
    void loadAds() {
        application.showBannerForScreen(this, findViewById(R.id.bannerAd12),
                "home");

        application.setBannerAdListener(new AdsApplication.BannerAdListener() {
            @Override
            public void onBannerLoaded(boolean loaded) {
                application.showBannerForScreen(activity, findViewById(R.id.bannerAd12),
                        "home");
            }
        });

    }

    /**
     * Handle activity result of the crop screen and of ImagePickerActivity, when coming back to this activity
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Two results arrive here: the UCrop result and the ImagePickerActivity result used up to
        // API 32; both need a non-null result intent.
        if (resultIntent != null) {
            // A successful crop opens ActivityEdit with "GALLERY" as the source and the cropped
            // file's URI string as the path.
            if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                Uri resultUri = UCrop.getOutput(resultIntent);

                dataStore.evict(resultUri.toString());

                Intent intent = new Intent(activity, ActivityEdit.class);
                intent.putExtra("IMAGE", "GALLERY");
                intent.putExtra("IMAGEPATH", resultUri.toString());
                startActivity(intent);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(resultIntent);

            }

            // The picker result is acted on only up to API 32, matching the versions where
            // openImagePicker is called.
            if (requestCode == IMAGE_PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK
                    && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
                //only when back from picker
                selectedImages = resultIntent.getParcelableArrayListExtra("selectedImages");

                ArrayList<String> imagesUris = new ArrayList<>();
                // Collects each picked item's path in selection order, e.g. three picked images
                // give three strings.
                for (int i = 0, l = selectedImages.size(); i < l; i++) {
                    imagesUris.add(selectedImages.get(i).getPath());
                }
                Intent intent = new Intent(getApplicationContext(), ActivityCollage.class)
                        .putExtra("ImagePaths", imagesUris);
                startActivity(intent);
            }
        }

    }//end onActivityResult


    /**
     * Request images from gallery
     *
     * @param requestCode request code passed back to onActivityResult
     * @param limit       maximum number of images to select
     */
    public void openImagePicker(int requestCode, int limit) {
        // A fresh empty list is passed as "selectedImages", so the picker opens with nothing
        // preselected; its choice returns to onActivityResult under requestCode.
        selectedImages = new ArrayList<>();
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("folderMode", true);
        intent.putExtra("mode", 2);
        intent.putExtra("limit", limit);
        intent.putExtra("showCamera", false);
        intent.putExtra("selectedImages", selectedImages);
        intent.putExtra("folderTitle", getString(R.string.dialog_title_selectFolder));
        intent.putExtra("imageTitle", getString(R.string.dialog_title_selectImage));
        intent.putExtra("imageDirectory", getString(R.string.image_list_title));
        startActivityForResult(intent, requestCode);

    }//end openImagePicker

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad resources held by the application are released when this screen is destroyed.
        application.releaseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

}
