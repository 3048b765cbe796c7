package evvavik.com.mainpage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A weight in tenths of a kilogram, in the unit shown. */
public class ProductRefTest {

    @Test
    public void weightInTheUnitShown() {
        double[] shown = new double[ProductRef.WeiUnit.length];
        for (int i = 0; i < shown.length; i++) {
            ProductRef.iWeiUnitShow = i;
            shown[i] = ProductRef.getWeight(700);
        }
        assertEquals(700, shown[0], 0.01);
        assertEquals(1543.2, shown[1], 0.1);
        assertEquals(110.2, shown[2], 0.1);
    }
}
