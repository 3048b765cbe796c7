package evvavik.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evvavik.dev.R;

import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.WheelView;
import evvavik.misc.FeetInch;

/**
 * A height wheel in whole centimetres (50 to 250), shown in cm or in feet and inches. OK keeps
 * the height (getHeight) and hands it to the listener in the same unit; when the picker closes,
 * the dialog it was opened over (handed in, already dismissed) shows again.
 */
public class HeightPickerDialogFragment extends DialogFragment {

    public interface OnPickHeightListener {
        void onPickHeight(float cm);

        void onPickHeight(FeetInch ft);
    }

    private static final int MIN_CM = 50;
    private static final int MAX_CM = 250;
    private static float height = 170;

    private Dialog parent;
    private boolean feetInch;
    private OnPickHeightListener listener;

    /** The last height picked, in cm. */
    public static float getHeight() {
        return height;
    }

    public static HeightPickerDialogFragment newInstance(Dialog parent, float cm, OnPickHeightListener listener) {
        HeightPickerDialogFragment fragment = new HeightPickerDialogFragment();
        fragment.parent = parent;
        fragment.listener = listener;
        height = cm;
        return fragment;
    }

    /** Opens at getHeight(), shown in feet and inches. */
    public static HeightPickerDialogFragment newInstance(Dialog parent, FeetInch ft, OnPickHeightListener listener) {
        HeightPickerDialogFragment fragment = newInstance(parent, height, listener);
        fragment.feetInch = true;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final WheelView wheel = new WheelView(getActivity());
        wheel.setViewAdapter(new NumericWheelAdapter(getActivity(), MIN_CM, MAX_CM) {
            @Override
            public String getItemText(int index) {
                return feetInch ? new FeetInch(MIN_CM + index).toString() : (MIN_CM + index) + " cm";
            }
        });
        wheel.setCurrentItem(Math.max(0, Math.min(MAX_CM - MIN_CM, Math.round(height) - MIN_CM)));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.please_enter_your_height)
                .setView(wheel)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        height = MIN_CM + wheel.getCurrentItem();
                        if (feetInch) {
                            listener.onPickHeight(new FeetInch(height));
                        } else {
                            listener.onPickHeight(height);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (parent != null) {
            parent.show();
        }
    }
}
