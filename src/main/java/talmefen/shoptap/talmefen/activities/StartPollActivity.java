/*
 * Hosts StartPollFragment and answers its callbacks: it shows an image-source dialog, opens
 * ImagePickerActivity for gallery or camera, clears the fragment's image, and on success returns
 * the poll URL and type to the caller with RESULT_OK. The dialog is kept in
 * mSAPChooseImageSourceDialogFragment, replaced when the removal option asked for differs, and
 * found again by tag after recreation. Each dialog callback dismisses that dialog first, so it
 * assumes the dialog was created before.
 */
package talmefen.shoptap.talmefen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.StartPollFragment;
import talmefen.shoptap.talmefen.fragments.dialogs.SAZChooseImageSourceDialogFragment;
import talmefen.shoptap.talmefen.interfaces.StartPollListener;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.serverModels.PollModel;

public class StartPollActivity extends StandardActivity
    implements SAZChooseImageSourceDialogFragment.SAZChooseImageSourceDialogListener,
    StartPollListener {
  public static final int ARG_SAP_RESULT_CODE = 2210;

  private SAZChooseImageSourceDialogFragment mSAPChooseImageSourceDialogFragment;

  //=====================================================================================================||
  //=  Life Cycle
  //=====================================================================================================||

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_start_poll);
    buildToolbar(MaterialMenuDrawable.IconState.X);
    // The fragment is added only on first creation; after recreation the fragment manager restores
    // it, and adding again would stack a second one.
    if (savedInstanceState == null) {
      StartPollFragment startPollFragment = StartPollFragment.newInstance();
      getSupportFragmentManager().beginTransaction()
          .add(R.id.main_fragment_container, startPollFragment, null)
          .commit();
    } else {
      // An image-source dialog that was open comes back with the activity.
      mSAPChooseImageSourceDialogFragment = (SAZChooseImageSourceDialogFragment)
          getSupportFragmentManager().findFragmentByTag("SAZChooseImageSourceDialogFragment");
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Set in onStart, so the translated title is read again each time the activity becomes
    // visible.
    setToolbarTitle(Translations.getStringFromKey("startPollToolbarTitle"));
  }

  //=====================================================================================================||
  //=  Button Clicks
  //=====================================================================================================||

  @Override
  public void sazFromGallery() {
    // The image-source dialog must have been created by showPollChooseImageSourceDialogFragment,
    // or restored in onCreate, before any of these callbacks run.
    mSAPChooseImageSourceDialogFragment.dismiss();
    Intent imagePickerIntent = new Intent(this, ImagePickerActivity.class);
    imagePickerIntent.putExtra("PICKER", ImagePickerActivity.PickerType.Gallery);
    // The canonical name of this class is passed to the picker as the "CLASS" extra.
    imagePickerIntent.putExtra("CLASS", getClass().getCanonicalName());
    startActivity(imagePickerIntent);
    overridePendingTransition(0, 0);
  }

  @Override
  public void sazFromCamera() {
    mSAPChooseImageSourceDialogFragment.dismiss();
    Intent imagePickerIntent = new Intent(this, ImagePickerActivity.class);
    imagePickerIntent.putExtra("PICKER", ImagePickerActivity.PickerType.Camera);
    imagePickerIntent.putExtra("CLASS", getClass().getCanonicalName());
    startActivity(imagePickerIntent);
    overridePendingTransition(0, 0);
  }

  @Override
  public void removeImage() {
    mSAPChooseImageSourceDialogFragment.dismiss();
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    // Walks from the end, so the most recently added StartPollFragment is used; null entries fail
    // instanceof and are skipped.
    for (int i = fragments.size() - 1; i >= 0; i--) {
      if (fragments.get(i) instanceof StartPollFragment) {
        StartPollFragment startPollFragment = (StartPollFragment) fragments.get(i);
        startPollFragment.unsetPollImage();
        break;
      }
    }
  }

  //=====================================================================================================||
  //=  Dialogs
  //=====================================================================================================||

  @Override
  public void showPollChooseImageSourceDialogFragment(boolean showRemovalOption) {
    // Shows the dialog after 200 ms, posted on the calling thread's looper.
    new Handler().postDelayed(() -> {
      // The existing dialog is reused only when its removal option matches; shown with true and
      // asked again with false, a new instance is made.
      if (mSAPChooseImageSourceDialogFragment == null) {
        mSAPChooseImageSourceDialogFragment =
            SAZChooseImageSourceDialogFragment.newInstance(showRemovalOption);
      } else if (mSAPChooseImageSourceDialogFragment.mShowRemovalOption
          != showRemovalOption) {
        mSAPChooseImageSourceDialogFragment =
            SAZChooseImageSourceDialogFragment.newInstance(showRemovalOption);
      }

      // The isAdded check keeps one instance from being shown twice, for example after two calls
      // within the delay.
      if (!mSAPChooseImageSourceDialogFragment.isAdded()) {
        // This tag must match the one onCreate looks up after recreation.
        mSAPChooseImageSourceDialogFragment.show(getSupportFragmentManager(),
            "SAZChooseImageSourceDialogFragment");
      }
    }, 200);
  }

  @Override
  public void startPollSuccess(String pollURL, PollModel.PollType pollType) {
    Intent resultIntent = new Intent();
    resultIntent.putExtra("pollURL", pollURL);
    resultIntent.putExtra("pollType", pollType);
    // The caller receives pollURL and pollType in the result intent once this activity finishes.
    setResult(RESULT_OK, resultIntent);
    finish();
  }

}
