/*
 * Abstract base for screens with a navigation drawer. buildToolbar finds the DrawerLayout and
 * localizes the menu titles, and item taps close the drawer and route to home, profile, settings,
 * hub or a support email. onStart fills the header with the current user's avatar and name after a
 * delay. Up and back share one rule based on the back stack: with a drawer and fewer than two
 * entries, up opens the drawer and back finishes the activity. Subclasses supply profile, settings
 * and hub navigation.
 */
package talmefen.shoptap.talmefen.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Callback;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.interfaces.NavDrawerListener;
import talmefen.shoptap.talmefen.interfaces.UpButtonListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.CurrentUserModel;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transforms.CircleWithPaletteTransform;

public abstract class NavDrawerActivity extends FabActivity implements NavDrawerListener {

    /**
     * Set by NavDrawerActivity$$ViewBinder and cleared again on unbind.
     */
    @Bind(R.id.navigation) NavigationView mNavigationView;
    /**
     * Null until buildToolbar runs, or when the layout has no drawer_layout; up, back and
     * setMenuDrawerCopy change their behaviour when it is null.
     */
    protected DrawerLayout mDrawerLayout;


    @Override protected void onStart() {
        super.onStart();
        // Header setup is repeated 800 ms after every start. The Handler is created on the main
        // thread, so setupProfileArea runs there.
        new Handler().postDelayed(this::setupProfileArea, 800);
    }

    @Override public void onClick(final View v) {

        // A current fragment that handles up itself receives the drawer layout; otherwise the
        // shared up rule in onUpPressed applies.
        if (getCurrentFragment() instanceof UpButtonListener) {
            ((UpButtonListener) getCurrentFragment()).onUpButtonClicked(mDrawerLayout);
        } else {
            onUpPressed();
        }
    }

    @Override public void onUpPressed() {
        // For example, a back stack of 1 with a drawer opens the drawer, while a stack of 3 pops
        // through onBackPressed.
        if (getSupportFragmentManager().getBackStackEntryCount() < 2 && null != mDrawerLayout) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            onBackPressed();
        }
    }

    @Override public void onBackPressed() {
        // With a drawer and fewer than two back-stack entries, back leaves the activity instead of
        // popping the last fragment. Without a drawer, the default back behaviour always applies.
        if (getSupportFragmentManager().getBackStackEntryCount() < 2 && mDrawerLayout != null) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void setupDrawerContent(final NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(this::handleNavigationItemSelected);
    }

    final boolean handleNavigationItemSelected(final MenuItem item) {
        mDrawerLayout.closeDrawers();
        // The drawer closes before navigating. Unknown ids do nothing but are still reported as
        // handled by returning true.
        switch (item.getItemId()) {
            case R.id.nav_home:
                openHomePage();
                break;
            case R.id.nav_profile:
                pushProfileForUser(MainApplication.getCurrentUser());
                break;
            case R.id.nav_settings:
                pushSettingsPage();
                break;
            case R.id.nav_hub:
                launchHubToPage(0);
                break;
            case R.id.nav_support:
                sendEmail();
                break;
        }
        return true;
    }

    final void setupProfileArea() {
        // Header views are looked up inside the navigation view; if there is no profileArea yet,
        // nothing is set.
        final View profileAreaFrameLayout = mNavigationView.findViewById(R.id.profileArea);
        if (profileAreaFrameLayout != null) {
            final ImageView avatarImageView = (ImageView) mNavigationView.findViewById(R.id.nav_header_avatar_iv);
            final CurrentUserModel currentUser = MainApplication.getCurrentUser();
            MainApplication.getPicasso().load(currentUser.getAvatarURL())
                    .placeholder(R.drawable.profile_placeholder)
                    .centerCrop()
                    .fit()
                    .transform(CircleWithPaletteTransform.instance())
                    .into(avatarImageView, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            // The background takes the avatar's dark vibrant color. It falls back
                            // to hunt_red when the palette is null or has no such swatch.
                            final Palette palette = CircleWithPaletteTransform.getPalette(((BitmapDrawable) avatarImageView.getDrawable()).getBitmap());
                            if (palette != null) {
                                profileAreaFrameLayout.setBackgroundColor(palette.getDarkVibrantColor(ContextCompat.getColor(NavDrawerActivity.this, R.color.hunt_red)));
                            } else {
                                profileAreaFrameLayout.setBackgroundColor(ContextCompat.getColor(NavDrawerActivity.this, R.color.hunt_red));
                            }
                        }
                    });
            final String displayName = currentUser.displayName;
            // An empty or null name leaves the header text unchanged.
            if (!TextUtils.isEmpty(displayName)) {
                ((TextView) profileAreaFrameLayout.findViewById(R.id.nav_header_username_tv)).setText(displayName);
            }
        }
    }

    public void setLocalizedStrings() {
        setMenuDrawerCopy();
    }

    public void setMenuDrawerCopy() {
        // Titles are set only when a drawer layout exists; each comes from a Translations key.
        if (mDrawerLayout != null) {
            mNavigationView.getMenu().findItem(R.id.nav_home).setTitle(Translations.getStringFromKey("menuDrawerHome"));
            mNavigationView.getMenu().findItem(R.id.nav_profile).setTitle(Translations.getStringFromKey("menuDrawerProfile"));
            mNavigationView.getMenu().findItem(R.id.nav_settings).setTitle(Translations.getStringFromKey("menuDrawerSettings"));
            mNavigationView.getMenu().findItem(R.id.nav_hub).setTitle(Translations.getStringFromKey("menuDrawerFtueHub"));
            mNavigationView.getMenu().findItem(R.id.nav_support).setTitle(Translations.getStringFromKey("menuDrawerHelpDesk"));
        }
    }

    @Override protected void buildToolbar(final MaterialMenuDrawable.IconState state) {
        super.buildToolbar(state);
        // The drawer reference is captured here, so drawer-dependent behaviour starts only after a
        // subclass calls buildToolbar.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setMenuDrawerCopy();
    }

    @Override public void setStatusBarColor(final int color) {
        mDrawerLayout.setStatusBarBackgroundColor(color);
    }

    @Override public void highlightNavDrawer(final int menuItemId, final boolean isSelected) {
        // Ids that are not in the menu are ignored.
        final MenuItem item = mNavigationView.getMenu().findItem(menuItemId);
        if (item != null) {
            item.setChecked(isSelected);
        }
    }

    public abstract void pushProfileForUser(final UserModel user);

    private void openHomePage() {
        // Pops back to the homeFeed entry and keeps it, because flag 0 does not pop the named
        // entry itself. Without a fragment tagged homeFeed, nothing changes.
        if (getSupportFragmentManager().findFragmentByTag("homeFeed") != null) {
            getSupportFragmentManager().popBackStack("homeFeed", 0);
        }
    }

    private void sendEmail() {
        // Opens a chooser for a mail app addressed to the support mailbox, with the subject and
        // body taken from string resources.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@store.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.support_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.support_email_text));
        startActivity(Intent.createChooser(intent, getText(R.string.support_email_subject)));
    }

    public abstract void pushSettingsPage();

    public abstract void launchHubToPage(int index);
}
