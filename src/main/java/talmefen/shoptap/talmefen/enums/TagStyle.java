package talmefen.shoptap.talmefen.enums;

/**
 * Two tag appearance styles; only the constant names exist.
 */
public enum TagStyle {
    RAISED, FLAT
}
