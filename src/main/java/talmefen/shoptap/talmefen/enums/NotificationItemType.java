package talmefen.shoptap.talmefen.enums;

/**
 * Distinguishes header rows from item rows in notifications.
 */
public enum NotificationItemType {
    HEADER, ITEM
}
