package talmefen.shoptap.talmefen.transactions;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import talmefen.shoptap.talmefen.helpers.StandardTracker;

/**
 * This class is a representation of a 'Transaction' that gives us an easy way to manually and
 * uniformly transition between Fragments.
 * <p/>
 * The way it works is that you essentially do the setup work between calling a Transaction create
 * and calling startTransaction just like you would do if you were doing the transaction manually.
 * When startTransaction is called, we create the transaction and replace the Fragment at the
 * ContainerID with whatever Fragment you created.
 * <p/>
 * By wrapping up this code, it allows us to treat transitions uniformly throughout the app.
 */
public abstract class Transaction {

    /**
     * Bundle key under which the create methods store the model; subclasses read it back with this
     * same key.
     */
    public static final String ARG_MODEL = "MODEL";
    /**
     * Optional. Null means the transition has no shared element.
     */
    protected View mSharedView;

    public enum PushState {
        SUCCESSFUL, FAILED
    }

    /**
     * Subclass can override this method to do any set-up that needs to occur before the
     * transaction occurs.
     *
     * @param activity activity we use to get fragment manager instance
     * @param args     data packaged for transaction
     */
    protected void setup(FragmentActivity activity, Bundle args) {
        //Override me to hook into setup.
    }


    /**
     * public method for starting the transaction -- it'll take the null and pass off to the
     * real method if you don't pass in anything.
     *
     * @param activity activity we use as scope for the transaction
     * @return the state of the transaction
     */
    public final PushState startTransaction(FragmentActivity activity) {
        // With null args, any subclass that reads args throws, and that exception is caught below,
        // so the result is FAILED.
        return startTransaction(activity, null);
    }


    /**
     * public method for starting a transaction.
     * <p/>
     * We do this all inside of a try-catch so that if there are any exceptions, such as what happens
     * when setup or any of the transaction methods require data that might not be supplied.
     *
     * @param args -- data packaged the trasaction.
     * @return the state of a transaction ~ SUCCESSFUL or FAILED
     */
    public final PushState startTransaction(FragmentActivity activity, Bundle args) {
        PushState pushState;
        try {
            // setup always runs before the transaction, so subclasses can build their fragment
            // here and use it in either transaction path.
            setup(activity, args);

            // The material path runs only on API 21+ and only for MaterialTransaction
            // implementers. In that case transaction() is not called here, so materialTransaction
            // must make the fragment change itself or call transaction().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && this instanceof MaterialTransaction) {
                ((MaterialTransaction) this).materialTransaction(activity, args);
            } else {
                transaction(activity, args);
            }

            pushState = PushState.SUCCESSFUL;
        } catch (Exception e) {
            StandardTracker.logException(e);
            pushState = PushState.FAILED;
        }

        return pushState;
    }

    /**
     * abstract method implemented by subclass to do the fragment manager transaction, and to
     * replace the Fragment.
     *
     * @param activity activity we use as scope for fragment transaction
     * @param args data package for the transaction
     */
    protected abstract void transaction(FragmentActivity activity, Bundle args);


    /**
     * get the container id where the fragment is to be replaced
     */
    protected abstract int getContainerID();

    /**
     * get the shared view if there is one present.
     *
     * @return shared view.
     */
    protected final View getSharedView() {
        return mSharedView;
    }

    /**
     * we can set the shared view if we don't pass it in as an arg
     * @param sharedView view shared between the fragments in the transition
     */
    public final void setSharedView(View sharedView) {
        mSharedView = sharedView;
    }

    /**
     * Transactions that use material transitions on API 21 and above.
     */
    public interface MaterialTransaction {
        /**
         * Called instead of transaction() on API 21+. It must perform the fragment change itself.
         */
        void materialTransaction(FragmentActivity activity, Bundle args);
    }
}
