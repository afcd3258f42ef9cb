package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalnelix.android.wdb.buyertip.ScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: opens one screen under Robolectric, against the server stand-in, prints the texts it shows and
 * writes a PNG of it. Not a test (surefire runs it only when named): mvn -q test -Dtest=StartScreen -Dscreen=URI
 * where URI is a route (weidianbuyer://wdb/buyer_tips_home) or a screen class with its parameters
 * (activity.BuyerTipsTagActivity?tagName=...&id=...); -Dtap=ID taps the first view shown with that id and opens the
 * screen it starts (e.g. -Dtap=content_img on a tip opens the picture preview).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class StartScreen {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "weidianbuyer://wdb/buyer_tips_home");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity activity;
        if (screen.contains("://")) {
            activity = ScreenTestBase.openRoute(screen);
        } else {
            String[] parts = screen.split("\\?", 2);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weidianbuyer://wdb/screen" + (parts.length > 1 ? "?" + parts[1] : "")));
            for (String name : intent.getData().getQueryParameterNames()) {
                intent.putExtra(name, intent.getData().getQueryParameter(name));
            }
            activity = ScreenTestBase.open(Class.forName("com.jalnelix.android.wdb.buyertip." + parts[0]).asSubclass(Activity.class), intent);
        }
        String tap = System.getProperty("tap");
        if (tap != null) {
            // taps the first view shown with that id, and follows it to the screen of this module it opens
            find(activity.getWindow().getDecorView(), activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            ResolveInfo answer = next == null ? null : activity.getPackageManager().resolveActivity(new Intent(next).setPackage(activity.getPackageName()), 0);
            if (answer == null) {
                // a popup or dialog over this screen, or a page of the host (goods, profile, web page)
                System.out.println("the tap opened no screen of this module" + (next == null ? "" : ": " + next.getData()));
            } else {
                activity = ScreenTestBase.open(Class.forName(answer.activityInfo.name).asSubclass(Activity.class), next);
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName() + " " + activity.getIntent().getData());
        for (String text : ScreenTestBase.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
