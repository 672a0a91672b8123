package talmefen.shoptap.talmefen.transactions.AddNoteTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * Superclass for transactions related to adding notes
 *
 * specifies the container id through getContainerID
 */
public abstract class AddNoteTransaction extends Transaction {

    /**
     * Every add-note screen replaces the main fragment container. The method is final so
     * subclasses cannot change the target.
     */
    @Override
    protected final int getContainerID() {
        return R.id.main_fragment_container;
    }
}
