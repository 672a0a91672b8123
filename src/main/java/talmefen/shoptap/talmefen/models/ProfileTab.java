/*
 * Holder whose constructor copies a drawable resource id, text, feed URL and server model type
 * into public, non-final fields. Nothing is checked, so null text, URL or type passes straight
 * through.
 */
package talmefen.shoptap.talmefen.models;

import android.support.annotation.DrawableRes;

import talmefen.shoptap.talmefen.enums.ServerModelType;

public class ProfileTab {
    @DrawableRes
    public int drawableResource;
    public String text;
    public String feedUrl;
    public ServerModelType type;

    public ProfileTab(@DrawableRes int drawableResource, String text, String feedUrl, ServerModelType type) {
        this.drawableResource = drawableResource;
        this.text = text;
        this.feedUrl = feedUrl;
        this.type = type;
    }
}
