package talmefen.shoptap.talmefen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.GridView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import talmefen.shoptap.talmefen.activities.AddNoteActivity;
import talmefen.shoptap.talmefen.activities.BrowseActivity;
import talmefen.shoptap.talmefen.fragments.AddNoteWebViewFragment;
import talmefen.shoptap.talmefen.fragments.ZineDetailFragment;
import talmefen.shoptap.talmefen.activities.ImagePickerActivity;
import talmefen.shoptap.talmefen.activities.SAZActivity;
import talmefen.shoptap.talmefen.activities.StartPollActivity;
import talmefen.shoptap.talmefen.fragments.dialogs.PollShareDialog;
import talmefen.shoptap.talmefen.fragments.dialogs.SAZChooseImageSourceDialogFragment;
import talmefen.shoptap.talmefen.views.IconEditText;
import talmefen.shoptap.talmefen.views.fab.FloatingActionLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs D1–D4: start a zine, start a poll, add a note, pick and crop an image, from the signed-in
 * app's start through its screens to what the backend then holds.
 */
//@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatingJobsTest extends AppTest {

    /** Spinners tell their listener of a choice after layout, as on a device, not at once. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void startAZineWithAGalleryImage() throws Exception {
        gallery(640, 480);
        Activity browse = signedIn();
        tapFabOption(browse, 1);
        SAZActivity saz = AppHost.launch(AppHost.nextStartedActivity("SAZActivity"));
        MenuItem post = menuItem(saz, R.id.action_toolbar, R.id.action_post_zine);
        System.out.println("post enabled at start " + post.isEnabled());
        saz.findViewById(R.id.vZineImageBackground).performClick();
        chooseImageSource(saz, R.id.sahFromGalleryIconTextView);
        pickFromGallery(0);
        settle("the upload", () -> saz.mS3URL != null);
        ((IconEditText) saz.findViewById(R.id.ieZineTitle)).setText("Summer linen");
        ((IconEditText) saz.findViewById(R.id.ieZineDescription)).setText("Light shirts");
        ((Spinner) saz.findViewById(R.id.sZineType)).setSelection(1);
        ((Spinner) saz.findViewById(R.id.sZineBudget)).setSelection(2);
        ((IconEditText) saz.findViewById(R.id.ieZineTags)).setText("#linen #summer ");
        advance(100);
        System.out.println("post enabled " + post.isEnabled());
        tapMenuItem(saz, R.id.action_toolbar, R.id.action_post_zine);
        settle("the zine posted", saz::isFinishing);
        System.out.println("description fields " + countEditTexts(saz.findViewById(R.id.ieZineDescription)));
        String path = shadowOf(saz).getResultIntent().getStringExtra("zineURL");
        System.out.println(AppHost.backendGet(path).toString(2).substring(0, 1200));
        shadowOf(browse).receiveResult(new Intent(browse, SAZActivity.class), shadowOf(saz).getResultCode(), shadowOf(saz).getResultIntent());
        settle("the new zine shown", () -> shows(browse.findViewById(R.id.main_fragment_container), "Summer linen"));
    }

    @Test
    public void startAZineWithACameraShot() throws Exception {
        Activity browse = signedIn();
        tapFabOption(browse, 1);
        SAZActivity saz = AppHost.launch(AppHost.nextStartedActivity("SAZActivity"));
        saz.findViewById(R.id.vZineImageBackground).performClick();
        chooseImageSource(saz, R.id.sahFromCameraIconTextView);
        ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class,
                AppHost.nextStartedActivity("ImagePickerActivity")).setup();
        ImagePickerActivity picker = controller.get();
        takePhoto(controller, 800, 600);
        System.out.println("back stack " + picker.getSupportFragmentManager().getBackStackEntryCount());
        picker.findViewById(R.id.fragment_cropper_rotate).performClick();
        settle("the rotation", () -> picker.findViewById(R.id.fragment_cropper_rotate).isEnabled());
        picker.findViewById(R.id.fragment_cropper_checkmark).performClick();
        settle("the crop", picker::isFinishing);
        settle("the upload", () -> saz.mS3URL != null);
        File stored = storedObject(saz.mS3URL);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), bounds);
        System.out.println("stored " + stored.exists() + " " + bounds.outWidth + "x" + bounds.outHeight);
    }

    @Test
    public void startABinaryPoll() throws Exception {
        gallery(500, 500);
        Activity browse = signedIn();
        tapFabOption(browse, 0);
        StartPollActivity sap = AppHost.launch(AppHost.nextStartedActivity("StartPollActivity"));
        sap.findViewById(R.id.rlToggleSingleImagePoll).performClick();
        MenuItem post = menuItem(sap, R.id.action_toolbar, R.id.action_post_poll);
        System.out.println("post enabled at start " + post.isEnabled());
        sap.findViewById(R.id.vPollImageBackground).performClick();
        chooseImageSource(sap, R.id.sahFromGalleryIconTextView);
        pickFromGallery(0);
        advance(100);
        ((IconEditText) sap.findViewById(R.id.ieDescriptionLabel)).setText("Which jacket?");
        System.out.println("post enabled " + post.isEnabled());
        tapMenuItem(sap, R.id.action_toolbar, R.id.action_post_poll);
        settle("the poll posted", sap::isFinishing);
        Intent result = shadowOf(sap).getResultIntent();
        System.out.println("result " + result.getExtras());
        System.out.println(AppHost.backendGet(Uri.parse(result.getStringExtra("pollURL")).getPath()).toString(2).substring(0, 1500));
        shadowOf(browse).receiveResult(new Intent(browse, StartPollActivity.class), shadowOf(sap).getResultCode(), result);
        settle("the share dialog", () -> findFragment((FragmentActivity) browse, PollShareDialog.class) != null);
    }

    @Test
    public void addANoteToAZine() throws Exception {
        Activity browse = signedIn();
        openZineFromFeed(browse, "Green linen midi dress");
        String page = "https://www.bootmakers.example/chelsea-boots";
        ClipboardManager clipboard = (ClipboardManager) browse.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", page));
        tapFabOption(browse, 0);
        Intent started = AppHost.nextStartedActivity("AddNoteActivity");
        System.out.println("started " + started + " " + started.getExtras());
        covered(browse);
        AddNoteActivity addNote = AppHost.launch(started);
        WebView web = addNote.findViewById(R.id.add_note_web_view);
        System.out.println("loaded " + shadowOf(web).getLastLoadedUrl());
        AddNoteWebViewFragment pageFragment = (AddNoteWebViewFragment) findFragment(addNote, AddNoteWebViewFragment.class);
        String base = backend.getBaseUrl();
        pageFragment.onPageDataCollected("{\"images\":[{\"url\":\"" + base + "/images/seed-boots.png\",\"width\":400,\"height\":400},"
                + "{\"url\":\"" + base + "/images/seed-work-boots.png\",\"width\":600,\"height\":600},"
                + "{\"url\":\"" + base + "/images/pixel.png\",\"width\":1,\"height\":1}]}", page, "Chelsea boots | Bootmakers");
        advance(500);
        IconEditText name = addNote.findViewById(R.id.add_note_name);
        System.out.println("name " + name.getText() + " currency " + ((TextView) addNote.findViewById(R.id.add_note_currency)).getText());
        ((IconEditText) addNote.findViewById(R.id.add_note_description)).setText("Chelsea cut, brown suede");
        ((IconEditText) addNote.findViewById(R.id.add_note_price)).setText("189.5");
        ((IconEditText) addNote.findViewById(R.id.add_note_tags)).setText("#boots ");
        addNote.findViewById(R.id.add_note_image).performClick();
        advance(500);
        GridView images = addNote.findViewById(R.id.addFind_imagePickerList);
        System.out.println("images " + images.getAdapter().getCount() + " " + images.getChildCount());
        images.getChildAt(1).findViewById(R.id.imagePickerButton).performClick();
        advance(500);
        System.out.println("desc after " + ((IconEditText) addNote.findViewById(R.id.add_note_description)).getText());
        MenuItem post = menuItem(addNote, R.id.action_toolbar, Menu.FIRST);
        System.out.println("post " + post);
        tapMenuItem(addNote, R.id.action_toolbar, Menu.FIRST);
        settle("the note posted", addNote::isFinishing);
        uncovered(browse, started, addNote);
        settle("the zine refreshed", () -> shows(browse.findViewById(R.id.main_fragment_container), "3 Finds"));
        ((RecyclerView) browse.findViewById(R.id.zine_detail_recycler_view)).scrollToPosition(1);
        System.out.println(AppHost.backendGet("/the-hunt/z11.json").getJSONArray("notes").getJSONObject(0).toString(2));
        settle("the note in the zine", () -> shows(browse.findViewById(R.id.main_fragment_container), "Chelsea boots"));
    }

    // ---------------------------------------------------------------------------------------
    // The user's part

    /** Scrolls the home feed for the zine card with the title and taps it. */
    private static void openZineFromFeed(Activity browse, String title) {
        settle("the feed", () -> findText(browse.findViewById(R.id.main_fragment_container), title) != null);
        View card = findText(browse.findViewById(R.id.main_fragment_container), title);
        while (card.getId() != R.id.browse_zine_list_item_card_view) {
            card = (View) card.getParent();
        }
        card.performClick();
        settle("the zine", () -> ((BrowseActivity) browse).getCurrentFragment() instanceof ZineDetailFragment);
        advance(500);
    }

    private static void dump(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + " " + view.getVisibility() + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MenuItem menuItem(Activity activity, int toolbarId, int itemId) {
        advance(50);
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu().findItem(itemId);
    }

    /** Taps the toolbar item as the user would; a disabled item does nothing. */
    private static void tapMenuItem(Activity activity, int toolbarId, int itemId) {
        ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        advance(50);
    }

    /** Waits for the image source chooser and taps one of its entries. */
    private static void chooseImageSource(FragmentActivity host, int entryId) {
        settle("the image source chooser", () -> host.getSupportFragmentManager()
                .findFragmentByTag("SAZChooseImageSourceDialogFragment") != null);
        advance(50);
        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("SAZChooseImageSourceDialogFragment"))
                .getView().findViewById(entryId).performClick();
        advance(50);
    }

    /** In the image picker the app opens: taps the gallery image at the position, Next, then crop. */
    private static ImagePickerActivity pickFromGallery(int position) {
        ImagePickerActivity picker = AppHost.launch(AppHost.nextStartedActivity("ImagePickerActivity"));
        RecyclerView grid = picker.findViewById(R.id.galleryRv);
        advance(100);
        grid.getChildAt(position).findViewById(R.id.galleryRl).performClick();
        tapMenuItem(picker, R.id.action_toolbar, R.id.gallery_pick);
        advance(100);
        picker.findViewById(R.id.fragment_cropper_checkmark).performClick();
        settle("the crop", picker::isFinishing);
        return picker;
    }

    /**
     * The camera app's part: the picker is covered while the camera runs, the photo is written to
     * the file the picker asked for, and the picker comes back with RESULT_OK.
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

    /** Android's part when the app opens another screen over this one: it is paused and stopped. */
    private static void covered(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performStop",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "covered"));
        advance(50);
    }

    /**
     * Android's part when the screen over this one has finished: this one starts again, gets the
     * result when it asked for one (request not null), and resumes.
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

    /** The object the AWS stand-in holds for an uploaded image's URL. */
    private static File storedObject(String url) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "s3/static-production.storefront.example" + Uri.parse(url).getPath());
    }

    private static Fragment findFragment(FragmentActivity activity, Class<?> type) {
        return findFragment(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static Fragment findFragment(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = fragment.isAdded() ? findFragment(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static int countEditTexts(View view) {
        if (view instanceof android.widget.EditText) {
            return 1;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countEditTexts(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    /** Whether a shown text view under the root holds the text. */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Activity signedIn() {
        Activity browse = AppHost.startSignedIn("hunter@talmefen.com", "hunter123");
        advance(500);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(browse.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(browse.getPackageManager()).addIntentFilterForActivity(camera, capture);
        shadowOf(browse.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Finished splash screens that still listen for the user download start it again.
        }
        return browse;
    }

    // ---------------------------------------------------------------------------------------
    // The host's part

    /**
     * Writes photos (width, height pairs) to the shared Pictures folder and adds them to the
     * device's media store; the gallery lists the last one first.
     */
    private static List<File> gallery(int... sizes) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        List<File> files = new ArrayList<>();
        for (int i = 0; i + 1 < sizes.length; i += 2) {
            File file = new File(dir, "photo" + i + ".jpg");
            writeImage(file, sizes[i], sizes[i + 1]);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.WIDTH, sizes[i]);
            values.put(MediaStore.Images.Media.HEIGHT, sizes[i + 1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            files.add(file);
        }
        return files;
    }

    /** The device's media store: image rows with their file, width and height, newest last. */
    public static class MediaImages extends ContentProvider {
        private final List<ContentValues> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = ROWS.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? i + 1 : ROWS.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(values);
            return ContentUris.withAppendedId(uri, ROWS.size());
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
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Runs the main looper with its clock moving on until the condition holds. */
    private static void settle(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppHost.idle(5);
        }
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.idle(10);
    }

    /** Opens the FAB's options on the feed and taps the one at the index. */
    private static void tapFabOption(Activity browse, int index) {
        View fab = browse.findViewById(R.id.fab);
        fab.performClick();
        advance(300);
        ViewGroup parent = (ViewGroup) fab.getParent();
        int found = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof FloatingActionLayout) {
                if (found++ == index) {
                    System.out.println("click " + parent.getChildAt(i).findViewById(R.id.floating_action_button).performClick());
                }
            }
        }
        System.out.println("options " + found);
        advance(1000);
        View overlay = browse.findViewById(R.id.colored_reveal_overlay_v);
        System.out.println("overlay " + overlay.getVisibility() + " " + overlay.getWidth());
    }
}
