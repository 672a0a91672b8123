/*
 * Connects SettingsAccountDetailsFragment to its inflated layout through ButterKnife. bind looks
 * up each required view by id, casts it to the type of the matching fragment field, and stores it
 * there. It also forwards spinner selections and switch changes to the fragment's handlers. unbind
 * clears the same five fields. The fragment calls bind in onCreateView, before it touches any of
 * these views, and unbind in onDestroyView.
 */
package talmefen.shoptap.talmefen.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import talmefen.shoptap.talmefen.R;

public class SettingsAccountDetailsFragment$$ViewBinder<T extends SettingsAccountDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.tvMyAccount, "field 'titleTextView'"), R.id.tvMyAccount, "field 'titleTextView'");
    // The view is kept in a local because it is both stored in the field and given a listener; the
    // description names the field and the method so a missing view can be reported for both.
    View view = finder.findRequiredView(source, R.id.spinner, "field 'spinner' and method 'onSpinnerItemSelected'");
    target.spinner = finder.castView(view, R.id.spinner, "field 'spinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onSpinnerItemSelected();
      }

      // An empty selection forwards nothing, so the fragment keeps the last language code it
      // recorded.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.googlePlusDetails = finder.castView(finder.findRequiredView(source, R.id.accountDetailsGooglePlusWrapper, "field 'googlePlusDetails'"), R.id.accountDetailsGooglePlusWrapper, "field 'googlePlusDetails'");
    target.localContentTextView = finder.castView(finder.findRequiredView(source, R.id.localContentTextView, "field 'localContentTextView'"), R.id.localContentTextView, "field 'localContentTextView'");
    view = finder.findRequiredView(source, R.id.accountDetailsContentBasedSwitch, "field 'accountDetailsContentBasedSwitch' and method 'onAccountDetailsContentBasedSwitchChanged'");
    target.accountDetailsContentBasedSwitch = finder.castView(view, R.id.accountDetailsContentBasedSwitch, "field 'accountDetailsContentBasedSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onAccountDetailsContentBasedSwitchChanged(button, checked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields means the fragment holds no views once its view is destroyed, until bind
    // runs again.
    target.titleTextView = null;
    target.spinner = null;
    target.googlePlusDetails = null;
    target.localContentTextView = null;
    target.accountDetailsContentBasedSwitch = null;
  }
}
