/*
 * Binds the four views of the image-source dialog by id: the title text and the camera, gallery
 * and remove options. findRequiredView fails the bind if any id is missing from the layout, and
 * castView converts each view to its field's type. unbind nulls the same four fields so the
 * fragment does not keep references to views after its view is destroyed.
 */
package talmefen.shoptap.talmefen.fragments.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class SAZChooseImageSourceDialogFragment$$ViewBinder<T extends SAZChooseImageSourceDialogFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sahImageSourceTitleTextView, "field 'mSAZImageSourceTitleTextView'");
        target.mSAZImageSourceTitleTextView = finder.castView(view, R.id.sahImageSourceTitleTextView, "field 'mSAZImageSourceTitleTextView'");
        view = finder.findRequiredView(source, R.id.sahFromCameraIconTextView, "field 'mSAZFromCameraIconTextView'");
        target.mSAZFromCameraIconTextView = finder.castView(view, R.id.sahFromCameraIconTextView, "field 'mSAZFromCameraIconTextView'");
        view = finder.findRequiredView(source, R.id.sahFromGalleryIconTextView, "field 'mSAZFromGalleryIconTextView'");
        target.mSAZFromGalleryIconTextView = finder.castView(view, R.id.sahFromGalleryIconTextView, "field 'mSAZFromGalleryIconTextView'");
        view = finder.findRequiredView(source, R.id.sahRemoveImage, "field 'mSAZRemoveImage'");
        target.mSAZRemoveImage = finder.castView(view, R.id.sahRemoveImage, "field 'mSAZRemoveImage'");
    }

    @Override
    public void unbind(T target) {
        // Called from the fragment's onDestroyView through ButterKnife.unbind.
        target.mSAZImageSourceTitleTextView = null;
        target.mSAZFromCameraIconTextView = null;
        target.mSAZFromGalleryIconTextView = null;
        target.mSAZRemoveImage = null;
    }
}
