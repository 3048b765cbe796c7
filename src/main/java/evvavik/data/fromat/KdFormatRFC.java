package evvavik.data.fromat;

import java.util.Date;

/**
 * A temperature read from an RFC (resistance to frequency) thermometer, in tenths of a degree
 * Celsius, with its KdRef.MODE ordinal and the time it was read. From the oscillator counts, the
 * two reference resistors mark 0 °C and 100 °C and the sensor's count is placed linearly between
 * them.
 */
public class KdFormatRFC {
    private final int temperature;
    private final int mode;
    private final boolean valid;
    private final Date date = new Date();

    public KdFormatRFC(short rs1Count, short rs2Count, short rfCount, int mode) {
        int rs1 = rs1Count & 0xFFFF;
        int rs2 = rs2Count & 0xFFFF;
        this.valid = rs1 != rs2;
        this.temperature = valid ? Math.round(1000f * ((rfCount & 0xFFFF) - rs1) / (rs2 - rs1)) : 0;
        this.mode = mode;
    }

    public KdFormatRFC(PayloadForD64 payload) {
        this.valid = !payload.isFail();
        this.temperature = payload.getTemperature();
        this.mode = payload.getDeviceType();
    }

    public boolean isValid() {
        return valid;
    }

    /** Shown only between the references, 0.0 to 100.0 °C. */
    public boolean isDisplay() {
        return valid && temperature >= 0 && temperature <= 1000;
    }

    public boolean isSpeak() {
        return isDisplay();
    }

    public int getTemperature() {
        return temperature;
    }

    public int getMode() {
        return mode;
    }

    public Date getDate() {
        return date;
    }
}
