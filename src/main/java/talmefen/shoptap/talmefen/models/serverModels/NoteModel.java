/*
 * Represents a product note parsed from server JSON, with its creator, zine, shop domain, price
 * and tags, plus display helpers that turn price, currency and domain into text. Saved state,
 * upvoted state and upvote count are not fields: their getters and setters go through MetadataDB
 * keyed by serverId, so every NoteModel with the same serverId sees the same values. toggleSaved
 * and toggleUpvoted update that local state first and then queue SaveNoteJob or UpvoteNoteJob in
 * the background. applyMetadata writes server-side liked and upvoted flags back into MetadataDB.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.AppConfig;
import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.MetadataDB;
import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.CurrencyHelper;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.jobs.SaveNoteJob;
import talmefen.shoptap.talmefen.jobs.UpvoteNoteJob;
import talmefen.shoptap.talmefen.models.Translations;

public class NoteModel extends ServerDataModel {

    public String contents;
    public String product_name;
    public String createdAt;
    public String domain;
    public String currencySymbol;
    public String price;
    public String imageUrl;
    public String largeImageUrl;
    public String saveUrl;
    /**
     * Read only through commentsCount(); it holds the parsed server value and nothing in this
     * class changes it afterwards.
     */
    private int commentsCount;
    public UserModel creator;
    public String upvoteUrl;
    public ZineModel zine;
    public String commentsUrl;
    public String product_page_url;
    public boolean isSponsored;
    public String sponsoredDeal;
    public ArrayList<TagModel> tags;

    public NoteModel() {
    }

    public NoteModel(JSONObject noteObj) {
        super(noteObj);

        // Created before parsing, so tags is an empty list rather than null when the JSON has no
        // tags or parsing stops early; the no-argument constructor leaves it null.
        this.tags = new ArrayList<>();

        try {
            Iterator<String> keys = noteObj.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                switch (key) {
                    case "url":
                        this.url = noteObj.getString(key);
                        break;
                    case "server_id":
                        this.serverId = noteObj.getString(key);
                        break;
                    case "product_name":
                        this.product_name = noteObj.getString(key);
                        break;
                    case "image_url":
                        this.imageUrl = noteObj.getString(key);
                        break;
                    case "save_url":
                        this.saveUrl = noteObj.getString(key);
                        break;
                    case "upvote_url":
                        this.upvoteUrl = noteObj.getString(key);
                        break;
                    case "upvotes_count":
                        // setUpvotesCount writes to MetadataDB under serverId as it stands when
                        // this key is reached, which depends on the JSON key order and on what the
                        // super constructor set.
                        this.setUpvotesCount(noteObj.getInt(key));
                        break;
                    case "comments_count":
                        this.commentsCount = noteObj.getInt(key);
                        break;
                    case "large_image_url":
                        this.largeImageUrl = noteObj.getString(key);
                        break;
                    case "product_page_url":
                        this.product_page_url = noteObj.getString(key);
                        break;
                    case "comments_url":
                        this.commentsUrl = noteObj.getString(key);
                        break;
                    case "contents":
                        this.contents = noteObj.getString(key);
                        break;
                    case "time_ago_abbrev":
                        this.createdAt = noteObj.getString(key);
                        break;
                    case "is_sponsored":
                        this.isSponsored = noteObj.getBoolean(key);
                        break;
                    case "sponsored_deal":
                        this.sponsoredDeal = noteObj.getString(key);
                        break;
                    case "user":
                        JSONObject creatorObj = noteObj.getJSONObject(key);
                        this.creator = new UserModel(creatorObj);
                        break;
                    case "zine":
                        JSONObject zineObj = noteObj.getJSONObject(key);
                        this.zine = new ZineModel(zineObj);
                        break;
                    case "price":
                        // A JSON null leaves price null, which getShopInfo and getPriceInfo treat
                        // as no price. Otherwise every "$" is removed, e.g. "$12.50" becomes
                        // "12.50", because the symbol comes from currency_code instead.
                        if (!noteObj.isNull("price")) {
                            this.price = noteObj.getString(key).replace("$", "");
                        }
                        break;
                    case "currency_code":
                        this.currencySymbol = CurrencyHelper.currencySymbolFromCode(noteObj.getString("currency_code"));
                        break;
                    case "shop":
                        JSONObject shopObject = noteObj.getJSONObject(key);

                        if (shopObject.has("domain")) {
                            this.domain = shopObject.getString("domain");
                        }

                        break;
                    case "tags":
                        JSONArray tagsArray = noteObj.getJSONArray(key);

                        // Each array entry must be an object; one that is not throws and ends the
                        // whole parse.
                        for (int i = 0; i != tagsArray.length(); i++) {
                            JSONObject tagObject = tagsArray.getJSONObject(i);
                            TagModel tagModel = new TagModel(tagObject);
                            this.tags.add(tagModel);
                        }

                        break;
                }
            }
            // Reached only when no key failed; one JSON error ends parsing and leaves isValid
            // unset.
            this.isValid = true;
        } catch (JSONException e) {
            StandardTracker.log("Failed to load json");
            StandardTracker.logException(e);
        }
    }

    public String savedStatus() {
        if (isSaved()) {
            return Translations.getStringFromKey("noteDetailSaved");
        } else {
            return Translations.getStringFromKey("noteDetailSave");
        }
    }

    @NonNull
    public String getShopInfo() {
        String shopInfo = "";

        if (this.domain != null) {
            if (this.domain.startsWith("www.")) {
                this.domain = this.domain.substring(4);
            }

            if (this.price != null) {
                String currencySymbol = this.getCurrencySymbol();
                if (currencySymbol.equals("$") || currencySymbol.equals("£")) {
                    shopInfo = String.format("%s%s at %s", currencySymbol, this.price, this.domain);
                } else {
                    shopInfo = String.format("%s %s at %s", this.price, currencySymbol, this.domain);
                }
            } else {
                shopInfo = this.domain;
            }
        }
        return shopInfo;
    }

    @NonNull
    public String getCurrencySymbol() {
        // Falls back to the translated "currencySymbol" string when the JSON had no currency_code.
        return this.currencySymbol == null ? Translations.getStringFromKey("currencySymbol") : this.currencySymbol;
    }

    /**
     * Unlike getShopInfo, this uses the raw currencySymbol with no translated fallback. Price "9"
     * with no symbol gives "9", and no price gives "".
     */
    public String getPriceInfo() {
        String priceString = "";

        if (this.price != null) {
            if (this.currencySymbol != null) {
                if ((this.currencySymbol.equals("$") || this.currencySymbol.equals("£"))) {
                    priceString = String.format("%s%s", this.currencySymbol, this.price);
                } else {
                    priceString = String.format("%s %s", this.price, this.currencySymbol);
                }
            } else {
                priceString = this.price;
            }

        }

        return priceString;
    }

    /**
     * A null or empty price picks the view label, and any other price picks the buy label.
     */
    public String getActionType() {
        if (TextUtils.isEmpty(this.price)) {
            return Translations.getStringFromKey("noteModelActionView");
        } else {
            return Translations.getStringFromKey("noteModelActionBuy");
        }
    }

    public String getSharingUrl() {
        return AppConfig.getBaseUrl() + "/sharing?c=Nzu" + this.serverId;
    }

    @Override
    public ServerModelType modelType() {
        return ServerModelType.Note;
    }

    @Override
    public String getMetadataId() {
        return serverId;
    }

    public int commentsCount() {
        return commentsCount;
    }

    public boolean isSaved() {
        return MetadataDB.getNoteSaved(serverId);
    }

    public boolean isUpvoted() {
        return MetadataDB.getNoteUpvoted(serverId);
    }

    public int getUpvotesCount() {
        return MetadataDB.getNoteUpvoteCount(serverId);
    }

    /**
     * Re-reads the current upvoted and saved flags so that only the count changes in the single
     * setNoteMetadata write.
     */
    public void setUpvotesCount(int upvoteCount) {
        MetadataDB.setNoteMetadata(serverId, isUpvoted(), isSaved(), upvoteCount);
    }

    /**
     * Skips the write when the stored state already matches; setIsUpvoted below follows the same
     * rule.
     */
    public void setIsSaved(boolean isSaved) {
        boolean noteMetadataSaved = this.isSaved();

        if (noteMetadataSaved != isSaved) {
            MetadataDB.setNoteMetadata(serverId, this.isUpvoted(), isSaved, this.getUpvotesCount());
        }
    }

    public void setIsUpvoted(boolean isUpvoted) {
        boolean noteMetadataUpvoted = this.isUpvoted();

        if (noteMetadataUpvoted != isUpvoted) {
            MetadataDB.setNoteMetadata(serverId, isUpvoted, this.isSaved(), this.getUpvotesCount());
        }
    }

    public void toggleSaved() {
        boolean isSaved = !this.isSaved();
        this.setIsSaved(isSaved);
        MainApplication.getJobManager().addJobInBackground(new SaveNoteJob(this, isSaved));
    }

    /**
     * The count is adjusted before the flag flips, because setUpvotesCount rewrites the row with
     * the current upvoted value. For example, a note not yet upvoted with count 4 first stores 5
     * with upvoted false, then setIsUpvoted stores true with count 5. The queued job receives the
     * new state.
     */
    public void toggleUpvoted() {
        if (this.isUpvoted()) {
            this.setUpvotesCount(this.getUpvotesCount() - 1);
        } else {
            this.setUpvotesCount(this.getUpvotesCount() + 1);
        }

        boolean isUpvoted = !this.isUpvoted();
        this.setIsUpvoted(isUpvoted);
        MainApplication.getJobManager().addJobInBackground(new UpvoteNoteJob(this, isUpvoted));
    }

    /**
     * After the parent handles the metadata, "liked" maps to saved and "upvoted" to upvoted. Any
     * exception, not only JSON ones, is logged and stops reading the remaining keys.
     */
    @Override
    public void applyMetadata(JSONObject metaDataObject) {
        super.applyMetadata(metaDataObject);

        try {
            Iterator<String> keys = metaDataObject.keys();

            while(keys.hasNext())
            {
                String key = keys.next();
                switch (key) {
                    case "liked":
                        this.setIsSaved(metaDataObject.getBoolean(key));
                        break;
                    case "upvoted":
                        this.setIsUpvoted(metaDataObject.getBoolean(key));
                        break;
                }
            }
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
    }
}
