package talmefen.shoptap.talmefen.helpers;

import android.text.TextWatcher;

/**
 * {@link TextWatcher} for callers that only react once the text has changed: before and during
 * the change nothing happens, and afterTextChanged is left to the subclass.
 */
public abstract class AfterTextChangedWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
