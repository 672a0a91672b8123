/*
 * Fixed English UI strings kept as constants for the location-permission primer, the filter bars
 * and the home tooltips. They are not looked up at runtime like Translations keys. As static final
 * String literals they are compile-time constants, so callers inline them and any class that uses
 * them must be recompiled when a value changes.
 */
package talmefen.shoptap.talmefen.helpers;

//these are translations which are hardcoded
public class HardTranslations {
    //location permission
    public static final String locationPermissionPrimer = "Your location helps us find great stuff near you.";
    public static final String locationPrimerNegativeButton = "No thanks";
    public static final String locationPrimerPostiveButton = "Share location";

    //filterbars
    public static final String filterBarFilterText = "Filtered";

    public static final String filterBarNew = "New";
    public static final String filterBarStringBuilderNew = "New";

    public static final String filterBarStringBuilderTrending = "Trending";

    /**
     * The trailing space lets a name be appended directly, e.g. "by " + "Alex" gives "by Alex".
     */
    public static final String filterBarStringBuilderBy = "by ";
    public static final String filterBarReset = "Reset";

    public static final String filterBarButtonBarOnlyPolls = "Polls";
    public static final String filterBarButtonBarOnlyZines = "Help find it";
    public static final String filterBarButtonBarAll = "All";

    //hometrends tooltips
    public static final String tooltipAllFeed = "Here's everything from the community. Filters make it easy to find what you want.";
    /**
     * The embedded "\n" splits the tooltip onto two lines.
     */
    public static final String tooltipTagFeed = "Here's where you'll find new content\ntagged with #tags you follow.";
}
