/*
 * Two callbacks for clicks on following and on followers counts.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface ProfileStatsHolderListener {
    void onFollowingClicked();
    void onFollowersClicked();
}
