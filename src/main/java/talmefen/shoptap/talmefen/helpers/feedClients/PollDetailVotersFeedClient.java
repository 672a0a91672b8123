/*
 * Configures FeedClient to read a poll's "users" array as UserModel items with no top-level model.
 * Metadata for the voters comes from the route stored under "friends_metadata" and is read from
 * the reply's "friends" array rather than "users", with each entry matched to a voter by metadata
 * id.
 */
package talmefen.shoptap.talmefen.helpers.feedClients;

import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;

public class PollDetailVotersFeedClient extends FeedClient{
    public PollDetailVotersFeedClient() {
        super(new PollDetailFeedConfig());
    }

    protected static class PollDetailFeedConfig implements ClientConfig {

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
            return "users";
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
