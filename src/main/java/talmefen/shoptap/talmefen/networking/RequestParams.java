package talmefen.shoptap.talmefen.networking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put. Values are strings, numbers, booleans or lists;
 * a null value is left out.
 */
public class RequestParams {
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public void put(String key, Object value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }

    public Map<String, Object> getParams() {
        return mParams;
    }
}
