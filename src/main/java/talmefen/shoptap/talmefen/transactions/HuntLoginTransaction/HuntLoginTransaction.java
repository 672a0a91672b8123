/*
 * Fixes the container for every login transaction to the main fragment container; being final,
 * subclasses cannot change it.
 */
package talmefen.shoptap.talmefen.transactions.HuntLoginTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.transactions.Transaction;

public abstract class HuntLoginTransaction extends Transaction {

    @Override
    protected final int getContainerID() {
        return R.id.main_fragment_container;
    }

}
