/*
 * Mutable holder of three public strings, with no behavior or validation.
 */
package talmefen.shoptap.talmefen.models;

public class ContestBannerModel {
    public String imageUrl;
    public String deeplink;
    public String query;
}
