/*
 * Up-button tap callback that receives a DrawerLayout argument.
 */
package talmefen.shoptap.talmefen.interfaces;

import android.support.v4.widget.DrawerLayout;

public interface UpButtonListener {
    public void onUpButtonClicked(DrawerLayout drawer);
}
