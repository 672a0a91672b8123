package talmefen.shoptap.talmefen.helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.util.Locale;

import talmefen.shoptap.talmefen.MainApplication;

/**
 * Small helpers shared across the app: locale, clipboard, server timestamps, the contact-us mail
 * body and tag text.
 */
public class Common {

    private Common() {
    }

    /**
     * The locale the app's resources run in, which follows the device setting; the process
     * default when the app context is not there yet. Its text form (e.g. "en_US") is what the
     * server gets as language code.
     */
    public static Locale getApplicationLocale() {
        Context context = MainApplication.getContext();
        if (context != null) {
            @SuppressWarnings("deprecation")
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                return locale;
            }
        }
        return Locale.getDefault();
    }

    /**
     * The first clip on the clipboard as trimmed text; an empty string, never null, when the
     * clipboard is empty or holds nothing that reads as text.
     */
    public static String getClipboardText(Context context) {
        if (context == null) {
            return "";
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString().trim();
    }

    /**
     * The server's timestamp form: ISO 8601 with milliseconds, e.g. "2016-01-31T14:25:01.000Z" for
     * a UTC time.
     */
    public static DateTimeFormatter getDataTimeFormatForRails() {
        return ISODateTimeFormat.dateTime();
    }

    /**
     * Turns a server timestamp into a short relative time in the device language, e.g. "5 min.
     * ago"; times under a minute old read as "0 min. ago". Returns an empty string for a missing
     * or unreadable timestamp.
     */
    public static String getFormattedTimestamp(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        try {
            long time = ISODateTimeFormat.dateTimeParser().parseMillis(timestamp);
            long now = System.currentTimeMillis();
            // A clock slightly behind the server would otherwise show a time in the future.
            if (time > now) {
                time = now;
            }
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } catch (IllegalArgumentException e) {
            StandardTracker.logException(e);
            return "";
        }
    }

    /**
     * Body for a contact-us mail: room for the message, then the app version, Android version,
     * device and locale, so a report comes with what is needed to look into it.
     */
    public static String setupContactUsEmailBody() {
        String appVersion = "";
        Context context = MainApplication.getContext();
        if (context != null) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                StandardTracker.logException(e);
            }
        }

        return "\n\n\n"
                + "----------\n"
                + "App version: " + appVersion + "\n"
                + "Android version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Locale: " + getApplicationLocale() + "\n";
    }

    /**
     * The text without any "#", e.g. "#red#dress" becomes "reddress"; null gives an empty string.
     */
    public static String stripOctothorpe(String text) {
        return text == null ? "" : text.replace("#", "");
    }
}
