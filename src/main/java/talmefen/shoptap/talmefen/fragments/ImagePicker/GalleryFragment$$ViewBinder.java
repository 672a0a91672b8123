/*
 * Binds the gallery fragment's RecyclerView and toolbar to views looked up by id, where
 * findRequiredView fails the bind if either id is absent from the layout, and clears both fields
 * on unbind.
 */
package talmefen.shoptap.talmefen.fragments.ImagePicker;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class GalleryFragment$$ViewBinder<T extends GalleryFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.galleryRv, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.galleryRv, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.action_toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.action_toolbar, "field 'toolbar'");
    }

    @Override
    public void unbind(T target) {
        // Called through ButterKnife.unbind in the fragment's onDestroyView.
        target.recyclerView = null;
        target.toolbar = null;
    }
}
