package talmefen.shoptap.talmefen.enums;

/**
 * Two directions of a follow relationship, with no behaviour.
 */
public enum FollowType {
    FOLLOWERS, FOLLOWING
}
