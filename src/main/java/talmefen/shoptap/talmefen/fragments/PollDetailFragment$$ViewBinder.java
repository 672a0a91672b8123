/*
 * Looks up the three views of the poll detail layout by id in the given source and stores them in
 * the fragment's fields, using castView to give the recycler and comment views their field types.
 * unbind nulls the same fields so the fragment drops its view references.
 */
package talmefen.shoptap.talmefen.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.views.CommentInputView;

public class PollDetailFragment$$ViewBinder<T extends PollDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.poll_detail_rv, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.poll_detail_rv, "field 'mRecyclerView'");
        // The shadow field is a plain View, so no cast is needed.
        view = finder.findRequiredView(source, R.id.poll_detail_header_shadow_v, "field 'mHeaderShadowView'");
        target.mHeaderShadowView = view;
        view = finder.findRequiredView(source, R.id.poll_detail_comment_view, "field 'mCommentInputView'");
        target.mCommentInputView = finder.castView(view, R.id.poll_detail_comment_view, "field 'mCommentInputView'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerView = null;
        target.mHeaderShadowView = null;
        target.mCommentInputView = null;
    }
}
