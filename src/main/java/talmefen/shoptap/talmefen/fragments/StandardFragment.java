/*
 * Gives the app's fragments shared lifecycle behaviour. On attach it takes the host activity as a
 * StandardActivityListener and creates an APIClient. It also registers with the Translations
 * observers and the app event bus, styles the window and toolbar in onStart, cancels requests in
 * onPause, and undoes registrations in onDestroyView. Subclasses supply setLocalizedStrings, which
 * re-runs on language change, and may override getTitle to set the toolbar title on start.
 */
package talmefen.shoptap.talmefen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.activities.FabActivity;
import talmefen.shoptap.talmefen.annotations.FragmentStyle;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.StandardActivityListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.networking.APIClient;

public abstract class StandardFragment extends Fragment implements Translations.LanguageChangeObserver {

    public StandardActivityListener mStandardActivityListener;

    public APIClient mAPIClient;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every subclass takes part in the options menu.
        setHasOptionsMenu(true);

        // The client is created once per instance and kept across detach and re-attach.
        if (mAPIClient == null){
            mAPIClient = new APIClient(this);
        }

        try {
            // The host activity must implement StandardActivityListener, or attachment fails with
            // a ClassCastException naming the context.
            mStandardActivityListener = (StandardActivityListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() +
            " must implement StandardActivityListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Added in onCreate and removed in onDestroyView, so language changes reach the fragment
        // from creation until its view is destroyed.
        Translations.addLanguageChangeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){
        // Paired with the unregister call in onDestroyView.
        MainApplication.getEventBus().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Styles the hosting window and toolbar from the fragment's {@link FragmentStyle} annotation.
     */
    @Override
    public void onStart(){
        super.onStart();
        StandardTracker.log("onStart called for fragment: " + getClass().getCanonicalName());

        Class fragmentClass = getClass();
        // Fragments without FragmentStyle leave the activity's current window and toolbar styling
        // unchanged.
        if (fragmentClass.isAnnotationPresent(FragmentStyle.class)){
            FragmentStyle style = (FragmentStyle) fragmentClass.getAnnotation(FragmentStyle.class);

            if (style.isSolid()){
                mStandardActivityListener.setWindowStyleSolid();
            } else {
                mStandardActivityListener.setWindowStyleTranslucent();
            }
            // A zero snackbarAnchor or customToolbarView means none. The anchor is applied only
            // when the host is a FabActivity.
            if (style.snackbarAnchor() != 0 && getActivity() instanceof FabActivity){
                ((FabActivity) getActivity())
                        .setSnackbarAnchor(style.snackbarAnchor());
            }

            mStandardActivityListener.setUpButtonIconState(style.iconUpState());
            // upButtonColor, statusBarColor and toolBarColor hold color resource ids, resolved
            // here through ContextCompat.
            mStandardActivityListener.setUpButtonColor(
                    ContextCompat.getColor(getContext(), style.upButtonColor()));

            if (style.customToolbarView() != 0){
                mStandardActivityListener.setToolbarCustomView(style.customToolbarView());
            }

            mStandardActivityListener.setStatusBarColor(
                    ContextCompat.getColor(getContext(), style.statusBarColor()));
            mStandardActivityListener.setToolbarColor(
                    ContextCompat.getColor(getContext(), style.toolBarColor()));
        }
        // getTitle returns null by default, so only subclasses that override it change the toolbar
        // title.
        if (getTitle() != null){
            setToolbarTitle(getTitle());
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        StandardTracker.log("onDestroyView called for fragment: " + getClass().getCanonicalName());
        Translations.removeLanguageChangeObserver(this);
        MainApplication.getEventBus().unregister(this);

        Class fragmentClass = getClass();
        if (fragmentClass.isAnnotationPresent(FragmentStyle.class)){
            FragmentStyle style = (FragmentStyle) fragmentClass.getAnnotation(FragmentStyle.class);
            // Removes the custom toolbar view that onStart added, so it does not stay in the
            // toolbar after this view is gone.
            if(style.customToolbarView() != 0){
                mStandardActivityListener.removeToolbarCustomView();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        StandardTracker.log("onPause called for fragment: " + getClass().getCanonicalName());
        // Every pause calls cancelAll on this fragment's APIClient.
        mAPIClient.cancelAll();
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Once this is null, setToolbarTitle does nothing. The other uses of the field have no
        // null check and need the fragment attached.
        mStandardActivityListener = null;
    }

    public abstract void setLocalizedStrings();

    public void setToolbarTitle(String title){
        if (mStandardActivityListener != null){
            mStandardActivityListener.setToolbarTitle(title);
        }
    }

    public String getTitle(){
        return null;
    }

    @Override
    public void handleLanguageChange() {
        setLocalizedStrings();
    }
}
