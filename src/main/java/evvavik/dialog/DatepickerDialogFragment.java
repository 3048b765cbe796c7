/*
 * Shows a platform date picker that opens on a given day and is limited to a first and a last day,
 * passes the chosen day to the listener, and reopens the parent dialog whenever the picker closes.
 * newInstance fills the fields that onCreateDialog reads, so the fragment has to be made through
 * it.
 */
package evvavik.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A date picker between a first and a last day. The day picked goes to the listener; when the
 * picker closes, the dialog it was opened over (handed in, already dismissed) shows again.
 */
public class DatepickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnPickDateListener {
        void onPickDate(Calendar calendar);
    }

    private Dialog parent;
    private GregorianCalendar current;
    private GregorianCalendar min;
    private GregorianCalendar max;
    private OnPickDateListener listener;

    public static DatepickerDialogFragment newInstance(Dialog parent, GregorianCalendar current,
                                                       GregorianCalendar min, GregorianCalendar max,
                                                       OnPickDateListener listener) {
        DatepickerDialogFragment fragment = new DatepickerDialogFragment();
        fragment.parent = parent;
        fragment.current = current;
        fragment.min = min;
        fragment.max = max;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is 0-based, as DatePickerDialog expects, so the month passes through
        // unchanged; March is 2 in both.
        DatePickerDialog picker = new DatePickerDialog(getActivity(), this, current.get(Calendar.YEAR),
                current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        // The limits are the millisecond instants of min and max, so whatever time of day those
        // calendars carry is part of each limit.
        picker.getDatePicker().setMinDate(min.getTimeInMillis());
        picker.getDatePicker().setMaxDate(max.getTimeInMillis());
        return picker;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is 0-based, as the GregorianCalendar constructor takes it, so picking
        // 5 March builds a calendar at local midnight on that day.
        listener.onPickDate(new GregorianCalendar(year, month, dayOfMonth));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every close, whether a date was set or the picker was cancelled; when
        // parent is null, no dialog reopens.
        if (parent != null) {
            parent.show();
        }
    }
}
