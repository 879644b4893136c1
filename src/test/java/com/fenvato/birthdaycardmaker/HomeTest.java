/*
 * Checks ActivityHome's four screens (bundled cards, template categories, colour picker, saved
 * cards), its drawer and back order, and ActivityTemplates. Card and template data are fed in by
 * writing JSON into preferences before home() starts the activity. Saved cards are built through
 * CardManager the way the editor stores them. Each test starts a fresh ActivityHome, advances the
 * main looper a second at a time, and draws the window where the drawer has to slide. Picks of a
 * card, a template, a colour or a saved card are checked through the intent that home starts and
 * its extras.
 */
package com.fenvato.birthdaycardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvato.birthdaycardmaker.customview.ColorPicker;
import com.fenvato.birthdaycardmaker.data.BirthdayCard;
import com.fenvato.birthdaycardmaker.data.CardManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import app.screens.CardListFragment;
import app.screens.CategoryFragment;
import app.screens.ColorPickerFragment;
import app.support.PrefsHelper;
import storage.StorageHelper;

/** The home screen's four fragments, its drawer and back order, and ActivityTemplates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * One card category: %d fills cat_no and %s fills the body of the name map; every category
     * carries the three cards 7, 8 and 9 and a grid of 3.
     */
    private static final String CAT = "{\"cat_no\":%d,\"grid\":3,\"grid_hor\":2.5,\"width\":200,\"height\":280,"
            + "\"name\":{%s},\"cards_details\":[{\"card_no\":7,\"thumb\":\"assets://Cards/1/1.png\"},"
            + "{\"card_no\":8,\"thumb\":\"assets://Cards/1/2.png\"},{\"card_no\":9,\"thumb\":\"assets://Cards/1/3.png\"}]}";
    /**
     * One template category: %s fills the name map; it has a grid of 2 and the two templates t1
     * and t2, each with its own card_url.
     */
    private static final String TPL = "{\"name\":{%s},\"grid\":2,\"grid_hor\":2.5,\"width\":200,\"height\":280,"
            + "\"templates\":[{\"id\":\"t1\",\"thumb\":\"assets://Cards/2/1.png\",\"card_url\":\"http://x/t1.zip\"},"
            + "{\"id\":\"t2\",\"thumb\":\"assets://Cards/2/2.png\",\"card_url\":\"http://x/t2.zip\"}]}";

    private static void put(String key, String value) {
        // Must run before home(), so the activity reads the value when it starts.
        new PrefsHelper(RuntimeEnvironment.getApplication()).putString(key, value);
    }

    /** Starts home as the splash does. */
    private static ActivityHome home() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class)).setup().get();
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static Fragment shown(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Lets posted work run; the drawer slides as it is drawn. */
    private static void settle(ActivityHome home) {
        // Two rounds of idling and then drawing the decor into an 8×8 bitmap, because the drawer
        // only advances its slide while it is drawn.
        for (int i = 0; i < 2; i++) {
            idle();
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
    }

    private static void nav(ActivityHome home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        settle(home);
    }

    private static void back(ActivityHome home) {
        home.getOnBackPressedDispatcher().onBackPressed();
        settle(home);
    }

    private static Intent next(Activity activity) {
        // Each call takes the next started intent off the queue, so a second call sees the next
        // intent, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The thumbnail at column of the row at row in a list of category rows. */
    private static View rowItem(RecyclerView list, int row, int column) {
        // Each category row holds its own horizontal row_list, and column indexes into that list.
        return item(item(list, row).findViewById(R.id.row_list), column);
    }

    @Test
    public void bundledCardsListAsRowsAndATapOpensTheEditorOnThatCard() throws Exception {
        ActivityHome home = home();
        Screens.settle();
        Screens.shot(home, "home_bundled_cards");
        RecyclerView list = home.findViewById(R.id.card_list);
        // Two bundled rows are shown, and the empty view stays hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Party", ((TextView) item(list, 1).findViewById(R.id.row_title)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.empty_layout).getVisibility());
        // Third thumb of the second row.
        rowItem(list, 1, 2).performClick();
        Intent edit = next(home);
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("ASSETS", edit.getStringExtra("IMAGE"));
        assertEquals(2, edit.getIntExtra("categoryPosition", 0));
        // Row 1 and column 2 are sent as categoryPosition 2 and position 3, both counted from 1.
        assertEquals(3, edit.getIntExtra("position", 0));
    }

    @Test
    public void oneCardCategoryLeftAfterTheLocaleFilterIsAGrid() {
        // The first category has only a de name and is dropped under the default locale. The
        // single category left is shown as a grid that uses its grid value 3 as the span count,
        // with its three cards as items.
        put("CardsData27", "{\"cards\":[" + String.format(CAT, 4, "\"de\":\"Karten\"") + ","
                + String.format(CAT, 5, "\"en\":\"Love\"") + "]}");
        ActivityHome home = home();
        RecyclerView list = home.findViewById(R.id.card_list);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, list.getItemDecorationCount());
        assertEquals(3, list.getAdapter().getItemCount());
        item(list, 1).performClick();
        Intent edit = next(home);
        // The extras carry the category's cat_no (5) and the tapped card's card_no (8), not list
        // positions.
        assertEquals(5, edit.getIntExtra("categoryPosition", 0));
        assertEquals(8, edit.getIntExtra("position", 0));
    }

    @Test
    @Config(qualifiers = "fr-w360dp-h640dp-xhdpi")
    public void categoriesWithoutEnglishNorTheDeviceLanguageAreDropped() {
        // Under fr, the es-only category is dropped; a category with both en and fr names shows
        // its fr name, and the fr-only and en-only categories stay; the order is kept.
        put("TemplateData27", "{\"category\":[" + String.format(TPL, "\"es\":\"Fiesta\"") + ","
                + String.format(TPL, "\"en\":\"Party\",\"fr\":\"Fête\"") + "," + String.format(TPL, "\"fr\":\"Amour\"")
                + "," + String.format(TPL, "\"en\":\"Love\"") + "]}");
        RecyclerView list = home().findViewById(R.id.card_list);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] titles = {"Fête", "Amour", "Love"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) item(list, i).findViewById(R.id.row_title)).getText().toString());
        }
    }

    @Test
    public void templateCategoryOpensActivityTemplatesWhoseTemplateOpensTheEditor() throws Exception {
        put("TemplateData27", "{\"category\":[" + String.format(TPL, "\"en\":\"Party\"") + ","
                + String.format(TPL, "\"en\":\"Love\",\"fr\":\"Amour\"") + "]}");
        ActivityHome home = home();
        Screens.settle();
        Screens.shot(home, "home_templates");
        assertEquals(View.GONE, home.findViewById(R.id.empty_layout).getVisibility());
        RecyclerView list = home.findViewById(R.id.card_list);
        // Tapping a row's header, not one of its thumbs, opens the whole category in
        // ActivityTemplates.
        item(list, 1).findViewById(R.id.row_header).performClick();
        Intent open = next(home);
        assertEquals(ActivityTemplates.class.getName(), open.getComponent().getClassName());

        ActivityTemplates templates = Robolectric.buildActivity(ActivityTemplates.class, open).setup().get();
        Screens.settle();
        Screens.shot(templates, "templates");
        // The second category's en name is used as the title.
        assertEquals("Love", templates.getTitle().toString());
        RecyclerView grid = templates.findViewById(R.id.category_recycler);
        // The span count comes from the category's grid value of 2.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getItemDecorationCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        item(grid, 1).performClick();
        Intent edit = next(templates);
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("TEMPLATES", edit.getStringExtra("IMAGE"));
        assertEquals("t2", edit.getStringExtra("TEMPLATEID"));
        // The tapped template's id and card_url are passed through as extras.
        assertEquals("http://x/t2.zip", edit.getStringExtra("CARDURL"));

        shadowOf(templates).clickMenuItem(android.R.id.home);
        // The toolbar's up item finishes ActivityTemplates.
        assertTrue(templates.isFinishing());
    }

    @Test
    public void colourAndRatioOpenTheEditorWithThePickedColourAndRatioIndex() throws Exception {
        ActivityHome home = home();
        nav(home, R.id.nav_colors);
        assertTrue(shown(home) instanceof ColorPickerFragment);
        Screens.settle();
        Screens.shot(home, "home_colors");
        ColorPicker picker = home.findViewById(R.id.color_picker_view);
        int before = picker.getColor();
        long t = SystemClock.uptimeMillis();
        // A tap at half width and a quarter of the height must move the picker off its starting
        // colour.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 4f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, picker.getWidth() / 2f, picker.getHeight() / 4f, 0));
        assertNotEquals(before, picker.getColor());
        RecyclerView ratios = home.findViewById(R.id.ratio_list_colorpicker);
        assertEquals(8, ratios.getAdapter().getItemCount());
        // Scrolled first so that the view holder for position 7 exists.
        ratios.scrollToPosition(7);
        idle();
        View last = item(ratios, 7);
        // ActivityEdit reads RATIO as an index into {free, 1:1, 3:2, 4:3, 4:6, 5:7, 8:10, 16:9}.
        assertEquals("16:9", ((TextView) last.findViewById(R.id.ratio_label)).getText().toString());
        last.performClick();
        Intent edit = next(home);
        assertEquals("COLOR", edit.getStringExtra("IMAGE"));
        // The RATIO extra is the tapped list position.
        assertEquals(7, edit.getIntExtra("RATIO", 0));
        assertEquals(picker.getColor(), edit.getIntExtra("COLORCODE", 0));
    }

    private static int saveCard(int color) {
        // As ActivityEdit.saveCard stores a card.
        BirthdayCard card = new BirthdayCard();
        Bitmap bitmap = Bitmap.createBitmap(20, 28, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        card.setThumbBitmap(RuntimeEnvironment.getApplication(), bitmap);
        card.setCardBitmap(RuntimeEnvironment.getApplication(), bitmap);
        // Empty art lists, so the stored card has nothing but its bitmaps.
        card.setClipartList(new ArrayList<>());
        card.setTextartList(new ArrayList<>());
        card.setChildViewList(new ArrayList<>());
        CardManager manager = CardManager.getInstance(RuntimeEnvironment.getApplication());
        // The stored list is loaded before addCard, so saveCardList writes the earlier cards back
        // together with the new one.
        manager.getCardList();
        manager.addCard(card);
        manager.saveCardList();
        SystemClock.sleep(2);
        return card.getCardId();
    }

    private static void deleteFirst(RecyclerView list) throws Exception {
        // Deleting only takes effect after the confirmation dialog's positive button.
        item(list, 0).findViewById(R.id.saved_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    @Test
    public void savedCardsAreListedOpenedEditedAndDeletedAfterConfirming() throws Exception {
        // Two cards are saved in order, and the list shows them in that order, first at position
        // 0.
        int first = saveCard(0xFFE91E63);
        int second = saveCard(0xFF3F51B5);
        ActivityHome home = home();
        nav(home, R.id.nav_saved_cards);
        Screens.settle();
        Screens.shot(home, "home_saved");
        RecyclerView list = home.findViewById(R.id.cards_allSavedCards);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.emptyText).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(((ImageView) item(list, 1).findViewById(R.id.saved_thumb)).getDrawable());
        item(list, 0).findViewById(R.id.saved_thumb).performClick();
        Intent open = next(home);
        // Opening a card from its thumbnail marks the source as SAVEDCARDS and passes that card's
        // id.
        assertEquals("SAVEDCARDS", open.getStringExtra("BITMAPFROM"));
        assertEquals(first, open.getIntExtra("CARD_ID", 0));
        item(list, 1).findViewById(R.id.saved_edit).performClick();
        // The row's edit button also passes its card's id.
        assertEquals(second, next(home).getIntExtra("CARD_ID", 0));
        // Shown again after another screen, it lists the stored cards anew.
        nav(home, R.id.nav_colors);
        nav(home, R.id.nav_saved_cards);
        Screens.settle();
        list = home.findViewById(R.id.cards_allSavedCards);
        assertEquals(2, list.getAdapter().getItemCount());

        deleteFirst(list);
        assertEquals(1, list.getAdapter().getItemCount());
        // What survives a restart: the list as stored.
        ArrayList<?> stored = StorageHelper.getInstance(home).getObject("CardList", ArrayList.class);
        assertEquals(1, stored.size());
        assertEquals(second, ((BirthdayCard) stored.get(0)).getCardId());
        // Deleting the last card hides the list and shows emptyText.
        deleteFirst(list);
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void drawerSwitchesScreensAndBackReturnsToTemplatesThenAsksToExit() throws Exception {
        // The stub Categories.json is read from a path relative to the working directory and
        // stored as template data, so the template screen and its toggle exist.
        put("TemplateData27", new String(Files.readAllBytes(Paths.get("stubs/contentserver/files/Categories.json")), "UTF-8"));
        ActivityHome home = home();
        View toggle = home.findViewById(R.id.homeCard);
        assertTrue(shown(home) instanceof CategoryFragment);
        // homeCard switches between the template categories and the card list, and the title
        // follows the switch.
        toggle.performClick();
        idle();
        assertTrue(shown(home) instanceof CardListFragment);
        assertEquals("Templates", ((TextView) home.findViewById(R.id.titleText)).getText().toString());
        toggle.performClick();
        idle();
        assertTrue(shown(home) instanceof CategoryFragment);

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes the drawer: no dialog appears and the shown
        // fragment stays the same.
        back(home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertTrue(shown(home) instanceof CategoryFragment);

        // Saved cards and colours both hide the toggle, and back from either one returns to the
        // template categories with the toggle shown again.
        for (int id : new int[]{R.id.nav_saved_cards, R.id.nav_colors}) {
            drawer.openDrawer(Gravity.START, false);
            nav(home, id);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            assertEquals(View.GONE, toggle.getVisibility());
            back(home);
            assertTrue(shown(home) instanceof CategoryFragment);
            assertEquals(View.VISIBLE, toggle.getVisibility());
        }
        // Back from the template categories shows the exit dialog but does not finish the
        // activity.
        back(home);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void withoutTemplatesBackLeadsToCardsAndTheTemplateItemsAreHidden() {
        // A stored user name shows that drawer item; with no template data, the templates item and
        // the toggle are hidden.
        put("UserNameInstagram", "someone");
        ActivityHome home = home();
        NavigationView navView = home.findViewById(R.id.nav_view);
        assertFalse(navView.getMenu().findItem(R.id.nav_templates).isVisible());
        assertTrue(navView.getMenu().findItem(R.id.nav_instagram).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.homeCard).getVisibility());
        nav(home, R.id.nav_saved_cards);
        // Without templates, back returns to the card list, titled Cards.
        back(home);
        assertTrue(shown(home) instanceof CardListFragment);
        assertEquals("Cards", home.getTitle().toString());

        nav(home, R.id.nav_instagram);
        // The stored user name is put at the end of the profile link.
        assertEquals("http://instagram.com/_u/someone", next(home).getDataString());
        nav(home, R.id.nav_rate);
        assertEquals(home.getString(R.string.str_social_appDownloadLink), next(home).getDataString());
        nav(home, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, next(home).getAction());
        nav(home, R.id.nav_gallery);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, next(home).getAction());
        nav(home, R.id.multi_gallery);
        // The multi-pick intent allows at most 9 images.
        assertEquals(9, next(home).getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
    }
}
