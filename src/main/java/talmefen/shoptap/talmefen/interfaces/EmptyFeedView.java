package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.fragments.StandardFragment;

/**
 * Supplies the fragment shown when the feed for this content filter is empty.
 */
public interface EmptyFeedView {
    StandardFragment getLayoutForEmptyFeed(final String contentFilter);
}
