/*
 * Configures FeedClient for a followers list: each entry of the "friends" array becomes a
 * UserModel, and no top-level model is built, so the main-model metadata step is skipped. When the
 * caller's handler asks for metadata, the users are enriched from the route stored under
 * "friends_metadata", reading the reply's "friends" array.
 */
package talmefen.shoptap.talmefen.helpers.feedClients;

import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public class FollowersFeedClient extends FeedClient{
    public FollowersFeedClient() {
        super(new FollowersFeedConfig());
    }

    protected static class FollowersFeedConfig implements ClientConfig {


        @Override
        public Class getMainModel() {
            return null;
        }

        @Override
        public Class getFeedModel() {
            return UserModel.class;
        }

        @Override
        public String getFeedDataKey() {
            return "friends";
        }

        @Override
        public String getMainModelMetadataKey() {
            return null;
        }

        @Override
        public String getFeedModelMetadataKey() {
            return "friends";
        }

        @Override
        public String getMainModelMetadataURL() {
            return null;
        }

        @Override
        public String getFeedModelMetadataURL() {
            return RouteDB.getPathFromKey("friends_metadata");
        }
    }
}
