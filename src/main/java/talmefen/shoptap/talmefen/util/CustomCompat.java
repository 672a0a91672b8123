/*
 * Compatibility helpers that use a newer Android API when the running SDK has it and an older
 * equivalent otherwise. There are also color helpers and a Shadow drawable. getRippleCompat builds
 * opaque shapes through createShapeDrawable and, from LOLLIPOP, colors the ripple with
 * getPressedColorSelector.
 */
package talmefen.shoptap.talmefen.util;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import talmefen.shoptap.talmefen.helpers.UIHelper;

@SuppressWarnings("deprecation")
public class CustomCompat {

  @TargetApi(16)
  public static void setBackgroundCompat(View view, Drawable drawable) {
    if (Build.VERSION.SDK_INT >= 16) {
      view.setBackground(drawable);
    } else {
      view.setBackgroundDrawable(drawable);
    }
  }

  /** Create touch feedback: a ripple on LOLLIPOP and up, a state list before **/
  public static Drawable getRippleCompat(Shape baseShape, int baseColor, int pressedColor, int disabledColor) {
    Drawable shapeDrawable;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final ColorStateList colorStateList = getPressedColorSelector(baseColor, pressedColor);
      shapeDrawable = new RippleDrawable(colorStateList, createShapeDrawable(baseShape, baseColor), null);
    } else {
      StateListDrawable drawable = new StateListDrawable();
      // A negated state attribute matches when that state is absent, so this entry covers disabled
      // views. The first matching entry wins, so disabled beats pressed and the empty set is the
      // fallback.
      drawable.addState(new int[]{android.R.attr.state_enabled* -1}, createShapeDrawable(baseShape, disabledColor));
      drawable.addState(new int[]{android.R.attr.state_pressed}, createShapeDrawable(baseShape, pressedColor));
      drawable.addState(new int[]{}, createShapeDrawable(baseShape, baseColor));
      shapeDrawable = drawable;
    }

    return shapeDrawable;
  }

  private static Drawable createShapeDrawable(Shape shape, int color) {
    color = opaque(color);

    ShapeDrawable drawable = new ShapeDrawable(shape);
    Paint paint = drawable.getPaint();
    paint.setAntiAlias(true);
    paint.setColor(color);
    return drawable;
  }

  /**
   * Keeps red, green and blue and forces alpha to 255, so 0x80FF0000 becomes 0xFFFF0000.
   */
  public static int opaque(int color) {
    return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
  }

  public static ColorStateList getPressedColorSelector(int normalColor, int pressedColor) {
    // States are tried in order and the first match wins: pressed, focused or activated give
    // pressedColor, and the empty set gives normalColor.
    return new ColorStateList(
            new int[][]
                    {
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_activated},
                            new int[]{}
                    },
            new int[]
                    {
                            pressedColor,
                            pressedColor,
                            pressedColor,
                            normalColor
                    }
    );
  }

  public static void compatRemoveRule(RelativeLayout.LayoutParams layoutParams,
                                 int rule) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      layoutParams.removeRule(rule);
    } else {
      // Older releases lack removeRule, so the rule is cleared by setting its anchor to 0.
      layoutParams.addRule(rule, 0);
    }
  }

  /**
   * Draws a shadowed black disc centred in the view, then erases that disc with CLEAR, leaving
   * only the shadow that falls outside it.
   */
  public static class Shadow extends Drawable {

    private float mRadius;
    private final Xfermode PORTER_DUFF_CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mErase = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mShadowColor = Color.BLACK;
    private View mView;
    private int mShadowXOffset;
    private int mShadowYOffset;
    private float mShadowRadius;
    private int mCircleSize;

    public Shadow(View view, int circleSize) {
      mView = view;
      mShadowXOffset = UIHelper.dpToPx(view.getContext(), 1);
      mShadowYOffset = UIHelper.dpToPx(view.getContext(), 3);
      mShadowRadius = UIHelper.dpToPx(view.getContext(), 3);
      mCircleSize = circleSize;

      init();
    }

    private void init() {
      // Paint shadow layers on shapes are drawn only in software on older hardware-accelerated
      // Android.
      mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      mPaint.setStyle(Paint.Style.FILL);
      mPaint.setColor(mShadowColor);

      mErase.setXfermode(PORTER_DUFF_CLEAR);
      if (!mView.isInEditMode()) {
        mPaint.setShadowLayer(mShadowRadius, mShadowXOffset, mShadowYOffset, mShadowColor);
      }

      // mCircleSize / 2 is integer division, so a size of 57 gives 28, and then a radius of 14.
      mRadius = (mCircleSize / 2);
      mRadius -= 14;
    }

    @Override
    public void draw(Canvas canvas) {
      canvas.drawCircle(calculateCenterX(), calculateCenterY(), mRadius, mPaint);
      canvas.drawCircle(calculateCenterX(), calculateCenterY(), mRadius, mErase);
    }

    @Override
    public void setAlpha(int alpha) {
      //Not supported
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
      //Not supported
    }

    @Override
    public int getOpacity() {
      return 0;
    }

    private float calculateCenterX() {
      // Division happens in int before widening to float, so a 57 px width centres at 28, not
      // 28.5.
      return mView.getMeasuredWidth() / 2;
    }

    private float calculateCenterY() {
      return mView.getMeasuredHeight() / 2;
    }
  }
}
