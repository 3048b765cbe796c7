package evvavik.misc;

import java.util.Locale;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

/**
 * The text of the current reading that is sent by SMS: who, when, and the value.
 */
public class SendResult {

    public String getSmsString() {
        String when = ProductRef.myFmtDate.format(ProductRef.calendar.getTime()) + " "
                + ProductRef.myFmtTime.format(ProductRef.calendar.getTime());
        String value;
        if (ProductRef.select_type == PID.KP.ordinal()) {
            value = ProductRef.Systolic + "/" + ProductRef.Diastolic + " mmHg";
        } else {
            value = temperature() + (ProductRef.Scale ? " °C" : " °F");
        }
        return ProductRef.userName + " " + when + " " + value;
    }

    /** The temperature in the unit ProductRef.Scale picks; BBT readings are in hundredths, the others in tenths. */
    static String temperature() {
        int value = ProductRef.Scale ? ProductRef.Systolic : ProductRef.Diastolic;
        if (KdRef.getProduct() == KdRef.PRODUCT.BBT) {
            return String.format(Locale.US, "%.2f", value / 100.0);
        }
        return String.format(Locale.US, "%.1f", value / 10.0);
    }
}
