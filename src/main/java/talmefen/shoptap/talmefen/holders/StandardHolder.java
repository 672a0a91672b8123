package talmefen.shoptap.talmefen.holders;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import talmefen.shoptap.talmefen.MainApplication;

/**
 * Base view holder giving subclasses static access to the application's resources and context.
 */
public abstract class StandardHolder extends RecyclerView.ViewHolder {

    public StandardHolder(View itemView) {
        super(itemView);
    }


    /**
     * These are static and read from the application context rather than itemView, so static bind
     * methods can use them without an instance.
     */
    protected static Resources getResources() {
        return MainApplication.getContext().getResources();
    }

    protected static Context getContext() {
        return MainApplication.getContext();
    }
}
