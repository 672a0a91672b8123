/*
 * Configures FeedClient to read the "notes" array as NoteModel items with no top-level model. With
 * a metadata-aware handler, the notes are enriched from the route stored under "finds_metadata";
 * the reply is read under the "notes" key and each entry is matched to a note by its metadata id.
 */
package talmefen.shoptap.talmefen.helpers.feedClients;

import talmefen.shoptap.talmefen.databases.RouteDB;
import talmefen.shoptap.talmefen.models.serverModels.NoteModel;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

public class NoteFeedClient extends FeedClient {
    public NoteFeedClient() {
        super(new NoteFeedConfig());
    }

    protected static class NoteFeedConfig implements ClientConfig {

        @Override
        public Class<ServerDataModel> getMainModel() {
            return null;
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
            return null;
        }

        @Override
        public String getFeedModelMetadataKey() {
            return "notes";
        }

        @Override
        public String getMainModelMetadataURL() {
            return null;
        }

        @Override
        public String getFeedModelMetadataURL() {
            return RouteDB.getPathFromKey("finds_metadata");
        }
    }
}
