package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.fragments.StandardFragment;

/**
 * Supplies the fragment shown when the feed at this URL is empty.
 */
public interface EmptyFeedView {
    StandardFragment getLayoutForEmptyFeed(final String feedUrl);
}
