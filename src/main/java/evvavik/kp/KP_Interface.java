package evvavik.kp;

/**
 * Marker for the classes that talk to the KP blood pressure monitor; its implementers use no
 * constant of it.
 */
public interface KP_Interface {
}
