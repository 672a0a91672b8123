package talmefen.shoptap.talmefen.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import talmefen.shoptap.talmefen.networking.APIClient;
import talmefen.shoptap.talmefen.networking.APIClientResponseHandler;

/**
 * Suggests tags while the user types in the search field. Shortly after typing stops, the typed
 * text (without "#") goes to the server's tag suggestions (route `tags`, param searchTerm) and the
 * answer fills the field's dropdown as "#name" rows. Picking a row puts that tag in the field and
 * submits it as a search, the same way the keyboard's search key does.
 */
public class SuggestedSearchHelper {

    /**
     * Pause in typing, in milliseconds, before suggestions are asked for, so a fast typist sends
     * one request rather than one per letter.
     */
    private static final long TYPING_DELAY_MS = 300;

    private AutoCompleteTextView mSearchBar;
    private final APIClient mApiClient;
    private final SuggestionAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private APIClientResponseHandler mPendingRequest;
    private String mRequestedTerm;

    private final Runnable mFetchRunnable = new Runnable() {
        @Override
        public void run() {
            fetchSuggestions();
        }
    };

    private final AfterTextChangedWatcher mWatcher = new AfterTextChangedWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            mHandler.removeCallbacks(mFetchRunnable);
            if (Common.stripOctothorpe(s.toString()).trim().isEmpty()) {
                cancelRequest();
                mAdapter.setSuggestions(new ArrayList<String>());
                return;
            }
            mHandler.postDelayed(mFetchRunnable, TYPING_DELAY_MS);
        }
    };

    public SuggestedSearchHelper(Activity activity, AutoCompleteTextView searchBar) {
        mSearchBar = searchBar;
        mApiClient = new APIClient(this);
        mAdapter = new SuggestionAdapter(activity);

        mSearchBar.setThreshold(1);
        mSearchBar.setAdapter(mAdapter);
        mSearchBar.addTextChangedListener(mWatcher);
        mSearchBar.setOnItemClickListener((parent, view, position, id) -> {
            // The field already holds the picked tag, and its own change must not ask again.
            mHandler.removeCallbacks(mFetchRunnable);
            cancelRequest();
            mSearchBar.dismissDropDown();
            mSearchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        });
    }

    /**
     * Stops pending and running requests and detaches from the field, which keeps its text. Call
     * when the search screen's views go away.
     */
    public void cleanUp() {
        mHandler.removeCallbacks(mFetchRunnable);
        cancelRequest();
        mApiClient.cancelAll();
        if (mSearchBar != null) {
            mSearchBar.removeTextChangedListener(mWatcher);
            mSearchBar.setOnItemClickListener(null);
            mSearchBar.dismissDropDown();
            mSearchBar.setAdapter(null);
            mSearchBar = null;
        }
    }

    private void fetchSuggestions() {
        if (mSearchBar == null) {
            return;
        }
        final String term = Common.stripOctothorpe(mSearchBar.getText().toString()).trim();
        if (term.isEmpty() || term.equals(mRequestedTerm)) {
            return;
        }
        // Only the answer for the latest text is wanted.
        cancelRequest();
        mRequestedTerm = term;
        mPendingRequest = new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (mPendingRequest != this || mSearchBar == null) {
                    return;
                }
                mPendingRequest = null;
                mAdapter.setSuggestions(parseTagNames(response));
                if (mSearchBar.hasFocus() && mAdapter.getCount() > 0) {
                    mSearchBar.showDropDown();
                } else {
                    mSearchBar.dismissDropDown();
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject response) {
                if (mPendingRequest == this) {
                    mPendingRequest = null;
                    mRequestedTerm = null;
                }
            }
        };
        // APIClient escapes query params itself, so the term goes as typed.
        mApiClient.getSuggestedTags(term, mPendingRequest);
    }

    private void cancelRequest() {
        if (mPendingRequest != null) {
            mPendingRequest.cancel(true);
            mPendingRequest = null;
        }
        mRequestedTerm = null;
    }

    /**
     * Reads {"tags":[...]} where each tag is a name or an object with a name, and returns the
     * names as "#name" without duplicates. Anything else gives an empty list.
     */
    private static List<String> parseTagNames(JSONObject response) {
        List<String> names = new ArrayList<>();
        JSONArray tags = response == null ? null : response.optJSONArray("tags");
        if (tags == null) {
            return names;
        }
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tagObject = tags.optJSONObject(i);
            String name = tagObject != null ? tagObject.optString("name", "") : tags.optString(i, "");
            name = Common.stripOctothorpe(name).trim();
            if (!name.isEmpty() && !names.contains("#" + name)) {
                names.add("#" + name);
            }
        }
        return names;
    }

    /**
     * Dropdown rows as the server sent them: its filter passes every row through, since the
     * server has already matched them to the typed text (which may carry a "#" the rows do not
     * start with in the same way).
     */
    private static class SuggestionAdapter extends ArrayAdapter<String> {

        private final Filter mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The count decides whether the field shows the dropdown for the typed text.
                FilterResults results = new FilterResults();
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };

        SuggestionAdapter(Activity activity) {
            super(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        }

        void setSuggestions(List<String> suggestions) {
            setNotifyOnChange(false);
            clear();
            addAll(suggestions);
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }
    }
}
