package talmefen.shoptap.talmefen.networking;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley stack whose connections come from OkHttp, which keeps cookies through the default
 * CookieHandler.
 */
public class OkHttpStack extends HurlStack {
    private final OkUrlFactory mUrlFactory;

    public OkHttpStack(OkUrlFactory urlFactory) {
        if (urlFactory == null) {
            throw new NullPointerException("Client must not be null.");
        }
        mUrlFactory = urlFactory;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return mUrlFactory.open(url);
    }
}
