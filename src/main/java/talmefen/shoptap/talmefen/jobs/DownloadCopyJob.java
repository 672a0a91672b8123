/*
 * Fetches the translation strings through Translations and, through its own TranslationCompletion
 * methods, reports the result as a TranslationEvent unless it is silent. A silent job that fails
 * throws JobFailed from onRun so StandardJob's retry rule applies; a visible one posts FAILED and
 * ends normally.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.events.TranslationEvent;
import talmefen.shoptap.talmefen.interfaces.TranslationCompletion;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.networking.APIClient;

public class DownloadCopyJob extends StandardJob implements TranslationCompletion{
    public static final int PRIORITY = 2;
    public static final String JOB_ID = "FETCH";

    private boolean mSilent;

    public DownloadCopyJob(boolean silent) {
        super(new Params(PRIORITY).groupBy(JOB_ID));
        mSilent = silent;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Reset per run; the check below only sees a failure whose callback has already fired when
        // fetchTranslations returns.
        mJobFailed = false;
        Translations.fetchTranslations(new APIClient(this, true), this);
        if (mJobFailed) {
            throw new StandardJob.JobFailed();
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    public void onTranslationsLoaded() {
        if (! mSilent) {
            TranslationEvent translationEvent = new TranslationEvent(TranslationEvent.apiStatus.SUCCESS);
            MainApplication.getEventBus().post(translationEvent);

        }
    }

    @Override
    public void onTranslationsFailed() {

        if (! mSilent) {
            TranslationEvent translationEvent = new TranslationEvent(TranslationEvent.apiStatus.FAILED);
            MainApplication.getEventBus().post(translationEvent);
        } else {
            // Silent failures have no event, so they are marked for onRun to throw.
            mJobFailed = true;
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        if (mJobFailed && !mSilent) {
            return false;
        }

        return super.shouldReRunOnThrowable(throwable);
    }
}
