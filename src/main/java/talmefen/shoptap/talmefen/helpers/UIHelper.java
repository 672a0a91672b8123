/*
 * Static, stateless helpers for unit conversion, colour handling, measuring text and images, and
 * adjusting widgets. getColorFromString, getHeightForTextView and calculateFeedHeight read
 * resources through MainApplication.getContext() rather than a Context argument, so the
 * application context must be set before they run. calculateFeedHeight fits an image's aspect
 * ratio to one grid column, clamps it, and logs each fallback through StandardTracker.
 */
package talmefen.shoptap.talmefen.helpers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.models.serverModels.ZineModel;

public class UIHelper {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float pxToDp(Context context, int px) {
        DisplayMetrics metrics = UIHelper.getDisplayMetrics(context);
        // No rounding is applied, so 45px at density 1.5 gives 30.0dp.
        return px / metrics.density;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 28dp at density
        // 2.625 is 73.5, which becomes 74.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling value by 0.8 keeps hue and saturation. HSVToColor(float[]) returns an opaque
        // colour, so any input alpha is lost.
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    public static int getColorFromString(String strColor) {
        int intColor;
        try {
            // Expects decimal "r,g,b", and alpha is always fully opaque. Any part that is missing or
            // does not parse as an integer falls back to hunt_white.
            String[] rgb = strColor.split(",");
            // Spaces make parseInt fail, so "10, 20, 30" takes the fallback, while any parts after
            // the third are ignored.
            intColor = Color.argb(255, Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
            intColor = ContextCompat.getColor(MainApplication.getContext(), R.color.hunt_white);
        }
        return intColor;
    }


    public static int getHeightForTextView(CharSequence text, int textSize, int width, Typeface typeFace, int padding) {
        Context context = MainApplication.getContext();

        TextView textView = new TextView(context);
        // There is no top padding, so the measured height includes padding only once, at the
        // bottom.
        textView.setPadding(padding, 0, padding, padding);
        textView.setTypeface(typeFace);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        // textSize is read as sp, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // AT_MOST wraps lines at the given pixel width, and an UNSPECIFIED height lets the view
        // grow to fit every line, so the result is the full text height in pixels.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        textView.measure(widthSpec, heightSpec);

        return textView.getMeasuredHeight();
    }

    public static int calculateFeedHeight(int origImgHeight, int origImgWidth, int containerWidth) {
        double width = origImgWidth;
        double height = origImgHeight;

        // A zero original width makes this ratio infinite or NaN. Either one rounds below to a
        // non-positive int, so the height fallback applies.
        double heightRatio = height / width;

        //negative height ratio, => something went wrong
        if (heightRatio < 0) {
            StandardTracker.log("negative height ratio");
            heightRatio = 1;
        }

        int colCount = MainApplication.getContext().getResources().getInteger(R.integer.grid_column_count);
        int imagePadding = Math.round(MainApplication.getContext().getResources().getDimension(R.dimen.browse_feed_card_shadow));
        // The integer division runs before widening to double, so the fraction is dropped. For
        // example, a 1080px container with 8px padding and 2 columns gives (1080 - 32) / 2 = 524.
        width = ((containerWidth - (imagePadding * 2 * colCount)) / colCount);

        //negative width => something went wrong
        if (width <= 0) {
            StandardTracker.log("negative calculated width");
            width = ZineModel.DEFAULT_IMAGE_SIZE;
        }

        // A 400x600 image (ratio 1.5) in a 524px column gives 786 before clamping.
        height = (int) Math.round(heightRatio * width);

        //negative height => something went wrong
        if (height <= 0) {
            StandardTracker.log("negative calculated height");
            height = origImgHeight;
        }

        // getDimension returns density-scaled pixels, and the int casts below truncate any
        // fraction.
        float MIN_HEIGHT = MainApplication.getContext().getResources().getDimension(R.dimen.min_feed_image_height);
        float MAX_HEIGHT = MainApplication.getContext().getResources().getDimension(R.dimen.max_feed_image_height);

        if (height < MIN_HEIGHT) {
            height = (int) MIN_HEIGHT;
        } else if (height > MAX_HEIGHT) {
            height = (int) MAX_HEIGHT;
        }

        return (int) height;
    }

    public static BitmapFactory.Options getImageOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills the size and
        // MIME fields, so the options object is the result.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        return options;
    }

    /**
     * Set the color scheme for swipe refresh layouts
     */
    public static void setSwipeRefreshColorScheme(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.hunt_blue, R.color.hunt_tiffany, R.color.hunt_blue, R.color.hunt_tiffany);
    }

    /**
     * Offset the popup menu and show it, reaching into its private popup via reflection
     */
    public static void offsetPopupMenu(PopupMenu popupMenu, View view) {
        try {
            // This walks two private mPopup fields. If any field or method is missing, it ends in
            // the catch and the menu is shown without offsets. The offsets are -16dp horizontal and -28dp
            // vertical.
            Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object mOrigPopupHelper = mPopup.get(popupMenu);
            // getDeclaredField looks only at the helper's own runtime class, not its superclasses.
            Field mPopupField = mOrigPopupHelper.getClass().getDeclaredField("mPopup");
            mPopupField.setAccessible(true);
            Object mOrigPopup = mPopupField.get(mOrigPopupHelper);
            Class<?> classPopup = mOrigPopup.getClass();

            Method horizontalMethod = classPopup.getDeclaredMethod("setHorizontalOffset", int.class);
            horizontalMethod.invoke(mOrigPopup, -UIHelper.dpToPx(view.getContext(), 16));
            Method verticalMethod = classPopup.getDeclaredMethod("setVerticalOffset", int.class);
            verticalMethod.invoke(mOrigPopup, -UIHelper.dpToPx(view.getContext(), 28));

            Method showMethod = classPopup.getDeclaredMethod("show");
            // The inner popup is shown here directly, so the menu appears without
            // popupMenu.show().
            showMethod.invoke(mOrigPopup);
        } catch (Exception e) {
            // The catch only logs, and nothing in it shows the menu.
            StandardTracker.logException(e);
        }
    }
}
