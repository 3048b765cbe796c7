package evvavik.pub;



import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.ui.transfer.SettingsTestBase;

/**
 * The steps that the dialog tests share: a product chosen, the open dialog's text.
 * One test a class: the app's timers and statics outlive an activity.
 */
public abstract class DialogTestBase extends SettingsTestBase {

    /** From any screen: taps the product page's icon i, which opens its home screen. */
    protected void tapProduct(int i) throws Exception {
        show(SCREEN_TYPE.PRODUCT);
        super.tapProduct(i);
    }

    /** OK on the open dialog, then a frame redraws the screen. */
    protected void ok() {
        MyDialog.btnOK.performClick();
        frame();
    }

    /** The open dialog's message, or null when none is showing. */
    protected String message() {
        return MyDialog.dialog != null && MyDialog.dialog.isShowing() ? MyDialog.msgTxt.getText().toString() : null;
    }
}
