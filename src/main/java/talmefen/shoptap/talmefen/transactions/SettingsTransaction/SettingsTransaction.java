/*
 * Pins every settings transaction to the main fragment container; being final, subclasses cannot
 * pick another one.
 */
package talmefen.shoptap.talmefen.transactions.SettingsTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.transactions.Transaction;

public abstract class SettingsTransaction extends Transaction {

    @Override
    protected final int getContainerID() {
        return R.id.main_fragment_container;
    }

}
