/*
 * Configures FeedClient to read the "comments" array as CommentModel items with no top-level
 * model. A main-model metadata URL is set, but with no main model class and no metadata keys the
 * metadata phase sends no request and finishes straight away.
 */
package talmefen.shoptap.talmefen.helpers.feedClients;

import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.models.serverModels.CommentModel;

public class NoteDetailFeedClient extends FeedClient{
    public NoteDetailFeedClient() {
        super(new NoteDetailFeedConfig());
    }

    protected static class NoteDetailFeedConfig implements ClientConfig {

        @Override
        public Class getMainModel() {
            return null;
        }

        @Override
        public Class getFeedModel() {
            return CommentModel.class;
        }

        @Override
        public String getFeedDataKey() {
            return "comments";
        }

        @Override
        public String getMainModelMetadataKey() {
            return null;
        }

        @Override
        public String getFeedModelMetadataKey() {
            return null;
        }

        /**
         * FeedClient does not reach this URL while getMainModel and getMainModelMetadataKey return
         * null.
         */
        @Override
        public String getMainModelMetadataURL() {
            return RouteDB.getPathFromKey("finds_metadata");
        }

        @Override
        public String getFeedModelMetadataURL() {
            return null;
        }
    }
}
