package talmefen.shoptap.talmefen;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import talmefen.shoptap.talmefen.activities.AddNoteActivity;
import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.activities.ImagePickerActivity;
import talmefen.shoptap.talmefen.activities.SAZActivity;
import talmefen.shoptap.talmefen.activities.StartPollActivity;
import talmefen.shoptap.talmefen.fragments.AddNoteWebViewFragment;
import talmefen.shoptap.talmefen.fragments.ZineDetailFragment;
import talmefen.shoptap.talmefen.fragments.dialogs.PollShareDialog;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.fab.FloatingActionLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs D1–D4: start a zine, start a poll, add a note, pick and crop an image, each from the
 * signed-in app's start through its screens to what the next screen shows and the backend holds.
 * Images are written as the device's gallery or camera would; the crop keeps a landscape photo's
 * full height, so an uploaded image is told by its height.
 */
public class CreatingJobsTest extends AppTest {
    private static final int FAB_POLL = 0;
    private static final int FAB_ZINE = 1;
    private static final int FAB_PASTE_LINK = 0;

    /** Spinners tell their listener of a choice after layout, as on a device, not at once. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** D1 and D4 (gallery): a too-small photo is refused, a big one cropped, uploaded and posted. */
    @Test
    public void startAZineFromTheGallery() throws Exception {
        gallery(800, 500, 200, 200);
        Activity browse = signedIn();
        // The menu opened and closed again, its rows laid out anew as they leave: they still go.
        View fab = browse.findViewById(R.id.fab);
        fab.performClick();
        advance(1000);
        fab.performClick();
        ViewGroup parent = (ViewGroup) fab.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).requestLayout();
        }
        advance(1000);
        for (int i = 0; i < parent.getChildCount(); i++) {
            assertFalse("an option row left behind", parent.getChildAt(i) instanceof FloatingActionLayout);
        }
        tapFabOption(browse, FAB_ZINE);
        Intent request = started(SAZActivity.class);
        covered(browse);
        SAZActivity saz = AppHost.launch(request);
        assertFalse(postEnabled(saz, R.id.action_post_zine));
        IconEditText description = saz.findViewById(R.id.ieZineDescription);
        assertEquals(1, count(description, EditText.class));
        ((IconEditText) saz.findViewById(R.id.ieZineTitle)).setText("Summer linen");
        description.setText("Light shirts");
        ((Spinner) saz.findViewById(R.id.sZineType)).setSelection(1);
        ((Spinner) saz.findViewById(R.id.sZineBudget)).setSelection(2);
        ((IconEditText) saz.findViewById(R.id.ieZineTags)).setText("#linen #summer ");
        advance(100);
        assertFalse("Post needs an image", postEnabled(saz, R.id.action_post_zine));

        saz.findViewById(R.id.vZineImageBackground).performClick();
        chooseImageSource(saz, R.id.sahFromGalleryIconTextView);
        covered(saz);
        ImagePickerActivity picker = AppHost.launch(started(ImagePickerActivity.class));
        tapGalleryImage(picker, 0);
        assertEquals(Translations.getStringFromKey("photoForAnts"), ShadowToast.getTextOfLatestToast());
        assertFalse(postEnabled(picker, R.id.gallery_pick));
        tapGalleryImage(picker, 1);
        tapMenuItem(picker, R.id.action_toolbar, R.id.gallery_pick);
        crop(picker);
        uncovered(saz, null, null);
        settle("the upload", () -> saz.mS3URL != null);
        assertEquals(500, storedSize(saz.mS3URL).outHeight);
        assertTrue(postEnabled(saz, R.id.action_post_zine));

        tapMenuItem(saz, R.id.action_toolbar, R.id.action_post_zine);
        settle("the zine posted", saz::isFinishing);
        uncovered(browse, request, saz);
        settle("the new zine shown", () -> shows(browse.findViewById(R.id.main_fragment_container), "Summer linen"));
        JSONObject zine = AppHost.backendGet(shadowOf(saz).getResultIntent().getStringExtra("zineURL"));
        assertEquals("Light shirts", zine.getString("description"));
        assertEquals("more", zine.getString("zine_type"));
        assertEquals("20", zine.getString("max_price"));
        assertEquals(saz.mS3URL, zine.getString("image_url"));
        assertEquals("summer", zine.getJSONArray("tags").getJSONObject(1).getString("name"));
    }

    /**
     * D1 and D4 (camera): back from the cropper takes the photo again; after the shot there is one
     * cropper, and a rotation survives the screen going off and on; the rotated crop is uploaded.
     */
    @Test
    public void startAZineFromTheCamera() throws Exception {
        Activity browse = signedIn();
        tapFabOption(browse, FAB_ZINE);
        SAZActivity opened = AppHost.launch(started(SAZActivity.class));
        opened.findViewById(R.id.vZineImageBackground).performClick();
        // The device turned while the image source chooser is open: it still answers.
        SAZActivity saz = turnWithChooserOpen(opened);
        chooseImageSource(saz, R.id.sahFromCameraIconTextView);
        covered(saz);
        ActivityController<ImagePickerActivity> controller =
                Robolectric.buildActivity(ImagePickerActivity.class, started(ImagePickerActivity.class)).setup();
        ImagePickerActivity picker = controller.get();
        takePhoto(controller, 800, 600);
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        takePhoto(controller, 800, 600);
        assertEquals(1, picker.getSupportFragmentManager().getBackStackEntryCount());

        picker.findViewById(R.id.fragment_cropper_rotate).performClick();
        settle("the rotation", () -> picker.findViewById(R.id.fragment_cropper_rotate).isEnabled());
        controller.pause().stop();
        controller.restart().resume();
        advance(300);
        assertEquals(1, picker.getSupportFragmentManager().getBackStackEntryCount());
        crop(picker);
        uncovered(saz, null, null);
        settle("the upload", () -> saz.mS3URL != null);
        BitmapFactory.Options uploaded = storedSize(saz.mS3URL);
        assertEquals("the rotated photo's full width", 600, uploaded.outWidth);
        assertTrue(uploaded.outHeight > uploaded.outWidth);
    }

    /**
     * D1's error paths: an upload that fails leaves no earlier image to post, and the server's
     * field errors show on their fields.
     */
    @Test
    public void zineUploadFailureAndServerErrors() throws Exception {
        gallery(800, 500, 800, 540);
        Activity browse = signedIn();
        tapFabOption(browse, FAB_ZINE);
        SAZActivity saz = AppHost.launch(started(SAZActivity.class));
        IconEditText title = saz.findViewById(R.id.ieZineTitle);
        title.setText("   ");
        ((Spinner) saz.findViewById(R.id.sZineType)).setSelection(0);
        ((Spinner) saz.findViewById(R.id.sZineBudget)).setSelection(0);
        saz.findViewById(R.id.vZineImageBackground).performClick();
        chooseImageSource(saz, R.id.sahFromGalleryIconTextView);
        pickFromGallery(saz, 0);
        settle("the upload", () -> saz.mS3URL != null);

        // The AWS stand-in can't store the next image.
        File uploads = storedObject(saz.mS3URL).getParentFile();
        File kept = new File(uploads.getPath() + ".kept");
        assertTrue(uploads.renameTo(kept) && uploads.createNewFile());
        saz.findViewById(R.id.ivZine).performClick();
        chooseImageSource(saz, R.id.sahFromGalleryIconTextView);
        pickFromGallery(saz, 1);
        settle("the failed upload", () -> Translations.getStringFromKey("errorImageUploadFailed")
                .equals(ShadowToast.getTextOfLatestToast()));
        tapMenuItem(saz, R.id.action_toolbar, R.id.action_post_zine);
        advance(500);
        assertFalse("a zine with the earlier image was posted", saz.isFinishing());

        assertTrue(uploads.delete() && kept.renameTo(uploads));
        tapMenuItem(saz, R.id.action_toolbar, R.id.action_post_zine);
        settle("the name error", () -> "can't be blank".equals(title.getErrorText()));
        title.setText("Rain jacket");
        tapMenuItem(saz, R.id.action_toolbar, R.id.action_post_zine);
        settle("the zine posted", saz::isFinishing);
        JSONObject zine = AppHost.backendGet(shadowOf(saz).getResultIntent().getStringExtra("zineURL"));
        assertEquals("Rain jacket", zine.getString("name"));
        assertEquals(500, storedSize(zine.getString("image_url")).outHeight);
    }

    /** D2 (binary): one image, posted, the poll detail opens with the share dialog. */
    @Test
    public void startABinaryPoll() throws Exception {
        gallery(800, 500);
        Activity browse = signedIn();
        tapFabOption(browse, FAB_POLL);
        Intent request = started(StartPollActivity.class);
        covered(browse);
        StartPollActivity sap = AppHost.launch(request);
        sap.findViewById(R.id.rlToggleSingleImagePoll).performClick();
        assertFalse(postEnabled(sap, R.id.action_post_poll));
        sap.findViewById(R.id.vPollImageBackground).performClick();
        chooseImageSource(sap, R.id.sahFromGalleryIconTextView);
        pickFromGallery(sap, 0);
        ((IconEditText) sap.findViewById(R.id.ieDescriptionLabel)).setText("Which jacket?");
        tapMenuItem(sap, R.id.action_toolbar, R.id.action_post_poll);
        settle("the poll posted", sap::isFinishing);
        uncovered(browse, request, sap);
        settle("the share dialog", () -> find(((FragmentActivity) browse).getSupportFragmentManager().getFragments(),
                PollShareDialog.class) != null);
        JSONObject poll = AppHost.backendGet(Uri.parse(shadowOf(sap).getResultIntent().getStringExtra("pollURL")).getPath());
        assertEquals("binary", poll.getString("poll_type"));
        assertEquals("Which jacket?", poll.getString("description"));
        assertEquals(500, storedSize(poll.getJSONArray("poll_choices").getJSONObject(0).getString("image_url")).outHeight);
    }

    /** D2 (multi-choice): three images picked in any order are posted in their slots' order. */
    @Test
    public void startAMultiChoicePoll() throws Exception {
        gallery(800, 500, 800, 520, 800, 540);
        Activity browse = signedIn();
        tapFabOption(browse, FAB_POLL);
        StartPollActivity sap = AppHost.launch(started(StartPollActivity.class));
        int[][] slotAndPosition = {{R.id.ivPoll2, 0}, {R.id.ivPoll0, 2}, {R.id.ivPoll1, 1}};
        for (int[] pick : slotAndPosition) {
            sap.findViewById(pick[0]).performClick();
            chooseImageSource(sap, R.id.sahFromGalleryIconTextView);
            pickFromGallery(sap, pick[1]);
        }
        tapMenuItem(sap, R.id.action_toolbar, R.id.action_post_poll);
        settle("the poll posted", sap::isFinishing);
        JSONObject poll = AppHost.backendGet(Uri.parse(shadowOf(sap).getResultIntent().getStringExtra("pollURL")).getPath());
        assertEquals("multi_choice", poll.getString("poll_type"));
        assertChoiceHeights(poll.getJSONArray("poll_choices"), 500, 520, 540);
    }

    /**
     * D2's rules: fewer than two images can't be posted; after a post that fails (the backend out
     * of reach), an image picked again for a slot is the one posted, in its slot's place.
     */
    @Test
    public void multiChoicePollAfterAFailedPost() throws Exception {
        gallery(800, 500, 800, 520, 800, 540);
        Activity browse = signedIn();
        tapFabOption(browse, FAB_POLL);
        StartPollActivity opened = AppHost.launch(started(StartPollActivity.class));
        opened.findViewById(R.id.ivPoll0).performClick();
        // The device turned while the image source chooser is open: it still answers.
        StartPollActivity sap = turnWithChooserOpen(opened);
        chooseImageSource(sap, R.id.sahFromGalleryIconTextView);
        pickFromGallery(sap, 0);
        assertFalse("one image is too few", postEnabled(sap, R.id.action_post_poll));
        sap.findViewById(R.id.ivPoll2).performClick();
        chooseImageSource(sap, R.id.sahFromGalleryIconTextView);
        pickFromGallery(sap, 1);

        String baseUrl = System.getProperty(AppConfig.BASE_URL_PROPERTY);
        System.setProperty(AppConfig.BASE_URL_PROPERTY, "http://localhost:1");
        tapMenuItem(sap, R.id.action_toolbar, R.id.action_post_poll);
        settle("the failed post", () -> postEnabled(sap, R.id.action_post_poll));
        System.setProperty(AppConfig.BASE_URL_PROPERTY, baseUrl);
        sap.findViewById(R.id.ivPoll2).performClick();
        chooseImageSource(sap, R.id.sahFromGalleryIconTextView);
        pickFromGallery(sap, 2);
        tapMenuItem(sap, R.id.action_toolbar, R.id.action_post_poll);
        settle("the poll posted", sap::isFinishing);
        JSONObject poll = AppHost.backendGet(Uri.parse(shadowOf(sap).getResultIntent().getStringExtra("pollURL")).getPath());
        assertChoiceHeights(poll.getJSONArray("poll_choices"), 540, 500);
    }

    /**
     * D3: from a zine's FAB with a copied link, the page hands over its images and title, the form
     * takes price and description, the picker (usable images and "none") changes the image, and
     * the note posted to the zine's add_find_url shows in the refreshed zine.
     */
    @Test
    public void addANoteToAZine() throws Exception {
        Activity browse = signedIn();
        openZineFromFeed(browse, "Green linen midi dress");
        String page = "https://www.bootmakers.example/chelsea-boots";
        ((ClipboardManager) browse.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", page));
        tapFabOption(browse, FAB_PASTE_LINK);
        Intent request = started(AddNoteActivity.class);
        covered(browse);
        AddNoteActivity addNote = AppHost.launch(request);
        assertEquals(page, shadowOf((WebView) addNote.findViewById(R.id.add_note_web_view)).getLastLoadedUrl());

        // The page's script, run by the WebView on a device, reports the page's images and title.
        String images = backend.getBaseUrl() + "/images/";
        ((AddNoteWebViewFragment) find(addNote.getSupportFragmentManager().getFragments(), AddNoteWebViewFragment.class))
                .onPageDataCollected("{\"images\":[{\"url\":\"" + images + "seed-boots.png\",\"width\":400,\"height\":400},"
                        + "{\"url\":\"" + images + "seed-work-boots.png\",\"width\":600,\"height\":600},"
                        + "{\"url\":\"" + images + "pixel.png\",\"width\":1,\"height\":1}]}", page, "Chelsea boots ");
        advance(500);
        assertEquals("Chelsea boots", ((IconEditText) addNote.findViewById(R.id.add_note_name)).getText().toString());
        assertEquals("$", ((TextView) addNote.findViewById(R.id.add_note_currency)).getText().toString());
        ((IconEditText) addNote.findViewById(R.id.add_note_description)).setText("Brown suede");
        ((IconEditText) addNote.findViewById(R.id.add_note_price)).setText("189.5");

        addNote.findViewById(R.id.add_note_image).performClick();
        advance(500);
        GridView choices = addNote.findViewById(R.id.addFind_imagePickerList);
        assertEquals("two usable images and none", 3, choices.getAdapter().getCount());
        assertNull("none", choices.getAdapter().getItem(2));
        choices.getChildAt(1).findViewById(R.id.imagePickerButton).performClick();
        advance(500);
        assertEquals("Brown suede", ((IconEditText) addNote.findViewById(R.id.add_note_description)).getText().toString());
        tapMenuItem(addNote, R.id.action_toolbar, Menu.FIRST);
        settle("the note posted", addNote::isFinishing);

        uncovered(browse, request, addNote);
        settle("the zine refreshed", () -> shows(browse.findViewById(R.id.main_fragment_container), "3 Finds"));
        RecyclerView notes = browse.findViewById(R.id.zine_detail_recycler_view);
        settle("the note in the zine", () -> {
            notes.scrollToPosition(1);
            return shows(browse.findViewById(R.id.main_fragment_container), "Chelsea boots");
        });
        JSONObject note = AppHost.backendGet("/the-hunt/z11.json").getJSONArray("notes").getJSONObject(0);
        assertEquals("Brown suede", note.getString("contents"));
        assertEquals("189.5", note.getString("price"));
        assertEquals("USD", note.getString("currency_code"));
        assertEquals(images + "seed-boots.png", note.getString("image_url"));
        assertEquals(page, note.getString("product_page_url"));
    }

    // ---------------------------------------------------------------------------------------
    // The user's part

    private static Activity signedIn() {
        Activity browse = AppHost.startSignedIn("hunter@talmefen.com", "hunter123");
        // The device: a camera app, the camera itself, and the permissions given earlier.
        PackageManager packages = browse.getPackageManager();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(packages).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packages).addIntentFilterForActivity(camera, capture);
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return browse;
    }

    /**
     * Opens the FAB's options on the current page and taps the one at the index where its button
     * is drawn, above the FAB.
     */
    private static void tapFabOption(Activity browse, int index) {
        View fab = browse.findViewById(R.id.fab);
        fab.performClick();
        advance(1000);
        ViewGroup parent = (ViewGroup) fab.getParent();
        List<View> options = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof FloatingActionLayout) {
                options.add(parent.getChildAt(i));
            }
        }
        View button = options.get(index).findViewById(R.id.floating_action_button);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The FAB's parent spans the window; the open FAB is turned, so its own location is not.
        assertEquals("the option's button over the FAB", fab.getLeft() + fab.getWidth() / 2, at[0] + button.getWidth() / 2);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        browse.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        browse.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        advance(1000);
    }

    private static void openZineFromFeed(Activity browse, String title) {
        View feed = browse.findViewById(R.id.main_fragment_container);
        settle("the feed", () -> find(feed, title) != null);
        View card = find(feed, title);
        while (card.getId() != R.id.browse_zine_list_item_card_view) {
            card = (View) card.getParent();
        }
        card.performClick();
        settle("the zine", () -> ((BrowseActivity) browse).getCurrentFragment() instanceof ZineDetailFragment);
        advance(500);
    }

    private static boolean postEnabled(Activity activity, int itemId) {
        advance(50);
        MenuItem item = ((Toolbar) activity.findViewById(R.id.action_toolbar)).getMenu().findItem(itemId);
        return item != null && item.isEnabled();
    }

    /** Taps the toolbar item as the user would; a disabled item does nothing. */
    private static void tapMenuItem(Activity activity, int toolbarId, int itemId) {
        ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        advance(50);
    }

    /** Turns the device once the image source chooser is open; returns the activity made anew. */
    private static <T extends FragmentActivity> T turnWithChooserOpen(T host) {
        settle("the image source chooser", () -> host.getSupportFragmentManager().findFragmentByTag("SAZChooseImageSourceDialogFragment") != null);
        return AppHost.recreate(host);
    }

    /** Waits for the image source chooser and taps one of its entries. */
    private static void chooseImageSource(FragmentActivity host, int entryId) {
        String tag = "SAZChooseImageSourceDialogFragment";
        settle("the image source chooser", () -> host.getSupportFragmentManager().findFragmentByTag(tag) != null);
        advance(50);
        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(entryId).performClick();
        advance(50);
    }

    /**
     * In the image picker the host opens over itself: the gallery image at the position, Next,
     * then the crop checkmark; back on the host.
     */
    private static void pickFromGallery(Activity host, int position) {
        covered(host);
        ImagePickerActivity picker = AppHost.launch(started(ImagePickerActivity.class));
        tapGalleryImage(picker, position);
        tapMenuItem(picker, R.id.action_toolbar, R.id.gallery_pick);
        crop(picker);
        uncovered(host, null, null);
    }

    /** Taps the gallery image at the position; Next is the toolbar's gallery_pick item. */
    private static void tapGalleryImage(ImagePickerActivity picker, int position) {
        advance(100);
        ((RecyclerView) picker.findViewById(R.id.galleryRv)).getChildAt(position).findViewById(R.id.galleryRl).performClick();
        advance(50);
    }

    private static void crop(ImagePickerActivity picker) {
        picker.findViewById(R.id.fragment_cropper_checkmark).performClick();
        settle("the crop", picker::isFinishing);
    }

    // ---------------------------------------------------------------------------------------
    // The device's part

    /**
     * Writes photos (width, height pairs) to the shared Pictures folder and adds them to the
     * media store; the gallery lists the last one first.
     */
    private static void gallery(int... sizes) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        for (int i = 0; i + 1 < sizes.length; i += 2) {
            File file = new File(dir, "photo" + i + ".jpg");
            writeImage(file, sizes[i], sizes[i + 1]);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.WIDTH, sizes[i]);
            values.put(MediaStore.Images.Media.HEIGHT, sizes[i + 1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** The device's media store: image rows (file, width, height), newest first. */
    public static class MediaImages extends ContentProvider {
        private final List<ContentValues> mRows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = mRows.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? i + 1 : mRows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mRows.add(values);
            return ContentUris.withAppendedId(uri, mRows.size());
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

    private static void writeImage(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The camera app: the picker is covered while it runs, the photo goes to the file the picker
     * named, and the picker comes back (restarted, then the result) with RESULT_OK.
     */
    private static void takePhoto(ActivityController<ImagePickerActivity> controller, int width, int height) throws Exception {
        Intent shot = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        controller.pause().stop();
        writeImage(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
        controller.restart();
        shadowOf(controller.get()).receiveResult(shot, Activity.RESULT_OK, null);
        controller.resume();
        advance(300);
    }

    /** Android's part when the app opens another screen over this one: pause and stop. */
    private static void covered(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performStop",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "covered"));
        advance(50);
    }

    /**
     * Android's part when the screen over this one has finished: restart, the result when one was
     * asked for (request not null), resume.
     */
    private static void uncovered(Activity activity, Intent request, Activity finished) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performRestart", ClassParameter.from(boolean.class, true));
        if (request != null) {
            shadowOf(activity).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "uncovered"));
        advance(50);
    }

    /**
     * The next activity the app asks for, skipping BrowseActivity starts from splash screens that
     * finished but, not destroyed here, still hear the user download.
     */
    private static Intent started(Class<? extends Activity> type) {
        while (true) {
            Intent intent = AppHost.nextStartedActivity(type.getSimpleName());
            if (!intent.getComponent().getClassName().equals(BrowseActivity.class.getName())) {
                return intent;
            }
        }
    }

    /** The size of the image the AWS stand-in holds for an uploaded image's URL. */
    private static BitmapFactory.Options storedSize(String url) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(storedObject(url).getPath(), bounds);
        return bounds;
    }

    private static File storedObject(String url) {
        File object = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "s3/" + Uri.parse(url).getHost().replace(".s3.amazonaws.com", "") + Uri.parse(url).getPath());
        assertTrue("uploaded: " + url, object.isFile());
        return object;
    }

    private static void assertChoiceHeights(JSONArray choices, int... heights) throws Exception {
        assertEquals(heights.length, choices.length());
        for (int i = 0; i < heights.length; i++) {
            assertEquals("choice " + i, heights[i], storedSize(choices.getJSONObject(i).getString("image_url")).outHeight);
        }
    }

    /** Runs the main looper with its clock moving on until the condition holds. */
    private static void settle(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            advance(50);
        }
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.idle(5);
    }

    // ---------------------------------------------------------------------------------------
    // Looking at screens

    private static boolean shows(View root, String text) {
        View view = find(root, text);
        return view != null && view.isShown();
    }

    /** The first text view under the root whose text contains the text. */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int count(View view, Class<?> type) {
        int n = type.isInstance(view) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), type);
        }
        return n;
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
