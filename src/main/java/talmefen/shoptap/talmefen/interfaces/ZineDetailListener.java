/*
 * Merges tag, feed-refresh, note-feed and tag-picker callbacks with zine-detail clicks on an FTUE
 * card, AAF banner, image and follow button.
 */
package talmefen.shoptap.talmefen.interfaces;

import talmefen.shoptap.talmefen.helpers.TagHelper;
import talmefen.shoptap.talmefen.holders.ZineDetailHolder;

public interface ZineDetailListener extends TagHelper.TagListener, FeedRefreshListener, NoteFeedListener, TagPickerLayoutListener {
    public void ftueCardClicked(int position);

    public void zineAAFBannerClicked(ZineDetailHolder holder);
    public void zineDetailImageClicked();
    public void zineFollowButtonClicked();
}
