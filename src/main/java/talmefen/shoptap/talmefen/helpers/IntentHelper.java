/*
 * Builds and launches Android intents to view a URL, to share links through a filtered chooser, to
 * share a rendered poll image through text-message apps, and to open a zine or poll screen from
 * the extras of an incoming intent. Both share paths query the activities that accept a plain-text
 * ACTION_SEND and filter them by package-name substring against the static lists. The filtered
 * per-app intents then go into one chooser, where the first is the base intent and the rest are
 * extra initial intents. The poll image path renders and writes the image on a new thread before
 * handing the file to the text-message share path.
 */
package talmefen.shoptap.talmefen.helpers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.fragments.StandardFragment;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;
import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.transforms.SharePollTransform;

public class IntentHelper {

    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String DEFAULT_EMAIL_PACKAGE = "com.android.email";
    public static final String GMAIL_PACKAGE = "com.google.android.gm";
    public static final String DEFAULT_MMS_PACKAGE = "com.android.mms";
    public static final int PERMISSION_POLL_SHARE_CODE = 16;
    /**
     * Entries are substrings, not full package names: any package containing "bluetooth" is left
     * out of the link chooser.
     */
    public static final String[] blockedServices = {"bluetooth"};
    /**
     * Packages containing "pinterest" get the proxy URL instead of the plain share URL.
     */
    public static final String[] scrapperServices = {"pinterest"};
    /**
     * Only packages containing one of these substrings are offered the poll image.
     */
    public static final String[] textMessageServices = {"com.google.android.apps.messaging", "com.textra", "com.google.android.talk", DEFAULT_MMS_PACKAGE};

    public IntentHelper() {
    }

    public void loadWebAddress(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Overload with no per-package overrides, so each app gets either the plain URL or the scraper
     * URL.
     */
    public void shareWebAddress(Activity activity, String url, final String shareProxyUrlJson, String emailSubject) {
        shareWebAddress(activity, null, url, shareProxyUrlJson, emailSubject);
    }

    /**
     * This method will allow sharing an injected override URL for different applications
     * It will filter out applications we don't care about, but otherwise it will share using
     * the regular url via the native share chooser
     *
     * @param shareUrlSuffixes - HashMap String Suffixes mapping to their custom urls for those services
     * @param url              - Regular share Url (could be feed View Url or Zine Detail View)
     * @param shareProxyUrlJson   - Metatag Zine Detail View URl to scrape if social service is in scrapperServices list
     * @param emailSubject     - Subject used if share occurs through native email share
     */

    public void shareWebAddress(Activity activity, Map<String, String> shareUrlSuffixes, String url, String shareProxyUrlJson, String emailSubject) {
        List<Intent> targetedShareIntents = new ArrayList();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Querying with a generic plain-text intent lists every activity that accepts shared text;
        // if the list is empty, nothing is started.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShareIntent = new Intent();
                String packageName = info.activityInfo.packageName;
                if (stringContainsItemFromList(packageName, blockedServices)) {
                    continue;
                }
                String scrappedUrl;
                if (stringContainsItemFromList(packageName, scrapperServices)) {
                    String modifiedUrl = shareProxyUrlJson.replace(".json", "");
                    scrappedUrl = modifiedUrl + "?disable_interstitial=true";
                } else {
                    scrappedUrl = url;
                }
                String urlForShare;
                // A per-package override wins over both the plain and the scraper URL; a null map
                // or a null entry for this package falls back to scrappedUrl.
                if (shareUrlSuffixes != null && shareUrlSuffixes.get(packageName)!=null){
                    urlForShare = shareUrlSuffixes.get(packageName);
                } else {
                    urlForShare = scrappedUrl;
                }
                // Setting both component and package pins each intent to one activity, so the
                // chooser lists exactly the filtered entries.
                targetedShareIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                targetedShareIntent.setAction(Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, urlForShare);
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                targetedShareIntent.setPackage(packageName);
                targetedShareIntents.add(targetedShareIntent);
            }

            if (!targetedShareIntents.isEmpty()) {
                // The chooser needs one base intent, so the first filtered intent is removed to
                // serve as it and the rest go into EXTRA_INITIAL_INTENTS, which keeps it from
                // being listed twice. If every app was filtered out, no chooser opens.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), Translations.getStringFromKey("sharingIntentTitle"));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                activity.startActivity(chooserIntent);
            }
        }
    }

    /**
     * Works on a new thread because Picasso's get() blocks. Any exception, from the image load,
     * the file creation or the write, is logged and nothing is shared.
     */
    public void sharePollImage(final PollModel pollModel, final StandardFragment baseFragment) {
        Thread thread = new Thread(() -> {
            try {
                // The feed image is fetched synchronously at 900 by 900, center-cropped, with
                // SharePollTransform built from this poll applied.
                Bitmap bitmap = MainApplication.getPicasso().load(pollModel.feedImageUrl).transform(new SharePollTransform(pollModel)).resize(900, 900).centerCrop().get();
                // The name depends only on the poll's server id, so sharing the same poll again
                // finds the same file.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sharePoll" + pollModel.serverId + " .png");


                // createNewFile returns false when the file already exists; an earlier image is
                // then shared as it is, and only a newly created file gets the PNG bytes.
                if (file.createNewFile()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so compress ignores the quality argument 0.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                    byte[] bitmapData = bytes.toByteArray();

                    //write the bytes in file
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(bitmapData);
                        fos.flush();
                    } catch (IOException e) {
                        // A failed write deletes the partial file, so a later attempt can create
                        // it again. The rethrow lets the outer catch log the error and skip the
                        // share.
                        file.delete();
                        throw e;
                    }
                }


                // The shared text is the translated prefix, then the question, a space and the
                // poll's share URL.
                shareMMSWithPhoto(baseFragment, file, Translations.getStringFromKey("sharePollViaText") + pollModel.question + " " + pollModel.shareUrl());

            } catch (Exception e){
                StandardTracker.logException(e);
            }
        });
        thread.start();
    }

    /**
     * Offers the image and text only to text-message apps. If the plain-text query finds apps but
     * none match, a generic image share with no target package is started instead; if the query
     * finds nothing, no intent is started.
     */
    public void shareMMSWithPhoto(final StandardFragment baseFragment, File file, String shareText){
        List<Intent> targetedShareIntents = new ArrayList();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfo = baseFragment.getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                if (stringContainsItemFromList(packageName, textMessageServices)) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                    targetedShareIntent.setAction(Intent.ACTION_SEND);
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    targetedShareIntent.setType("image/jpeg");
                    // The read grant lets the receiving app open the file URI.
                    targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                // Built the same way as the chooser in shareWebAddress: the first intent is the
                // base and the rest are initial intents.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), Translations.getStringFromKey("sharingIntentTitle"));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                baseFragment.startActivity(chooserIntent);
            } else {
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setAction(Intent.ACTION_SEND);
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                targetedShareIntent.setType("image/jpeg");
                baseFragment.startActivity(targetedShareIntent);
            }
        }

    }

    /**
     * Returns true at the first entry found anywhere in the name, e.g. "com.textra.beta" matches
     * "com.textra"; an empty list gives false.
     */
    private static boolean stringContainsItemFromList(String intentName, String[] inputServiceNames) {
        boolean foundCommonFailure = false;
        for (String inputServiceName : inputServiceNames) {
            if (intentName.contains(inputServiceName)) {
                foundCommonFailure = true;
                break;
            }
        }
        return foundCommonFailure;
    }

    /**
     * A "zineURL" extra is turned into an absolute URL and opens the zine detail page. With no
     * such extra, a delayed snackbar shows the translated "sazSuccess" text instead.
     */
    public void openToZineFromIntent(Intent incomingIntent, BrowseTransitionListener listener) {
        String url = null;
        if (incomingIntent.hasExtra("zineURL")) {
            url = incomingIntent.getStringExtra("zineURL");
        }
        if (null != url) {

            ZineModel zine = new ZineModel();
            zine.url = APIClient.getAbsoluteUrl(url);
            listener.pushZineDetailPage(zine);

        } else {
            listener.showSnackbarDelayed(Translations.getStringFromKey("sazSuccess"));
        }
    }

    /**
     * A "pollURL" extra opens the poll detail with the share view shown. The type comes from the
     * "pollType" extra and stays BINARY only when there is no URL extra; if that extra is absent,
     * getSerializableExtra returns null, so the type is null.
     */
    public void openToPollFromIntent(Intent incomingIntent, BrowseTransitionListener listener) {
        String url = null;
        PollModel.PollType pollType = PollModel.PollType.BINARY;
        if (incomingIntent.hasExtra("pollURL")) {
            url = incomingIntent.getStringExtra("pollURL");
            pollType = (PollModel.PollType) incomingIntent.getSerializableExtra("pollType");
        }
        if (null != url) {
            PollModel poll = new PollModel();
            poll.url = url;
            poll.pollType = pollType;
            poll.displayShareView = true;
            listener.pushContinuousPollDetailFragment(poll);

        } else {
            listener.showSnackbarDelayed(Translations.getStringFromKey("sapSuccess"));
        }
    }
}
