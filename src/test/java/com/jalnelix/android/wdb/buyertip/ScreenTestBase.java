package com.jalnelix.android.wdb.buyertip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.WdTransaction;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.BuyerTipsServer;

import static org.robolectric.Shadows.shadowOf;

/** Opens screens the way the host does (by route or by class with parameters), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    @Before
    public void resetWorld() {
        BuyerTipsServer.reset();
        System.clearProperty("buyertip.server.unreachable");
        WdLogin.getInstance().login("1001");
        WDBShareManager.requests.clear();
        WdTransaction.getInstance().requests.clear();
        WDUT.EVENTS.clear();
        // as on a phone that is touched (otherwise the first card takes focus and the list scrolls to it)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void online() {
        System.clearProperty("buyertip.server.unreachable");
    }

    protected static void unreachable(boolean off) {
        System.setProperty("buyertip.server.unreachable", String.valueOf(off));
    }

    /** Opens a route URI as the host's router does: the manifest says which screen answers it. */
    public static <T extends Activity> T openRoute(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            @SuppressWarnings("unchecked") Class<T> type = (Class<T>) Class.forName(name);
            return open(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The URI of the next screen the activity asked the host to open, or null. */
    protected static String nextRoute(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getData() == null ? null : next.getData().toString();
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first text view shown whose text is exactly this, else the first whose text holds it. */
    protected static View findText(View root, String text) {
        View exact = find(root, text, true);
        return exact != null ? exact : find(root, text, false);
    }

    private static View find(View view, String text, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String screenText(Activity activity) {
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }
}
