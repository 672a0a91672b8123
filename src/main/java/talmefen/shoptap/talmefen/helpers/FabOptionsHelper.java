/*
 * Builds the two create-content options for a floating action menu, always in the same order:
 * advice first, find-item second. Clicking either one plays a circular reveal from the tapped view
 * over the overlay the listener supplies, coloured hunt_red. Only when that animation ends does it
 * launch the option's activity and then call the listener's toggle for the options and overlay.
 * The listener is captured by both click handlers, so it must still be able to supply the overlay
 * when a click happens.
 */
package talmefen.shoptap.talmefen.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.BrowseTransitionListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.util.CustomAnimation;
import talmefen.shoptap.talmefen.views.fab.FloatingActionOption;
import talmefen.shoptap.talmefen.views.fab.FloatingOptionListener;

public class FabOptionsHelper
{
    /**
     * Returns a new list with newly built options on each call; the titles come from Translations
     * keys at build time.
     */
    public static ArrayList<FloatingActionOption> getCreateContentOptions(final BrowseTransitionListener listener)
    {
        ArrayList<FloatingActionOption> fabOptions = new ArrayList<>();
        FloatingActionOption getAdviceFab = new FloatingActionOption.Builder()
            .setIconRes(R.drawable.ico_fab_advice)
            .setTitle(Translations.getStringFromKey("fabOptionGetAdvice"))
            .setOnClickListener(new FloatingOptionListener()
            {
                @Override
                public void onFabOptionClicked(View view)
                {
                    CustomAnimation.circularReveal(
                        view,
                        listener.getCircularRevealOverlay(),
                        ContextCompat.getColor(MainApplication.getContext(), R.color.hunt_red),
                        new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                // Launching waits for the reveal to finish, and the toggle is
                                // called only after the launch call.
                                super.onAnimationEnd(animation);
                                listener.launchSAPActivity();
                                listener.toggleFabOptionsAndOverlay();
                            }
                        });
                }
            })
            .create();
        fabOptions.add(getAdviceFab);

        FloatingActionOption findItemFab = new FloatingActionOption.Builder()
            .setIconRes(R.drawable.ico_fab_item)
            .setTitle(Translations.getStringFromKey("fabOptionFindItem"))
            .setOnClickListener(new FloatingOptionListener()
            {
                @Override
                public void onFabOptionClicked(View view)
                {
                    CustomAnimation.circularReveal(
                        view,
                        listener.getCircularRevealOverlay(),
                        ContextCompat.getColor(MainApplication.getContext(), R.color.hunt_red),
                        new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                // Same sequence as the advice option, but it launches the other
                                // activity.
                                listener.launchSAZActivity();
                                listener.toggleFabOptionsAndOverlay();
                            }
                        });
                }
            })
            .create();
        fabOptions.add(findItemFab);

        return fabOptions;
    }
}
