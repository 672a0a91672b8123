/*
 * Callback for a tap on a button or option row; it receives the tapped FloatingActionButton.
 */
package talmefen.shoptap.talmefen.views.fab;

import android.view.View;

public interface FloatingOptionListener {
    void onFabOptionClicked(View view);
}
