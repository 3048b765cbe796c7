package evvavik.com.nfc.deviceMessages;

/**
 * One KD2188 reading as NdefAfterRead passes it on: temperatures in hundredths of a degree. The
 * CID only picks the bottom logo, which NdefAfterRead does from the reader.
 */
public class KD2188Messages {
    private final int temperature_C;
    private final int temperature_F;
    private final int temperatrue_Scale;
    private final int measure_Part;
    private final int product_ID;

    public KD2188Messages(long temperature_C, long temperature_F, int temperatrue_Scale, int measure_Part,
                          int product_ID, String cid) {
        this.temperature_C = (int) temperature_C;
        this.temperature_F = (int) temperature_F;
        this.temperatrue_Scale = temperatrue_Scale;
        this.measure_Part = measure_Part;
        this.product_ID = product_ID;
    }

    public int getTemperature_C() {
        return temperature_C;
    }

    public int getTemperature_F() {
        return temperature_F;
    }

    public int getTemperatrue_Scale() {
        return temperatrue_Scale;
    }

    public int getMeasure_Part() {
        return measure_Part;
    }

    public int getProduct_ID() {
        return product_ID;
    }
}
