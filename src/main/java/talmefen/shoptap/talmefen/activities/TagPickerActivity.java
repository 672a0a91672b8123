/*
 * Hosts a TagPickerFragment in tag_picker_content_fl, adding it only on first creation so a
 * recreated activity keeps the fragment the system restores instead of stacking a second one.
 */
package talmefen.shoptap.talmefen.activities;

import android.os.Bundle;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.fragments.TagPickerFragment;

/**
 * Wrapper activity for a TagPickerFragment.
 */
public class TagPickerActivity extends StandardActivity {
  public static final int TAG_PICKER_ACTIVITY_RESULT_CODE = 1252;

  private static final String TAG = TagPickerActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tag_picker);

    // Restore last tag picker fragment if present otherwise inflate
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.tag_picker_content_fl, TagPickerFragment.newInstance())
          .commit();
    }
  }

}
