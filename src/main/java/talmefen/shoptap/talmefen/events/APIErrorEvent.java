/*
 * Immutable event pairing an HTTP status code with the requested URL.
 */
package talmefen.shoptap.talmefen.events;

public class APIErrorEvent {

    public final int statusCode;
    public final String url;

    public APIErrorEvent(int statusCode, String url) {
        this.statusCode = statusCode;
        this.url = url;
    }

}
