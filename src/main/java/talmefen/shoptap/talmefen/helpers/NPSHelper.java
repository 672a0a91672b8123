/*
 * Decides when to show a rating prompt and keeps the user's rating and feedback in static state
 * until submitNPS sends them. appLaunched or significantEvent registers the listener, then either
 * prompts at once or checks the saved prompt record and the current user's account. Showing the
 * prompt calls the listener and records in shared preferences, named after the app, that a prompt
 * happened and when. cleanUp clears the listener and the answer, so a later submit sends nothing.
 */
package talmefen.shoptap.talmefen.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class NPSHelper {
    public static final int NPS_DIALOG_DELAY = 1250;
    private static final String PREF_NPS_DONE = "nps_done";
    private static final String PREF_DATE_NPS_DONE = "date_nps_done";
    private static final int DAYS_UNTIL_NEXT_PROMPT = 90;
    private static final int MINIMUM_ACCOUNT_AGE = 1;
    /**
     * -1 means no rating has been given; submitNPS sends nothing while it holds this value.
     */
    private static int npsRating = -1;

    public static int getNpsRating() {
        return npsRating;
    }

    public static void setNpsRating(int npsRating) {
        NPSHelper.npsRating = npsRating;
    }

    public static String getNpsFeedback() {
        return npsFeedback;
    }

    public static void setNpsFeedback(String npsFeedback) {
        NPSHelper.npsFeedback = npsFeedback;
    }

    private static String npsFeedback;
    private static NPSHelperListener mListener;
    private static CurrentUserModel mCurrentUserModel;

    public interface NPSHelperListener {
        void showNPS();
    }

    public static void cleanUp() {
        mListener = null;
        npsFeedback = null;
        npsRating = -1;
    }

    public static void appLaunched(Context context, NPSHelperListener listener, boolean testMode) {
        if (testMode) {
            // The comparison of two equal literals always holds, so a requested test mode is
            // turned off, an exception is logged, and the normal requirement checks run.
            if ("production".equals("production")) {
                testMode = false;
                StandardTracker.logException(new Exception("Test mode for NPS set for Production"));
            }
        }
        mListener = listener;

        mCurrentUserModel = MainApplication.getCurrentUser();

        if (testMode) {
            showNPSDialog(context);
        } else {
            showNPSDialogIfRequirementsAreMet(context);
        }
    }

    private static void showNPSDialogIfRequirementsAreMet(Context context) {
        if (null == mCurrentUserModel) {
            mCurrentUserModel = MainApplication.getCurrentUser();
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // An earlier prompt blocks another for 90 days, 90 × 86,400,000 = 7,776,000,000 ms
            // after the saved time. After that the done flag is cleared and the account checks
            // run; a missing date reads as 0.
            if (prefs.getBoolean(PREF_NPS_DONE, false)) {
                long millis = prefs.getLong(PREF_DATE_NPS_DONE, 0);

                if (System.currentTimeMillis() >= millis + (long) DAYS_UNTIL_NEXT_PROMPT * 24L
                        * 60L * 60L * 1000L) {
                    resetNPS(prefs, context);
                } else {
                    return;
                }
            }
            // The user's npsPrompt flag must be set and the account must be at least one day old.
            // createdAtTimestamp is treated as seconds, hence × 1000, so an account created 12
            // hours (43,200,000 ms) ago is not prompted.
            if (mCurrentUserModel.npsPrompt) {
                if (System.currentTimeMillis() - mCurrentUserModel.createdAtTimestamp * 1000L >= MINIMUM_ACCOUNT_AGE * 24L * 60L * 60L * 1000L) {
                    showNPSDialog(context);
                }
            }
        } catch (NullPointerException a) {
            StandardTracker.logException(a);
        }
    }

    /**
     * asap skips the saved-record and account checks; otherwise the same checks as at launch
     * apply.
     */
    public static void significantEvent(Context context,
                                        NPSHelperListener listener, boolean asap) {
        mListener = listener;
        if (asap) {
            showNPSDialog(context);
        } else {
            showNPSDialogIfRequirementsAreMet(context);
        }
    }

    private static void showNPSDialog(Context context) {
        // With no listener nothing is shown and nothing is recorded, so the prompt stays due.
        if (null != mListener) {
            mListener.showNPS();
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putBoolean(PREF_NPS_DONE, true);
            editor.putLong(PREF_DATE_NPS_DONE, System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Only the flag is cleared; the old date remains but is read only while the flag is true.
     */
    private static void resetNPS(SharedPreferences prefs, Context context) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_NPS_DONE, false);
        editor.apply();
    }

    /**
     * Sends the static rating and feedback with a default response handler once a rating has been
     * set; the feedback may still be null.
     */
    public static void submitNPS(APIClient apiClient) {
        if (npsRating != -1) {
            apiClient.sendUserFeedback(MainApplication.getCurrentUser(), npsFeedback, npsRating, new APIClientResponseHandler());
        }
    }
}
