package evvavik.bar;

/**
 * Marks a screen that shows the function (top) bar; the bar's buttons are laid out and dispatched
 * by UiListFrame.
 */
public interface SubFunctionBar {
}
