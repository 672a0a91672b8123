/*
 * Base activity that gives subclasses a shared toolbar with an animated navigation icon, helpers
 * to restyle, show or hide it and the status bar, and back handling that pops fragments before
 * finishing. Subclasses call buildToolbar after setContentView with a layout holding
 * R.id.action_toolbar; until then mToolbar and mMaterialMenu are null and most helpers do nothing.
 * The toolbar's navigation click arrives in onClick, which runs onBackPressed. Custom toolbar
 * content is found by the id custom_toolbar_widget, so each setToolbarCustomView call replaces the
 * view added before.
 */
package talmefen.shoptap.talmefen.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.extras.toolbar.MaterialMenuIconToolbar;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.helpers.StandardTracker;
import talmefen.shoptap.talmefen.interfaces.StandardActivityListener;

public abstract class StandardActivity extends AppCompatActivity
    implements View.OnClickListener, StandardActivityListener {

  public Toolbar mToolbar;
  public MaterialMenuIconToolbar mMaterialMenu;
  /**
   * Exit animation resource; zero finishes with the default transition.
   */
  public int mSlideOutAnim;

  @Override
  public void onBackPressed() {
    // An empty fragment back stack finishes the activity; otherwise one fragment is popped, and
    // any exception from popping is logged rather than thrown.
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      finish();
      if (mSlideOutAnim != 0) {
        // The first argument is the entering animation for the activity below, the second this
        // activity's exit.
        overridePendingTransition(R.anim.hold_activity, mSlideOutAnim);
      }
    } else {
      try {
        getSupportFragmentManager().popBackStack();
      } catch (Exception e) {
        StandardTracker.log("Couldn't go back in stack");
      }
    }
  }

  @Override
  public void onClick(View v) {
    // buildToolbar registers this listener for the toolbar navigation button, so that button acts
    // as Back.
    onBackPressed();
  }

  public void setUpButtonIconState(MaterialMenuDrawable.IconState iconState) {
    if (mMaterialMenu != null) {
      mMaterialMenu.animatePressedState(iconState);
    }
  }

  public void setUpButtonColor(int color) {
    if (mMaterialMenu != null) {
      mMaterialMenu.setColor(color);
    }
  }

  public void setToolbarTitle(String title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
    }
  }

  public void setToolbarCustomView(@LayoutRes int resourceId) {
    if (mToolbar != null) {
      // The earlier custom view is removed first, and the title is cleared so only the custom view
      // shows.
      mToolbar.removeView(mToolbar.findViewById(R.id.custom_toolbar_widget));
      mToolbar.setTitle("");
      View inflatedView = getLayoutInflater().inflate(resourceId, null);
      // The new id lets getCustomToolbarView and removeToolbarCustomView find this view later.
      inflatedView.setId(R.id.custom_toolbar_widget);
      mToolbar.addView(inflatedView);
    }
  }

  public void removeToolbarCustomView() {
    if (mToolbar != null) {
      mToolbar.removeView(mToolbar.findViewById(R.id.custom_toolbar_widget));
    }
  }

  public Toolbar getToolbar() {
    return mToolbar;
  }

  public View getCustomToolbarView() {
    if (mToolbar != null) {
      return mToolbar.findViewById(R.id.custom_toolbar_widget);
    } else {
      return null;
    }
  }

  public int getToolbarWidth() {
    // Gives 0 when no toolbar exists or before it has been laid out.
    return mToolbar != null ? mToolbar.getWidth() : 0;
  }

  public void setToolbarVisible(boolean toolbarVisible) {
    if (mToolbar != null) {
      if (toolbarVisible) {
        mToolbar.setVisibility(View.VISIBLE);
      } else {
        mToolbar.setVisibility(View.GONE);
      }
    }
  }

  private void setToolbarTitleColor(int color) {
    if (mToolbar != null) {
      mToolbar.setTitleTextColor(color);
    }
  }

  public void setWindowStyleTranslucent() {
    // Zero top padding lets the fragment content draw under the toolbar; setWindowStyleSolid pads
    // it by the toolbar height instead.
    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_fragment_container);
    frameLayout.setPadding(0, 0, 0, 0);
    setToolbarSolid(false);
  }

  @SuppressLint("NewApi")
  public void setWindowStyleSolid() {
    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_fragment_container);
    // Before layout the toolbar height is 0, so the toolbar_height dimension is used; unlike most
    // helpers this one needs mToolbar to be set.
    frameLayout.setPadding(0,
        mToolbar.getHeight() == 0 ?
            (int) getResources().getDimension(R.dimen.toolbar_height) :
            mToolbar.getHeight(),
        0,
        0);
    setToolbarSolid(true);
  }

  public void setToolbarSolid(boolean isSolid) {
    if (mToolbar != null) {
      if (isSolid) {
        setUpButtonColor(ContextCompat.getColor(this, R.color.black));
        setToolbarTitleColor(ContextCompat.getColor(this, R.color.dark_grey));
        mToolbar.setBackground(
            ContextCompat.getDrawable(this, R.drawable.background_toolbar_with_shadow));
      } else {
        setUpButtonColor(ContextCompat.getColor(this, R.color.white));
        setToolbarTitleColor(ContextCompat.getColor(this, R.color.white));
        mToolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.toolbar_gradient));
      }
      // Asks for the options menu to be rebuilt after the style change.
      invalidateOptionsMenu();
    }
  }

  public void hideToolbar() {
    // A y of 0 means fully shown; moving it up by its own height takes it off the top edge, and
    // showToolbar moves it back to 0.
    if (mToolbar != null && mToolbar.getY() == 0) {
      mToolbar.animate().y(-mToolbar.getHeight()).setInterpolator(new AccelerateInterpolator())
          .start();
    }
  }

  public void showToolbar() {
    if (mToolbar != null && mToolbar.getY() != 0) {
      mToolbar.animate().y(0).setInterpolator(new AccelerateInterpolator()).start();
    }
  }

  public void setToolbarColor(int color) {
    if (mToolbar != null) {
      mToolbar.setBackgroundColor(color);
    }
  }

  public void setStatusBarColor(int color) {
    // setStatusBarColor exists only from Lollipop, so older devices keep their color; the flag is
    // needed for the window to draw the bar background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(color);
    }
  }

  public Fragment getCurrentFragment() {
    // Null when nothing has been added to main_fragment_container.
    return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
  }

  /**
   * Must run after setContentView: without the toolbar view, findViewById returns null and the
   * listener call below throws.
   */
  protected void buildToolbar(MaterialMenuDrawable.IconState iconState) {
    mToolbar = (Toolbar) findViewById(R.id.action_toolbar);
    setSupportActionBar(mToolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("");
    }
    mToolbar.setNavigationOnClickListener(this);
    // The anonymous subclass gives the toolbar id the icon attaches to, and the icon's
    // transformation runs for 1000 ms.
    mMaterialMenu = new MaterialMenuIconToolbar(this,
        ContextCompat.getColor(this, R.color.dark_grey),
        MaterialMenuDrawable.Stroke.THIN) {
      @Override public int getToolbarViewId() {
        return R.id.action_toolbar;
      }
    };
    mMaterialMenu.setTransformationDuration(1000);
    setUpButtonIconState(iconState);
  }

  protected void hideSoftKeyboard() {
    // With no focused view there is no window token to hide the keyboard from.
    if (getCurrentFocus() != null) {
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }
}
