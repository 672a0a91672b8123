package talmefen.shoptap.talmefen.transactions.BrowseTransaction;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.transactions.Transaction;

/**
 * Superclass for browse transactions; places fragments in the main fragment container.
 */
public abstract class BrowseTransaction extends Transaction{

    /**
     * Every browse screen replaces the main fragment container. The method is final so subclasses
     * cannot change the target.
     */
    @Override
    protected final int getContainerID() {
        return R.id.main_fragment_container;
    }
}
