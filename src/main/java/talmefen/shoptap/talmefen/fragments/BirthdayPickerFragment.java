package talmefen.shoptap.talmefen.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import talmefen.shoptap.talmefen.views.IconEditText;

/**
 * Date picker dialog for a birthday field. It opens on the date already in the field, or on
 * today, allows no date after today, and writes the picked date into the field as MM/dd/yyyy,
 * e.g. 04/09/1990.
 */
public class BirthdayPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String BIRTHDAY_FORMAT = "MM/dd/yyyy";

    /**
     * A view cannot travel in the arguments, so the field is kept here. A fragment recreated by
     * the system has none and closes at once.
     */
    private IconEditText mBirthdayField;

    public static BirthdayPickerFragment newInstance(IconEditText birthdayField) {
        BirthdayPickerFragment fragment = new BirthdayPickerFragment();
        fragment.mBirthdayField = birthdayField;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mBirthdayField == null) {
            setShowsDialog(false);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        String current = mBirthdayField.getText() == null ? "" : mBirthdayField.getText().toString();
        try {
            SimpleDateFormat format = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US);
            format.setLenient(false);
            calendar.setTime(format.parse(current));
        } catch (ParseException e) {
            // An empty or unreadable field opens the picker on today.
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    /**
     * month counts from 0, as in Calendar.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mBirthdayField != null) {
            mBirthdayField.setText(String.format(Locale.US, "%02d/%02d/%04d", month + 1, dayOfMonth, year));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBirthdayField = null;
    }
}
