/*
 * Shows images in a three-column vertical staggered grid and reports the chosen image path to the
 * hosting activity. The GalleryAdapter calls back through GalleryListener: imageSelected enables
 * the pick menu item and remembers the path, and imageTooSmall disables the item and shows a
 * toast. Pressing the pick item forwards the stored path to the activity's ImagePickerListener.
 * The adapter is created in onStart only when none is set, and in onDestroyView it is detached and
 * cleaned up before the bound views are released.
 */
package talmefen.shoptap.talmefen.fragments.ImagePicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.GalleryAdapter;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.interfaces.GalleryListener;
import talmefen.shoptap.talmefen.interfaces.ImagePickerListener;
import talmefen.shoptap.talmefen.models.Translations;

public class GalleryFragment extends StandardFragment implements GalleryListener {

    @Bind(R.id.galleryRv)
    RecyclerView recyclerView;
    @Bind(R.id.action_toolbar)
    Toolbar toolbar;
    private ImagePickerListener imagePickerListener;
    /**
     * Holds the last non-null path passed to imageSelected; a later null call disables the menu
     * item but leaves this value unchanged.
     */
    private String selectedImagePath;
    private MenuItem mGalleryAction;

    public GalleryFragment() {
    }

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public void setLocalizedStrings() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity supplies both the action bar setup and the selection callback; a
            // host that does not implement ImagePickerListener fails here, at attach time.
            imagePickerListener = (ImagePickerListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ImagePickerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        ButterKnife.bind(this, rootView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        toolbar.setTitle(Translations.getStringFromKey("galleryPageTitle"));
        // Relies on onAttach having already set the listener, which is the host activity.
        imagePickerListener.setSupportActionBar(toolbar);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The null check keeps the existing adapter when onStart runs again without the view being
        // recreated, so the grid is not rebuilt on each return to the foreground.
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new GalleryAdapter(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof GalleryAdapter) {
            GalleryAdapter adapter = (GalleryAdapter) recyclerView.getAdapter();
            // Detaching first means the RecyclerView no longer holds the adapter while cleanup
            // runs on it.
            recyclerView.setAdapter(null);
            adapter.cleanup();
        }
        // Nulls the bound view fields through the generated binder.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        imagePickerListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gallery_picker, menu);
        // Kept so adapter callbacks can toggle the pick action; it is null before the menu is
        // created and after it is destroyed, and imageSelected then does nothing.
        mGalleryAction = menu.findItem(R.id.gallery_pick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes the stored path, which is the last non-null one reported by the adapter.
        if (item.getItemId() == R.id.gallery_pick)
            imagePickerListener.onImageSelected(selectedImagePath);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        mGalleryAction = null;
    }

    @Override
    public void imageSelected(String imagePath) {
        if (mGalleryAction != null) {
            if (imagePath != null) {
                mGalleryAction.setEnabled(true);
                selectedImagePath = imagePath;
            } else
                mGalleryAction.setEnabled(false);
        }
    }

    @Override
    public void imageTooSmall() {
        // Passing null disables the pick action before the user is told the image was rejected.
        imageSelected(null);
        Toast.makeText(getContext(), Translations.getStringFromKey("photoForAnts"), Toast.LENGTH_SHORT).show();
    }
}
