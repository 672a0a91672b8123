package talmefen.shoptap.talmefen.enums;

/**
 * Result of a job as either success or failure.
 */
public enum JobStatus {
	SUCCESS, FAILED
}
