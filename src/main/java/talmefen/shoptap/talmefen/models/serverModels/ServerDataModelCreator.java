/*
 * Rebuilds parcelled models by reading the type and the JSON string in the order writeToParcel
 * wrote them, then handing both to restoreModel.
 */
package talmefen.shoptap.talmefen.models.serverModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import talmefen.shoptap.talmefen.enums.ServerModelType;
import talmefen.shoptap.talmefen.helpers.StandardTracker;

final class ServerDataModelCreator implements Parcelable.Creator<ServerDataModel> {


    public ServerDataModel createFromParcel(Parcel source) {
        ServerModelType modelType = (ServerModelType) source.readSerializable();
        ServerDataModel returnModel = null;
        try {
            // If reading or parsing the string fails, the exception is logged and null is returned
            // instead of a model.
            String originalJsonStr = source.readString();
            JSONObject modelJSON = new JSONObject(originalJsonStr);
            returnModel = ServerDataModel.restoreModel(modelJSON, modelType);
        } catch (Exception e) {
            StandardTracker.logException(e);
        }
        return returnModel;
    }

    public ServerDataModel[] newArray(int size) {
        return new ServerDataModel[size];
    }
}
