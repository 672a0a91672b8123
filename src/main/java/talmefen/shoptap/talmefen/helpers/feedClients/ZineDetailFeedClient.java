/*
 * Configures a FeedClient whose main model is ZineModel and whose feed items are NoteModel objects
 * read from the "notes" key of a response. The metadata for each side is fetched from a route that
 * RouteDB resolves by key.
 */
package talmefen.shoptap.talmefen.helpers.feedClients;

import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public class ZineDetailFeedClient extends FeedClient {

    public ZineDetailFeedClient() {
        super(new ZineDetailFeedConfig());
    }

    /**
     * Passed to the FeedClient constructor, which takes its model classes, data keys and metadata
     * URLs from these getters.
     */
    protected static class ZineDetailFeedConfig implements ClientConfig {
        @Override
        public Class getMainModel() {
            return ZineModel.class;
        }

        @Override
        public Class getFeedModel() {
            return NoteModel.class;
        }

        @Override
        public String getFeedDataKey() {
          return "notes";
        }

        @Override
        public String getMainModelMetadataKey() {
          return "zines";
        }

        @Override
        public String getFeedModelMetadataKey() {
          return "notes";
        }

        @Override
        public String getMainModelMetadataURL() {
            // The main model's metadata comes from the "hunts_metadata" route, even though its
            // metadata key is "zines".
            return RouteDB.getPathFromKey("hunts_metadata");
        }

        @Override
        public String getFeedModelMetadataURL() {
            return RouteDB.getPathFromKey("finds_metadata");
        }
    }
}
