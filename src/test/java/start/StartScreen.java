package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Class<? extends Activity> type;
        if (screen.contains("://")) {
            intent.setData(Uri.parse(screen)).setPackage("com.jalnelix.android.wdb.buyertip");
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } else {
            String[] parts = screen.split("\\?", 2);
            type = Class.forName("com.jalnelix.android.wdb.buyertip." + parts[0]).asSubclass(Activity.class);
            intent.setData(Uri.parse("weidianbuyer://wdb/screen" + (parts.length > 1 ? "?" + parts[1] : "")));
            for (String name : intent.getData().getQueryParameterNames()) {
                intent.putExtra(name, intent.getData().getQueryParameter(name));
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        String tap = System.getProperty("tap");
        if (tap != null) {
            // taps the first view shown with that id, and follows it to the screen of this module it opens
            find(activity.getWindow().getDecorView(), activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + type.getSimpleName() + " " + intent.getData());
        print(root);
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

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
