/*
 * Base for server-backed models: holds their ids, url, timestamp, validity and the JSON they were
 * parsed from, and defines parcelling in terms of that JSON. writeToParcel writes the model type
 * and the JSON string. CREATOR reads them back and calls restoreModel, which reruns the matching
 * subclass's JSON constructor. A restored model is therefore rebuilt from its original JSON, and
 * subclass side effects during parsing, such as a poll's metadata writes, run again.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.enums.ServerModelType;

public abstract class ServerDataModel implements Parcelable {

    public static final Creator<ServerDataModel> CREATOR = new ServerDataModelCreator();
    protected boolean isValid;
    public String serverId;
    public String url;
    public String timestamp;
    protected JSONObject originalJSON;

    public ServerDataModel() {

    }

    public ServerDataModel(JSONObject originalJSON) {
        this.isValid = false;
        this.originalJSON = originalJSON;
    }

    /**
     * Reads nothing; unparcelling goes through CREATOR instead.
     */
    protected ServerDataModel(Parcel in) {
    }

    /**
     * Any type not listed in the switch returns null.
     */
    public static ServerDataModel restoreModel(JSONObject modelData, ServerModelType modelType) {
        ServerDataModel modelToReturn = null;
        switch (modelType) {
            case Zine:
                modelToReturn = new ZineModel(modelData);
                break;
            case Note:
                modelToReturn = new NoteModel(modelData);
                break;
            case User:
                modelToReturn = new UserModel(modelData);
                break;
            case CurrentUser:
                modelToReturn = new CurrentUserModel(modelData);
                break;
            case Tag:
                modelToReturn = new TagModel(modelData);
                break;
            case Comment:
                modelToReturn = new CommentModel(modelData);
                break;
            case Poll:
                modelToReturn = new PollModel(modelData);
                break;
            case PollChoice:
                modelToReturn = new PollChoiceModel(modelData);
                break;
        }
        return modelToReturn;
    }

    public abstract ServerModelType modelType();

    /**
     * @return String - the id used in the metadata.
     */
    public abstract String getMetadataId();

    /**
     * Does nothing by default; subclasses that keep metadata override it.
     */
    public void applyMetadata(JSONObject metaData) {}

    /**
     * Fields changed after parsing are not written. Only originalJSON travels, so a model without
     * it carries its type and a null string.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.modelType());
        if (this.originalJSON != null) {
            dest.writeString(this.originalJSON.toString());
        } else {
            dest.writeString(null);
        }
    }

    public boolean isValid() {
        return isValid;
    }    public final int describeContents() {
        return 0;
    }

    /**
     * Prefers serverId over url. When this has a serverId, only serverIds are compared; otherwise
     * urls are compared, and with neither it falls back to identity. Example: serverId "a" against
     * a model with a url but no serverId gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ServerDataModel && (this.url != null || this.serverId != null)) {
            ServerDataModel serverDataModel = (ServerDataModel) o;
            if (this.serverId != null) {
                return this.serverId.equals(serverDataModel.serverId);
            } else {
                return this.url.equals(serverDataModel.url);
            }
        }
        return super.equals(o);
    }
}
