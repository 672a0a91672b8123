/*
 * Wraps a JobStatus describing a route job's result.
 */
package talmefen.shoptap.talmefen.events;

import talmefen.shoptap.talmefen.enums.JobStatus;

public class RouteEvent {

    public JobStatus status;

    public RouteEvent(JobStatus status) {
        this.status = status;
    }

}
