package evvavik.kg;

import evvavik.kp.KpFunc;

/**
 * The service's messages for the KG family (glucose meter) on the screens that have no page of
 * their own: handled as for the KP family.
 */
public class KgFunc extends KpFunc {
}
