/*
 * Names the kinds of entries a feed can hold; no behaviour is attached.
 */
package talmefen.shoptap.talmefen.enums;

public enum FeedTypes {
    FEED_ITEM,
    LOADING_ITEM,
    HEADER_ITEM,
    FOOTER_ITEM,
    FTUE_FOLLOW,
    FTUE_SAH,
    POLL_ITEM,
    ZINE_ITEM,
    FACEPILE,
    COMMENT_ITEM,
    USER_ITEM,
    SPONSORED_NOTE_ITEM,
    NOTE_ITEM,
    FILTER_ITEM,
    END_OF_LINE
}
