/*
 * Outcome callbacks for a translation fetch; DownloadCopyJob implements both.
 */
package talmefen.shoptap.talmefen.interfaces;

public interface TranslationCompletion {
    public void onTranslationsLoaded();
    public void onTranslationsFailed();
}
