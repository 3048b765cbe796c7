package evvavik.ui.transfer;

/**
 * Entry of the activity's per-product settings page arrays. The settings screen picks its page by
 * the thermometer mode instead, so this page only has the base page's (empty) list.
 */
public class CardMakerTransfer extends TransferPage {
}
