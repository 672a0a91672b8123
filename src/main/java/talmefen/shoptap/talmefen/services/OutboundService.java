/*
 * Reports an outbound click for one slug through APIClient and announces the result on the
 * application event bus. Each post call sends one request and, on completion, publishes a new
 * OutboundEvent with status SUCCESS or FAILED, so subscribers learn the outcome without holding
 * this object.
 */
package talmefen.shoptap.talmefen.services;

import android.content.Context;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.events.OutboundEvent;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

public class OutboundService {
    private String mSlug;
    private APIClient mApiClient;

    public OutboundService(final Context context, final String slug) {
        mSlug = slug;
        mApiClient = new APIClient(context);
    }

    public void post() {
        mApiClient.postOutboundClick(mSlug, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                OutboundEvent event = new OutboundEvent();
                event.status = OutboundEvent.apiStatus.SUCCESS;
                MainApplication.getEventBus().post(event);
            }

            @Override
            public void onFailure(int statusCode, JSONObject response) {
                OutboundEvent event = new OutboundEvent();
                event.status = OutboundEvent.apiStatus.FAILED;
                MainApplication.getEventBus().post(event);
            }
        });
    }
}
