package evvavik;

/**
 * Product families. The ordinal is the index into the activity's page arrays (Page_history,
 * Page_delete, ...) and the value kept in ProductRef.select_type, so the order is fixed:
 * KP 0, KD 1, KG 2, KN 3, KI 4, KE 5, KL 6, KB 7, OUWATCH 8, HOSPITAL 9, HEALTH_CARD 10, KS 11,
 * NULL 12.
 */
public enum PID {
    KP,
    KD,
    KG,
    KN,
    KI,
    KE,
    KL,
    KB,
    OUWATCH,
    HOSPITAL,
    HEALTH_CARD,
    KS,
    NULL
}
