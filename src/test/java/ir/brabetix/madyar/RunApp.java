/*
 * Starts StartActivity and waits until it asks for its next activity, then builds MainActivity
 * from that same intent, so the home screen is reached as on a device, with any saved account.
 * After three more seconds of running the main looper, it prints the visible text of the window's
 * view tree and draws the decor view into a PNG.
 */
package ir.brabetix.madyar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.brabetix.madyar.Activities.MainActivity;
import ir.brabetix.madyar.Activities.StartActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app as its users start it, with Robolectric as its host: `mvn -B test -Dtest=RunApp`
 * (add -Dmadyar.account=1001 for a saved account). Prints the home screen and saves target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RunApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Integer.getInteger gives 0 when the property is missing or not a number, and 0 means no
        // account is saved.
        int account = Integer.getInteger("madyar.account", 0);
        if (account != 0)
            saveAccount(account);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent home = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The condition only reads the clock, so this pumps the main looper and sleeps for three
        // seconds. It never times out, since 3 s is under waitFor's 15 s limit.
        waitFor(() -> System.currentTimeMillis() > end);

        View screen = main.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size, set by the screen qualifiers above. The
        // NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so target must already exist under the working
        // directory.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children. Text views with empty
     * text print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
