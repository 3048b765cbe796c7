package evvavik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import evvavik.com.mainpage.ProductRef;
import evvavik.stub.server.WebServer;

import static org.junit.Assert.assertEquals;

/**
 * The start example (README): Robolectric, as the host, starts the launcher activity, prints the
 * screen it lands on and writes a picture of its window to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        WebServer.start();
        startApp();
        frame();
        String screen = SCREEN_TYPE.values()[ProductRef.screen_type].name();
        System.out.println("EvvaVik started on the " + screen + " screen");
        writePicture("target/start-screen.png");
        WebServer.stop();
        assertEquals(SCREEN_TYPE.PRODUCT.name(), screen);
    }

    /** The window, with what the drawing loop draws on its surface laid over the SurfaceView. */
    private void writePicture(String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        decor.draw(canvas);
        SurfaceView surfaceView = findSurface(decor);
        if (surfaceView != null) {
            int[] at = new int[2];
            surfaceView.getLocationInWindow(at);
            // the surface is a layer of its own: it clears itself before drawing
            Bitmap layer = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            activity.doDraw(new Canvas(layer));
            canvas.drawBitmap(layer, at[0], at[1], null);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file);
    }

    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
