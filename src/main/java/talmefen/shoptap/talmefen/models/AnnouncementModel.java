/*
 * Mutable holder of six public string fields, with no behavior or checks.
 */
package talmefen.shoptap.talmefen.models;

public class AnnouncementModel {
    public String feedUrl;
    public String imageUrl;
    public String deeplink;
    public String title;
    public String body;
    public String color;
}
