package talmefen.shoptap.talmefen;

/**
 * Build-wide settings of the app.
 */
public class AppConfig {

    /**
     * The setting that points the app at its backend. A run sets it with the system property
     * "talmefen.baseUrl"; without it the app talks to a backend on this machine.
     */
    public static final String BASE_URL_PROPERTY = "talmefen.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://localhost:8089";

    /**
     * The backend's root URL, without a trailing slash, so that paths starting with "/" can be
     * appended to it.
     */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
