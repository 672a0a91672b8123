/*
 * Binds the fragment's view fields to views in the inflated layout and later clears them. `bind`
 * looks up each required view by id in `source` and assigns it to the matching field on the
 * target. `unbind` nulls those same seven fields.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class NoteDetailFragment$$ViewBinder<T extends talmefen.shoptap.talmefen.fragments.NoteDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each string argument names the target field. ButterKnife uses it in the error it raises when a
   * required view id is missing from `source`.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.note_detail_rv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.note_detail_rv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.note_detail_original_zine_iv, "field 'mReferencedZineImageView'");
    target.mReferencedZineImageView = finder.castView(view, R.id.note_detail_original_zine_iv, "field 'mReferencedZineImageView'");
    view = finder.findRequiredView(source, R.id.note_detail_toolbar_extension_product_tv, "field 'mReferencedZineTextView'");
    target.mReferencedZineTextView = finder.castView(view, R.id.note_detail_toolbar_extension_product_tv, "field 'mReferencedZineTextView'");
    view = finder.findRequiredView(source, R.id.note_detail_toolbar_extension_found_for_tv, "field 'mToolbarFoundForTextView'");
    target.mToolbarFoundForTextView = finder.castView(view, R.id.note_detail_toolbar_extension_found_for_tv, "field 'mToolbarFoundForTextView'");
    // `mOverlay` and `mHeaderContainerView` are declared as plain View, so they are assigned
    // without a cast.
    view = finder.findRequiredView(source, R.id.overlay, "field 'mOverlay'");
    target.mOverlay = view;
    view = finder.findRequiredView(source, R.id.note_detail_comment_view, "field 'mCommentInputView'");
    target.mCommentInputView = finder.castView(view, R.id.note_detail_comment_view, "field 'mCommentInputView'");
    view = finder.findRequiredView(source, R.id.note_detail_header_rl, "field 'mHeaderContainerView'");
    target.mHeaderContainerView = view;
  }

  /**
   * Clears exactly the fields that `bind` set, so the target no longer holds these views.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mReferencedZineImageView = null;
    target.mReferencedZineTextView = null;
    target.mToolbarFoundForTextView = null;
    target.mOverlay = null;
    target.mCommentInputView = null;
    target.mHeaderContainerView = null;
  }
}
