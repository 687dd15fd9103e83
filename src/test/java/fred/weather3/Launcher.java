package fred.weather3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app the way Android does, for a person to look at, not a test of the suite (surefire
 * runs it only when named): mvn test -Dtest=Launcher -Dposition=LATITUDE,LONGITUDE
 * It does the host's part: the stand-in forecast server, the device's position and the permission
 * a user grants. Then it prints the forecast screen's texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws IOException {
        String[] position = System.getProperty("position", "48.8566,2.3522").split(",");
        TestHost.startServer();
        TestHost.setPosition(Double.parseDouble(position[0].trim()), Double.parseDouble(position[1].trim()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.fragment_frame) instanceof ForecastFragment);

        View window = main.getWindow().getDecorView();
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target", "screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }

    /** Prints the texts shown and ends the views' entry animations, so the picture shows them. */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        view.clearAnimation();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
