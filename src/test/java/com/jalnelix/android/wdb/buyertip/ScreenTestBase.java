package com.jalnelix.android.wdb.buyertip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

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

    /** The server's live state, for a test that changes it beyond what its APIs do. */
    protected static JSONObject serverState() throws ReflectiveOperationException {
        Field data = BuyerTipsServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JSONObject) data.get(null);
    }

    /** Adds count copies of the tip to the server's live state, with ids from firstId on, each older than the one before. */
    protected static void addCopies(long tipId, int count, long firstId) throws ReflectiveOperationException {
        JSONObject model = tip(tipId);
        for (int i = 0; i < count; i++) {
            JSONObject copy = JSON.parseObject(model.toJSONString());
            copy.put("id", firstId + i);
            copy.put("createAt", model.getLongValue("createAt") - 1 - i);
            serverState().getJSONArray("tips").add(copy);
        }
    }

    /** A tip of the server's current state. */
    protected static JSONObject tip(long id) {
        for (Object tip : BuyerTipsServer.snapshot().getJSONArray("tips")) {
            if (((JSONObject) tip).getLongValue("id") == id) {
                return (JSONObject) tip;
            }
        }
        throw new AssertionError("no tip " + id);
    }

    /** Makes a user the writer of a tip in the server's state; the id of no user leaves the tip without one. */
    protected static void setWriter(long tipId, String userId) throws ReflectiveOperationException {
        liveTip(tipId).put("creatorId", userId);
    }

    /** A tip of the server's live state, for a test that changes it. */
    protected static JSONObject liveTip(long id) throws ReflectiveOperationException {
        for (Object tip : serverState().getJSONArray("tips")) {
            if (((JSONObject) tip).getLongValue("id") == id) {
                return (JSONObject) tip;
            }
        }
        throw new AssertionError("no tip " + id);
    }

    /** Whether the server has the user following the other. */
    protected static boolean follows(String userId, String followed) {
        JSONObject follows = BuyerTipsServer.snapshot().getJSONObject("follows");
        return follows.getJSONArray(userId) != null && follows.getJSONArray(userId).contains(followed);
    }

    /** The server's items that carry the tag. */
    protected static Set<String> itemsOfTag(int tagId) {
        return BuyerTipsServer.snapshot().getJSONArray("items").toJavaList(JSONObject.class).stream()
                .filter(item -> item.getJSONArray("tagIds").contains(tagId)).map(item -> item.getString("itemId")).collect(Collectors.toSet());
    }

    protected static String screenText(Activity activity) {
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }
}
