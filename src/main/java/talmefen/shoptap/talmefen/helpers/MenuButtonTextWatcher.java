/*
 * Watches the required text fields and switches the listener's menu item on only when every field
 * has text and none reports an error.
 */
package talmefen.shoptap.talmefen.helpers;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

import talmefen.shoptap.talmefen.interfaces.MenuButtonTextWatcherListener;
import talmefen.shoptap.talmefen.views.IconEditText;

public class MenuButtonTextWatcher implements TextWatcher {
    private MenuButtonTextWatcherListener menuButtonTextWatcherListener;
    private List<IconEditText> requiredFields;

    public MenuButtonTextWatcher(MenuButtonTextWatcherListener
                                         menuButtonTextWatcherListener,
                                 List<IconEditText> requiredFields){
        this.menuButtonTextWatcherListener = menuButtonTextWatcherListener;
        this.requiredFields = requiredFields;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // There are three outcomes. The item is enabled when all fields are filled and error-free,
        // and disabled when any field has an error or the edited field is now empty. Otherwise,
        // e.g. another field is still empty with no errors, the current state is left as it is.
        if (allFieldsNonEmpty() && noErrorFields()) {
            menuButtonTextWatcherListener.setMenuItemEnabled(true);
        } else if (!noErrorFields() || editable.length() == 0) {
            menuButtonTextWatcherListener.setMenuItemEnabled(false);
        }
    }

    /**
     * An empty requiredFields list counts as all filled and error-free, so the item would be
     * enabled.
     */
    private boolean allFieldsNonEmpty(){
        for (IconEditText input : requiredFields){
            if (input.getText().length() == 0){
                return false;
            }
        }
        return true;
    }

    private boolean noErrorFields() {
        for (IconEditText input : requiredFields){
            if (input.hasError()) {
                return false;
            }
        }
        return true;
    }
}
