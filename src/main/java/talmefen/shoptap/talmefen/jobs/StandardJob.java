/*
 * Base class for the app's queued jobs. It supplies the application context and decides retries: a
 * run that throws JobFailed is rerun, and any other throwable is not.
 */
package talmefen.shoptap.talmefen.jobs;

import android.content.Context;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

abstract public class StandardJob extends Job {
    /**
     * Set by subclasses' failure handlers and checked at the end of onRun.
     */
    boolean mJobFailed;

    protected StandardJob(Params params) {
        super(params);
    }

    protected Context getContext (){
        return MainApplication.getContext();
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        if (throwable instanceof Exception) {
            Exception exception = (Exception) throwable;
            StandardTracker.logException(exception);
        }

        return throwable instanceof JobFailed;
    }

    /**
     * Extends Throwable rather than Exception, so it is never logged before a rerun.
     */
    protected class JobFailed extends Throwable {
    }

}
