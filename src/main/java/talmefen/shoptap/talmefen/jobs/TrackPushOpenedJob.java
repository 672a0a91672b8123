/*
 * Reports to the server that a push notification of the given tracking type was opened. It runs as
 * a persisted job in the TRACKING group that waits for a network.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import talmefen.shoptap.talmefen.networking.APIClient;

public class TrackPushOpenedJob extends StandardJob {

    public static final String JOB_ID = "TRACKING";
    public static final int PRIORITY = 3;

    private String mTrackingType;

    public TrackPushOpenedJob(String trackingType) {
        super(new Params(PRIORITY).groupBy(JOB_ID).requireNetwork().persist());
        mTrackingType = trackingType;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        APIClient apiClient = new APIClient(this);
        apiClient.postTrackPushOpened(mTrackingType);

        // This class never resets the flag, so its value when the call returns decides whether
        // JobFailed triggers a rerun.
        if (mJobFailed) {
            throw new JobFailed();
        }
    }

    @Override
    protected void onCancel() {

    }
}
