package evvavik.pub;

/**
 * One saved reading as the lists show it. The callers reuse their arrays from row to row, so the
 * values are copied out here.
 */
public class DataBank {
    /** The layout of the values handed to the int[] constructor. */
    public enum TYPE {
        /** id, systonic, diastonic, heartrate, ipd, temperature. */
        KD_2162
    }

    private final String date;
    private final String time;
    private int id;
    private int systonic;
    private int diastonic;
    private int ipd;
    private int temperature;
    private String uid;
    /** Scale values beyond weight and BMI: fat, visceral fat, bone, water, muscle, BMR. */
    private final int[] body = new int[6];

    /**
     * A scale reading: values are id, year, month, day, hour, minute, second, weight (systonic),
     * BMI (diastonic), ipd, then optionally fat, visceral fat, bone, water, muscle and BMR.
     */
    public DataBank(String[] dateTime, double[] values, boolean isScale) {
        date = dateTime[0];
        time = dateTime[1];
        id = (int) values[0];
        systonic = (int) values[7];
        diastonic = (int) values[8];
        ipd = (int) values[9];
        for (int i = 0; i < body.length && 10 + i < values.length; i++)
            body[i] = (int) values[10 + i];
    }

    public DataBank(String[] dateTime, int[] values, String uid, TYPE type) {
        date = dateTime[0];
        time = dateTime[1];
        id = values[0];
        systonic = values[1];
        diastonic = values[2];
        ipd = values[4];
        temperature = values[5];
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getSystonic() {
        return systonic;
    }

    public int getDiastonic() {
        return diastonic;
    }

    public String getUid() {
        return uid;
    }

    public int getIcon() {
        return ipd;
    }

    /** The BBT period mark, kept in the temperature column. */
    public int getPeriodType() {
        return temperature;
    }

    public int getWeight() {
        return systonic;
    }

    public int getBmi() {
        return diastonic;
    }

    public int getFat() {
        return body[0];
    }

    public int getVisfat() {
        return body[1];
    }

    public int getBone() {
        return body[2];
    }

    public int getWater() {
        return body[3];
    }

    public int getMuscle() {
        return body[4];
    }

    public int getBmr() {
        return body[5];
    }
}
