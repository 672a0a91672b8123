/*
 * Base RecyclerView adapter that owns a list of ServerDataModel items, created lazily on first
 * access, and leaves view creation and binding to subclasses. It also gives subclasses the display
 * width and app resources through the application context.
 */
package talmefen.shoptap.talmefen.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.models.serverModels.ServerDataModel;

public abstract class StandardAdapter extends RecyclerView.Adapter {
    private ArrayList<ServerDataModel> models;
    protected int feedWidth;

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    /**
     * Replaces the list reference and refreshes the whole view; setModelsWithoutUpdating skips the
     * refresh, so its caller must notify.
     */
    public void setModels (ArrayList<ServerDataModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void setModelsWithoutUpdating (ArrayList<ServerDataModel> models) {
        this.models = models;
    }

    public ArrayList<ServerDataModel> getModels () {
        if (this.models == null) {
            this.models = new ArrayList<ServerDataModel>();
        }
        return this.models;
    }

    /**
     * Does not notify the view; a position past the current size throws IndexOutOfBoundsException.
     */
    public void addModel (int position, ServerDataModel model) {
        getModels().add(position, model);
    }

    public void removeModel (int position) {
        // Positions at or past the size are ignored, and nothing is notified.
        if (getModels().size() > position) {
            getModels().remove(position);
        }
    }

    protected void updateFeedWidth () {
        Display display = ((WindowManager) MainApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // feedWidth is the full display width in pixels, not the width of the RecyclerView.
        this.feedWidth = size.x;
    }

    @Override
    public abstract void onBindViewHolder (RecyclerView.ViewHolder holder, int position);

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType);

    protected final Resources getResources () {
        return MainApplication.getContext().getResources();
    }
}
