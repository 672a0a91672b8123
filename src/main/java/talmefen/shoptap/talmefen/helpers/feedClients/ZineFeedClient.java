/*
 * Configures a FeedClient for a plain list of zines with no main model: the main-model class,
 * metadata key and URL getters all return null. Items are read from the "zines" key. Because the
 * config implements MultipleFeedItemConfig, parseModelClass is asked for each item's model class,
 * based on the item's "genre" field.
 */
package talmefen.shoptap.talmefen.helpers.feedClients;

import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

/**
 * This client's feed model has multiple subclasses; parseModelClass picks the one
 * matching each feed item.
 */
public class ZineFeedClient extends FeedClient {

    public ZineFeedClient() {
        super(new ZineFeedConfig());
    }

    public static class ZineFeedConfig implements MultipleFeedItemConfig {

        /**
         * Returns null, as do the other two main-model getters, so only feed items are configured.
         */
        @Override
        public Class<ServerDataModel> getMainModel() {
            return null;
        }

        @Override
        public Class getFeedModel() {
            return ZineModel.class;
        }

        @Override
        public String getFeedDataKey() {
            return "zines";
        }

        @Override
        public String getMainModelMetadataKey() {
            return null;
        }

        @Override
        public String getFeedModelMetadataKey() {
            return "zines";
        }

        @Override
        public String getMainModelMetadataURL() {
            return null;
        }

        @Override
        public String getFeedModelMetadataURL() {
            // The feed items' metadata route is "hunts_metadata", and its key is "zines".
            return RouteDB.getPathFromKey("hunts_metadata");
        }

        @Override
        public Class parseModelClass(JSONObject jsonObject) {
            Class feedModel;

            // The match is exact and case-sensitive. For example, {"genre":"poll"} gives
            // PollModel, while {"genre":"Poll"} or {"genre":"article"} gives ZineModel. An item
            // with no "genre" key makes getString throw JSONException, and the item falls back to
            // the base ServerDataModel class.
            try {
                if (jsonObject.getString("genre").equals("poll")) {
                    feedModel = PollModel.class;
                } else {
                    feedModel = ZineModel.class;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                feedModel = ServerDataModel.class;
            }

            return feedModel;
        }
    }
}
