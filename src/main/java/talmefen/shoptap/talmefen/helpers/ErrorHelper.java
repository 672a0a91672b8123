/*
 * Turns server error JSON into UI feedback. applyErrors goes through each key, takes the first
 * message of any array value and puts it on the field whose error tag equals the key. Messages
 * with no matching field are joined into a single long toast. animateError shows a message in an
 * error bar: it fades and slides the bar in, waits about two seconds, slides it out, then clears
 * the text and hides the bar.
 */
package talmefen.shoptap.talmefen.helpers;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.ErrorViewHelper;

public class ErrorHelper {
    /**
     * Takes either {"errors": {...}} or the inner object itself. With {"email":["is
     * taken"],"base":["Try later"]} and one field tagged "email", that field shows "is taken" and
     * the toast shows "Try later\n". Values that are not arrays are skipped.
     */
    public static void applyErrors(Context ctx, ErrorViewHelper[] fields, JSONObject errors) {
        String rawErrorToast = "";
        try {
            if (errors.has("errors")) {
                errors = errors.getJSONObject("errors");
            }

            Iterator<String> iter = errors.keys();
            String key;
            while (iter.hasNext()) {
                key = iter.next();
                if (errors.get(key) instanceof JSONArray) {
                    String error = errors.getJSONArray(key).getString(0); //get the first error
                    ErrorViewHelper field = getFieldForError(fields, key, error);
                    // Both lookups return the same result, so this null check also covers the
                    // field that is written on the next lines.
                    ErrorViewHelper errorTitleField = getFieldForError(fields, key, error);
                    if (errorTitleField != null) {
                        field.setErrorText(error);
                        continue;
                    }
                    rawErrorToast += error + "\n";
                }
            }
        } catch (NullPointerException | JSONException e) {
            StandardTracker.log("Error field - Failed to parse error details");
        }
        if (!rawErrorToast.equals("") && ctx != null) {
            Toast.makeText(ctx, rawErrorToast, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Checks every field without stopping early, so if several share a tag the last one wins. Null
     * or empty fields give null.
     */
    private static ErrorViewHelper getFieldForError(ErrorViewHelper[] fields, String key, String rawError) {
        ErrorViewHelper errorTitleField = null;
        try {
            if (fields != null && fields.length != 0)
                for (ErrorViewHelper field : fields) {
                    if (key.equals(field.getErrorTag())) {
                        errorTitleField = field;
                    }
                }
        } catch (NullPointerException e) {
            StandardTracker.log("Error field - Failed to parse fields");
        }

        return errorTitleField;
    }

    /**
     * shows and animates an error message in the given error bar
     */
    public static void animateError(final LinearLayout errorBar, final TextView errorText, String errorString) {

        // The set is built with false, so each child keeps its own interpolator. The fade-in,
        // slide-down and delayed slide-up all start together in one set on the bar.
        AnimationSet slideAnimation = new AnimationSet(false);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        slideAnimation.addAnimation(fadeInAnimation);
        Animation slideDown = AnimationUtils.loadAnimation(errorBar.getContext(), R.anim.slide_down_top_fragment);
        slideAnimation.addAnimation(slideDown);

        Animation slideUp = AnimationUtils.loadAnimation(errorBar.getContext(), R.anim.slide_up_top_fragment);
        // The 2000 ms offset is how long the message stays on screen before the slide-up begins.
        slideUp.setStartOffset(2000); //wait 2 seconds
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Moves the shown text into the view's tag before clearing it. INVISIBLE keeps the
                // bar's layout space instead of collapsing it.
                errorText.setTag(errorText.getText().toString());
                errorText.setText("");
                errorBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //do nothing
            }
        });
        slideAnimation.addAnimation(slideUp);
        // The text is made visible and filled before the animation starts, so the first frame
        // already shows the message.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorString);
        errorBar.startAnimation(slideAnimation);

    }
}
