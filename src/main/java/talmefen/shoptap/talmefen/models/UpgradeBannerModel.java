/*
 * Mutable holder of a resource id and five strings, with no logic.
 */
package talmefen.shoptap.talmefen.models;

public class UpgradeBannerModel {
    public int resId;
    public String image;
    public String title;
    public String body;
    public String button;
    public String deeplink;
}
