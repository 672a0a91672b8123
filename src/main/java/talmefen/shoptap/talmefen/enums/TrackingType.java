package talmefen.shoptap.talmefen.enums;

/**
 * Distinguishes signup from login for tracking purposes.
 */
public enum TrackingType {
    Signup, Login
}
