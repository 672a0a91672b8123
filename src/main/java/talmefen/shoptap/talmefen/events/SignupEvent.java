/*
 * Pairs a signup job status with a JSON payload, which may be any JSONObject.
 */
package talmefen.shoptap.talmefen.events;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.enums.JobStatus;

public class SignupEvent {

    public JobStatus jobStatus;
    public JSONObject jsonObject;

    public SignupEvent(JobStatus jobStatus, JSONObject jsonObject) {
        this.jobStatus = jobStatus;
        this.jsonObject = jsonObject;
    }
}
