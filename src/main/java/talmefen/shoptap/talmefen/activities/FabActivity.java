/*
 * Abstract base activity that provides FabListener by delegating each call to one bound
 * FloatingActionButton. It also shows snackbars anchored to a configurable view. Every snackbar
 * variant ends in the three-argument listener version. The link variants send a tap on the action
 * to feedStatusLinkClicked, which subclasses implement.
 */
package talmefen.shoptap.talmefen.activities;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.FabListener;
import talmefen.shoptap.talmefen.views.fab.FloatingActionButton;
import talmefen.shoptap.talmefen.views.fab.FloatingActionOption;
import talmefen.shoptap.talmefen.views.fab.FloatingOptionListener;

public abstract class FabActivity extends StandardActivity implements FabListener {

    @Bind(R.id.fab)
    FloatingActionButton fab;

    /**
     * Id of the view that snackbars attach to. When no view with this id is found, including the
     * default 0, the fab is used instead.
     */
    public int snackBarAnchorRes = 0;

    /**
     * Receives the link of a tapped snackbar action; BrowseActivity routes it as a deep link.
     */
    abstract public void feedStatusLinkClicked(String urlString);

    @OnClick(R.id.fab_overlay)
    public void onFabOverlayClicked() {
        // Tapping the overlay closes the options and their background together, the same way as
        // toggleFabOptionsAndOverlay.
        fab.toggleBackground();
        fab.toggleOptions();
    }
    //============================================================================================
    // Accessor Methods
    //============================================================================================

    @Override
    public void setFabClickHandler(FloatingOptionListener l) {
        fab.setFabClickListener(l);
    }

    @Override
    public void displayFab(int iconRes, Drawable label) {
        fab.show(iconRes, label);
    }

    @Override
    public void transformFab(int iconRes, Drawable label) {
        fab.transform(iconRes, label);
    }

    @Override
    public void hideFab() {
        fab.hide();
    }

    @Override
    public void toggleFabOptionsAndOverlay() {
        fab.toggleBackground();
        fab.toggleOptions();
    }

    @Override
    public void setFabOptions(List<FloatingActionOption> options) {
        this.fab.setFabOptions(options);
    }

    @Override
    public void showSnackbarDelayed(String text) {
        Handler handler = new Handler();
        //Display it after 1 second
        handler.postDelayed(() -> {
            // A null action text gives a snackbar with no action button. The empty link would be
            // passed to feedStatusLinkClicked only if that button were tapped.
            showSnackbar(text, null,"");
        }, 1000);
    }

    @Override
    public void showSnackbarDelayed(String text,  String snackbarActionText, String link) {
        Handler handler = new Handler();
        //Display it after 1 second
        handler.postDelayed(() -> {
            showSnackbar(text, snackbarActionText, link);
        }, 1000);
    }

    @Override
    public void showSnackbar(String text) {
        // The empty action text and do-nothing listener give a plain message with no action.
        showSnackbar(text, "", viewText -> {});
    }


    @Override
    public void showSnackbar(String text, String snackbarActionText, @NonNull String link) {
        showSnackbar(text, snackbarActionText, viewText -> {
            feedStatusLinkClicked(link);
        });
    }

    @Override
    public void showSnackbar(String text, String snackbarActionText, View.OnClickListener listener) {
        // The anchor is looked up on every call, so setSnackbarAnchor takes effect for the next
        // snackbar without rebinding.
        View snackBarAnchor = findViewById(snackBarAnchorRes);
        if(snackBarAnchor == null) {
            snackBarAnchor = fab;
        }
        Snackbar.make(snackBarAnchor, text, Snackbar.LENGTH_LONG)
                .setAction(snackbarActionText, listener)
                .setActionTextColor(ContextCompat.getColor(FabActivity.this, R.color.hunt_blue))
                .show();
    }

    @Override
    public void setSnackbarAnchor(@IdRes int anchorRes) {
        snackBarAnchorRes = anchorRes;
    }
}
