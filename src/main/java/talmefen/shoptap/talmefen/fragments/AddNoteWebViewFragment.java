package talmefen.shoptap.talmefen.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.balysv.materialmenu.MaterialMenuDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.AddNoteListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.transactions.AddNoteTransaction.WebViewTransaction;

/**
 * First add-a-note step: the product page in a WebView. When a page has loaded, a script in the
 * page collects its images, address and title and hands them to {@link #onPageDataCollected},
 * which moves the flow on to the edit form through AddNoteListener.changeToEditForm. A page is
 * handed on once: coming back from the edit form shows the same page again without moving on,
 * and following a link to another page moves on with that page.
 */
@FragmentStyle(iconUpState = MaterialMenuDrawable.IconState.X)
public class AddNoteWebViewFragment extends StandardFragment {

    /**
     * The name under which the page's script reaches this fragment.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "AddNotePage";

    /**
     * Images smaller than this on either side (icons, spacers, tracking pixels) are left out.
     */
    static final int MIN_IMAGE_SIZE = 100;

    /**
     * Collects every image of the page with its natural size, then calls back with the images
     * JSON, the page address and the title.
     */
    private static final String COLLECT_PAGE_SCRIPT = "javascript:(function(){"
            + "var out=[];"
            + "var imgs=document.images;"
            + "for(var i=0;i<imgs.length;i++){var im=imgs[i];"
            + "out.push({url:im.src,width:im.naturalWidth,height:im.naturalHeight});}"
            + JAVASCRIPT_INTERFACE_NAME + ".onPageDataCollected(JSON.stringify({images:out}),"
            + "window.location.href,document.title);"
            + "})()";

    private AddNoteListener mAddNoteListener;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * The page last shown, so a rebuilt view opens it again instead of the starting url.
     */
    private String mCurrentUrl;
    private String mHandedOnUrl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static AddNoteWebViewFragment newInstance(String startingUrl) {
        AddNoteWebViewFragment fragment = new AddNoteWebViewFragment();
        Bundle args = new Bundle();
        args.putString(WebViewTransaction.ARG_STARTING_URL, startingUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mAddNoteListener = (AddNoteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AddNoteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentUrl = getArguments().getString(WebViewTransaction.ARG_STARTING_URL);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_add_note_web_view, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.add_note_web_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.add_note_web_view_progress);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Only the methods marked @JavascriptInterface are visible to the page.
        mWebView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this view, not in a browser.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                mCurrentUrl = url;
                view.loadUrl(COLLECT_PAGE_SCRIPT);
            }
        });

        if (!TextUtils.isEmpty(mCurrentUrl)) {
            mWebView.loadUrl(mCurrentUrl);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMainHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
            mWebView.destroy();
            mWebView = null;
        }
        mProgressBar = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAddNoteListener = null;
    }

    @Override
    public String getTitle() {
        return Translations.getStringFromKey("addANotePageTitle");
    }

    @Override
    public void setLocalizedStrings() {
        if (mStandardActivityListener != null) {
            mStandardActivityListener.setToolbarTitle(getTitle());
        }
    }

    /**
     * What a loaded page gives: imagesJson is {"images":[{"url","width","height"}]} as the page
     * found them, url the page's address and title its title. The images are cleaned up (see
     * {@link #cleanImageResults}) and, with the title as the name and the url's host as the
     * domain, handed to AddNoteListener.changeToEditForm. Called by the page's script on a
     * background thread, or by the host on the main thread; the hand-off always runs on the main
     * thread. A url already handed on, or a missing one, is ignored.
     */
    @JavascriptInterface
    public void onPageDataCollected(String imagesJson, String url, String title) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handOn(imagesJson, url, title);
        } else {
            mMainHandler.post(() -> handOn(imagesJson, url, title));
        }
    }

    private void handOn(String imagesJson, String url, String title) {
        if (mAddNoteListener == null || TextUtils.isEmpty(url) || url.equals(mHandedOnUrl)) {
            return;
        }
        mHandedOnUrl = url;
        String host = Uri.parse(url).getHost();
        String name = title == null ? "" : title.trim();
        mAddNoteListener.changeToEditForm(cleanImageResults(imagesJson), url, name, host == null ? "" : host);
    }

    /**
     * Keeps http(s) images of at least MIN_IMAGE_SIZE on both sides, each url once, largest area
     * first, as {"images":[{"url","width","height"}]}. Unreadable input gives an empty list.
     */
    static String cleanImageResults(String imagesJson) {
        List<JSONObject> images = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try {
            JSONArray found = new JSONObject(imagesJson).getJSONArray("images");
            for (int i = 0; i < found.length(); i++) {
                JSONObject image = found.optJSONObject(i);
                if (image == null) {
                    continue;
                }
                String imageUrl = image.optString("url", "");
                int width = image.optInt("width", 0);
                int height = image.optInt("height", 0);
                if ((imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))
                        && width >= MIN_IMAGE_SIZE && height >= MIN_IMAGE_SIZE && seen.add(imageUrl)) {
                    images.add(new JSONObject().put("url", imageUrl).put("width", width).put("height", height));
                }
            }
        } catch (JSONException | NullPointerException e) {
            StandardTracker.logException(e);
        }
        // A stable sort, so images of equal size keep the page's order.
        Collections.sort(images, (a, b) -> Long.compare(
                (long) b.optInt("width") * b.optInt("height"),
                (long) a.optInt("width") * a.optInt("height")));
        JSONObject result = new JSONObject();
        try {
            result.put("images", new JSONArray(images));
        } catch (JSONException e) {
            StandardTracker.logException(e);
        }
        return result.toString();
    }
}
