/*
 * Robolectric tests of the tip detail screen opened by its buyer_tips route. Each test opens the
 * screen through openRoute or an ActivityController, drives it with clicks and scrolling, and runs
 * the main looper with idle. It then checks the text on screen, the intents started, and
 * BuyerTipsServer's recorded calls and state. Helpers find the inner list, a holder of a given
 * type and the praise bar under the list, and logInFor answers the login page the screen asks for.
 * Routing, looper, text and server-state helpers such as openRoute, idle, screenText, tip and
 * unreachable are inherited from ScreenTestBase. The tall screen qualifier gives room for many
 * rows to be laid out at once, which holder() needs because it only sees laid-out rows.
 */
package com.jalnelix.android.wdb.buyertip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.activity.BuyerTipsTagActivity;
import com.jalnelix.android.wdb.buyertip.activity.FeedImagePreviewActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.view.BubbleLayout;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.android.wdb.buyertip.view.TipsAlertDialog;
import com.jalnelix.android.wdb.buyertip.view.sharedraw.TipsDrawShareDialog;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.IntStream;

import server.BuyerTipsServer;
import unnamed.PersonInfoHolder;
import unnamed.TipsDetailViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tip detail screen (route buyer_tips?id=…) against the server stand-in. */
@Config(qualifiers = "w400dp-h2400dp")
public class BuyerTipsDetailTest extends ScreenTestBase {

    /**
     * Callers pass the raw query without the leading '?', for example "id=105&alertType=rewards".
     * The query is appended as given, so any escaping is up to the caller.
     */
    private static BuyerTipsDetailActivity openTip(String query) {
        return openRoute("weidianbuyer://wdb/buyer_tips?" + query);
    }

    /**
     * The pull-to-refresh wrapper holds the real RecyclerView, so every holder lookup and scroll
     * in these tests goes through this inner view.
     */
    private static RecyclerView list(BuyerTipsDetailActivity detail) {
        return ((WdRecyclerView) detail.findViewById(R.id.mp_feed_list)).getContentView();
    }

    /**
     * Walks the adapter positions and returns the first holder of the requested type. Only rows
     * laid out now can match, so a card that has been scrolled off ends in the AssertionError
     * below.
     */
    private static <T> T holder(BuyerTipsDetailActivity detail, Class<T> type) {
        RecyclerView list = list(detail);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Gives null for a position without a laid-out view, and isInstance(null) is false, so
            // such positions are skipped rather than failing.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) {
                return type.cast(holder);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on screen");
    }

    /** The praise bar under the list (the cards in the list use the same ids). */
    private static View praiseBar(BuyerTipsDetailActivity detail) {
        // Goes from the loading view to its parent and searches only inside the parent's child at
        // index 1. A search from the activity root would hit a card in the list first. This breaks
        // if the siblings of the loading view are reordered.
        return ((ViewGroup) detail.findViewById(R.id.mp_loading).getParent()).getChildAt(1).findViewById(R.id.feed_tweet_layout);
    }

    private static String praiseText(BuyerTipsDetailActivity detail) {
        return ((TextView) praiseBar(detail).findViewById(R.id.praise_text)).getText().toString();
    }

    /**
     * The icon's selected state is how the screen shows that the tip is praised. The tests compare
     * it with the server's praisedBy list.
     */
    private static boolean praised(BuyerTipsDetailActivity detail) {
        return praiseBar(detail).findViewById(R.id.praise_icon).isSelected();
    }

    /**
     * Each recorded call is the method name, a space and the JSON body, as the first test's
     * assertions show. A prefix can therefore match a method alone or a method plus the start of
     * its body.
     */
    private static long calls(String prefix) {
        return BuyerTipsServer.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    /** Answers the login page the screen asked for with the given request code, as the user given. */
    private static void logInFor(Activity activity, int requestCode, String userId) {
        // Consumes the next activity started for a result. It must run after the click that asked
        // for login, and before anything else reads started activities.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WdLogin.LOGIN_URI, login.intent.getData().toString());
        assertEquals(requestCode, login.requestCode);
        // The user is logged in before the result is delivered, so the screen already sees the new
        // user id when it handles RESULT_OK. The later assertions show the action going out as
        // that user.
        WdLogin.getInstance().login(userId);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        // Lets the action that was waiting for login reach the server and update the screen before
        // the caller asserts.
        idle();
    }


    @Test
    public void opensHeadFollowCardMoreTipsAndRecommendedCardsWithPaging() {
        BuyerTipsDetailActivity detail = openTip("id=105");
        // The first call must be the read of tip 105 and the second the recommendation list with
        // cardType 5. Each call's text is the assertion message, so a mismatch prints what was
        // sent.
        assertTrue(BuyerTipsServer.calls.get(0), BuyerTipsServer.calls.get(0).startsWith("buyerExperience.read {\"id\":105"));
        assertTrue(BuyerTipsServer.calls.get(1), BuyerTipsServer.calls.get(1).startsWith("buyerExperience.recContentList ")
                && BuyerTipsServer.calls.get(1).contains("\"cardType\":5"));
        String text = screenText(detail);
        // Covers the writer, title, body, tag chip, goods name, the picture text "1 / 2", the
        // praise count, the more-tips and home texts, and the title of tip 101 taken from server
        // state.
        for (String shown : new String[]{"小鹿买买买", "芝麻酱的正确打开方式", "加点生抽、醋和蒜泥", "#美食", "手工石磨芝麻酱 380g", "1 / 2", "赞·2",
                "本商品还有2篇心得", "看主页", tip(101).getString("title")}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
        long pages = calls("buyerExperience.contentCard");
        // Every pass scrolls far past the end so that the list asks for its next page. Ten passes
        // reach the last page, and the end text then shows.
        for (int i = 0; i < 10; i++) {
            list(detail).scrollBy(0, 100000);
            idle();
        }
        assertTrue(calls("buyerExperience.contentCard") > pages);
        assertTrue(screenText(detail), screenText(detail).contains("已经到底了"));
    }

    @Test
    public void tagChipOpensThatTagsPageByItsRoute() {
        BuyerTipsDetailActivity detail = openTip("id=105");
        ((View) findText(holder(detail, TipsDetailViewHolder.class).itemView, "#美食").getParent()).performClick();
        // nextRoute gives the route the detail screen asked to open, and openRoute starts it, so
        // the tag page is reached only through that route.
        BuyerTipsTagActivity tag = openRoute(nextRoute(detail));
        assertTrue(screenText(tag), screenText(tag).startsWith("#美食|共有"));
        assertEquals("美食", tag.getIntent().getData().getQueryParameter("tagName"));
        // The tag page asks contentCard for cards filtered by the tag name taken from the route.
        assertTrue(BuyerTipsServer.calls.stream().anyMatch(c -> c.startsWith("buyerExperience.contentCard") && c.contains("\"tagName\":\"美食\"")));
    }

    @Test
    public void praiseAndCancelChangeCountAndServer() {
        BuyerTipsDetailActivity detail = openTip("id=105");
        // The default user is 1001, as the praisedBy assertions show. The first click turns "赞·2"
        // into "赞·3", selects the icon and adds 1001 on the server, and the second click undoes
        // all three.
        praiseBar(detail).performClick();
        idle();
        assertEquals("赞·3", praiseText(detail));
        assertTrue(praised(detail));
        assertTrue(tip(105).getJSONArray("praisedBy").contains("1001"));
        praiseBar(detail).performClick();
        idle();
        assertEquals("赞·2", praiseText(detail));
        assertFalse(praised(detail));
        assertFalse(tip(105).getJSONArray("praisedBy").contains("1001"));
    }

    @Test
    public void praiseWhenLoggedOutAsksLoginFirstThenPraises() {
        // Logging in with an empty id leaves the screen without a user, which the login request
        // checked below confirms.
        WdLogin.getInstance().login("");
        BuyerTipsDetailActivity detail = openTip("id=105");
        praiseBar(detail).performClick();
        idle();
        // The count stays at 2 until login. Answering request code 2001 as user 1002 then sends
        // the praise, and the count becomes 3.
        assertEquals("赞·2", praiseText(detail));
        logInFor(detail, 2001, "1002");
        assertEquals("赞·3", praiseText(detail));
        assertTrue(tip(105).getJSONArray("praisedBy").contains("1002"));
    }

    @Test
    public void praiseFromThePicturePreviewUpdatesTheCount() {
        // A screen of the same tip whose load failed gets the message too.
        unreachable(true);
        // Opened while the server is down, this screen of the same tip never loads, and its bar is
        // checked at the end.
        BuyerTipsDetailActivity failed = openTip("id=105");
        unreachable(false);
        BuyerTipsDetailActivity detail = openTip("id=105");
        TipsDetailViewHolder head = holder(detail, TipsDetailViewHolder.class);
        RecyclerView pager = head.itemView.findViewById(R.id.feed_iv_vp);
        // Taps the first picture of the head pager. The preview intent it starts is then opened as
        // its own activity, so that the preview's praise button acts on tip 105.
        pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_img).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        FeedImagePreviewActivity previewScreen = open(FeedImagePreviewActivity.class, preview);
        previewScreen.findViewById(R.id.tips_tweet_layout).performClick();
        idle();
        // The praise from the preview shows on the detail screen underneath it, while the failed
        // screen keeps the bare "赞" with no count.
        assertEquals("赞·3", praiseText(detail));
        assertTrue(praised(detail));
        assertTrue(tip(105).getJSONArray("praisedBy").contains("1001"));
        assertEquals("赞", praiseText(failed));
    }

    @Test
    public void followTheAuthorFromTheHeadOrTheFollowCard() {
        // User 1003 follows writer 1001 from the head's follow button, and the button text turns
        // to "已关注".
        WdLogin.getInstance().login("1003");
        BuyerTipsDetailActivity detail = openTip("id=105");
        TextView headButton = holder(detail, TipsDetailViewHolder.class).itemView.findViewById(R.id.user_follow);
        headButton.performClick();
        idle();
        assertTrue(follows("1003", "1001"));
        assertEquals("已关注", headButton.getText().toString());

        WdLogin.getInstance().login("1002");
        // A fresh screen for user 1002 covers the second way in, the writer card further down the
        // list, which holder() must find already laid out.
        detail = openTip("id=105");
        TextView cardButton = holder(detail, PersonInfoHolder.class).itemView.findViewById(R.id.person_follow_btn);
        cardButton.performClick();
        idle();
        assertTrue(follows("1002", "1001"));
        assertEquals("已关注", cardButton.getText().toString());
    }

    @Test
    public void followWhenLoggedOutAsksLoginFirstThenFollows() {
        WdLogin.getInstance().login("");
        BuyerTipsDetailActivity detail = openTip("id=105");
        holder(detail, TipsDetailViewHolder.class).itemView.findViewById(R.id.user_follow).performClick();
        // Nothing is followed before login. Answering request code 1004 as user 1003 then sends
        // the follow.
        assertFalse(follows("1003", "1001"));
        logInFor(detail, 1004, "1003");
        assertTrue(follows("1003", "1001"));
    }

    @Test
    public void ownTipCanBeMadePrivateThenOthersGet1403() {
        // The default user 1001 wrote tip 105, so the more button is shown.
        BuyerTipsDetailActivity detail = openTip("id=105");
        View more = detail.findViewById(R.id.mp_feed_more);
        assertTrue(more.isShown());
        more.performClick();
        // The more button opens a popup whose content view is a single TextView. Tapping it opens
        // a confirmation dialog, and the positive button sends the privacy change.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("设置仅自己可见", ((TextView) popup.getContentView()).getText().toString());
        popup.getContentView().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tip(105).getBooleanValue("privacy"));
        // Once the tip is private, the more button hides and the screen marks the tip as visible
        // only to its writer.
        assertFalse(more.isShown());
        assertTrue(screenText(detail), screenText(detail).contains("仅自己可见"));

        WdLogin.getInstance().login("1003");
        // Any other user now gets the privacy message instead of the content.
        BuyerTipsDetailActivity other = openTip("id=105");
        assertTrue(screenText(other), screenText(other).contains("此内容已被发布者设置为仅自己可见"));
    }

    @Test
    public void shareRecordsTheTipShareInfoWhenNoDrawActivityRuns() throws Exception {
        // Must run before the screen opens, so that the screen treats the draw as over and sharing
        // goes straight to WDBShareManager.
        endDrawActivity();
        BuyerTipsDetailActivity detail = openTip("id=105");
        detail.findViewById(R.id.mp_feed_share).performClick();
        idle();
        // Exactly one share request goes out. Its first panel carries the tip title, the detail h5
        // link and scene "1_2_3_4_5_6", and no fragment tagged "draw" is added.
        assertEquals(1, WDBShareManager.requests.size());
        ShareLinkPanelBean panel = (ShareLinkPanelBean) WDBShareManager.requests.get(0).shareDO.panelList.get(0);
        assertEquals("芝麻酱的正确打开方式", panel.content.title);
        assertEquals("https://h5.mall.example/m/buyer-tips/detail.html?id=105", panel.content.url);
        assertEquals("1_2_3_4_5_6", panel.content.scene);
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("draw"));
    }

    @Test
    public void drawShareDialogSharesClosesAndOpensTheDrawPage() {
        BuyerTipsDetailActivity detail = openTip("id=105");
        // While the draw runs, the share bubble text is on screen.
        assertTrue(screenText(detail).contains("分享心得抽锦鲤大奖"));
        detail.findViewById(R.id.mp_feed_share).performClick();
        idle();
        // A share click shows the dialog tagged "draw" and sends no share request yet.
        assertTrue(WDBShareManager.requests.isEmpty());
        TipsDrawShareDialog dialog = (TipsDrawShareDialog) detail.getSupportFragmentManager().findFragmentByTag("draw");
        View root = dialog.getDialog().getWindow().getDecorView();
        assertTrue(screenTextOf(root), screenTextOf(root).contains("邀请好友点开你的分享，赢锦鲤大礼包"));

        // The draw-page entry opens the draw route, and the dialog's share button can still be
        // clicked afterwards.
        root.findViewById(R.id.draw_share_draw_page_layout).performClick();
        assertEquals("https://h5.mall.example/m/koi/draw.html?auth=koi_share_2024", nextRoute(detail));

        root.findViewById(R.id.draw_share_share).performClick();
        idle();
        // Sharing from the dialog adds invitedId=1001 to the link, uses the shorter scene "1_2"
        // and removes the dialog.
        ShareLinkPanelBean panel = (ShareLinkPanelBean) WDBShareManager.requests.get(0).shareDO.panelList.get(0);
        assertEquals("https://h5.mall.example/m/buyer-tips/detail.html?id=105&invitedId=1001", panel.content.url);
        assertEquals("1_2", panel.content.scene);
        assertFalse(dialog.isAdded());

        // A second share click shows the same dialog instance again, the one held from the first
        // click, and its close button removes it.
        detail.findViewById(R.id.mp_feed_share).performClick();
        idle();
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.draw_share_close).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void rewardsDialogOnOwnTipShowsOncePerTip() {
        WdLogin.getInstance().login("1003");
        // A user who is not the writer gets no TipsAlertDialog and no more button, even with
        // alertType=rewards.
        BuyerTipsDetailActivity others = openTip("id=105&alertType=rewards");
        assertNull(others.getSupportFragmentManager().findFragmentByTag(""));
        assertFalse(others.findViewById(R.id.mp_feed_more).isShown());

        WdLogin.getInstance().login("1001");
        BuyerTipsDetailActivity detail = openTip("id=105&alertType=rewards");
        // The writer gets the dialog. Tapping its image opens the points page route and dismisses
        // the dialog.
        TipsAlertDialog dialog = (TipsAlertDialog) detail.getSupportFragmentManager().findFragmentByTag("");
        View image = dialog.getDialog().findViewById(R.id.alert_image);
        assertTrue(image.isShown());
        image.performClick();
        idle();
        assertEquals("https://h5.mall.example/m/rewards/points.html?from=experience_detail", nextRoute(detail));
        assertFalse(dialog.isAdded());

        // A third opening of the same tip adds no dialog, so the screen keeps track of the rewards
        // dialog having been shown for this tip.
        assertNull(openTip("id=105&alertType=rewards").getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void missingTipWithItemCountsDownToTheGoodsPage() {
        // Tip 999 is not on the server, but the route has an itemId, so the screen counts down to
        // the goods page. The pattern accepts 3 or 4 seconds left, whichever shows when the text
        // is read.
        BuyerTipsDetailActivity detail = openTip("id=999&itemId=200102");
        assertTrue(screenText(detail), screenText(detail).matches(".*即将为你跳转到商品，倒计时[34]秒.*"));
        // Five seconds of looper time cover the whole countdown. The screen then routes to the
        // goods page with the itemId as product_id, and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("weidianbuyer://wdb/goods_detail?product_id=200102", nextRoute(detail));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void hiddenTipWithoutItemShowsErrorPageThatOpensHome() {
        // User 1003 did not write the private tip 108, and with no itemId there is no countdown,
        // so the error page shows.
        WdLogin.getInstance().login("1003");
        BuyerTipsDetailActivity detail = openTip("id=108");
        View home = findText(detail.getWindow().getDecorView(), "去看看其他心得");
        assertTrue(screenText(detail), screenText(detail).contains("此内容已被发布者设置为仅自己可见"));
        home.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("weidianbuyer://wdb/buyer_tips_home", next.getData().toString());
        // The home intent is limited to the app's own package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), next.getPackage());
    }

    @Test
    public void nonNumericIdSaysParameterIllegalAndCloses() {
        // A non-numeric id gives a toast and closes the screen before any tip is loaded.
        BuyerTipsDetailActivity detail = openTip("id=abc");
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tapOnPictureOpensThePreviewOnIt() {
        BuyerTipsDetailActivity detail = openTip("id=105");
        RecyclerView pager = holder(detail, TipsDetailViewHolder.class).itemView.findViewById(R.id.feed_iv_vp);
        // Scrolls the head pager to the second picture before tapping it. The preview's "2/2"
        // shows that the tapped position travels in the intent.
        pager.scrollToPosition(1);
        idle();
        pager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_img).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(FeedImagePreviewActivity.class.getName(), intent.getComponent().getClassName());
        FeedImagePreviewActivity preview = open(FeedImagePreviewActivity.class, intent);
        assertTrue(screenText(preview), screenText(preview).contains("2/2"));
    }

    @Test
    public void unreachableServerShowsErrorAndRetryLoads() {
        unreachable(true);
        BuyerTipsDetailActivity detail = openTip("id=105");
        // The retry button is looked up while the server is still down. After the server is
        // reachable again, a click reloads the tip.
        View retry = findText(detail.getWindow().getDecorView(), "重新加载");
        unreachable(false);
        retry.performClick();
        idle();
        assertTrue(screenText(detail), screenText(detail).contains("芝麻酱的正确打开方式"));
    }

    /** The tip's screen, opened so that the test can have the system recreate it (as on rotation). */
    private static ActivityController<BuyerTipsDetailActivity> recreatable(String query) {
        // Unlike openTip, this keeps the controller, so a test can call recreate() or drive pause,
        // stop and destroy itself.
        ActivityController<BuyerTipsDetailActivity> controller = Robolectric.buildActivity(BuyerTipsDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("weidianbuyer://wdb/buyer_tips?" + query))).setup();
        idle();
        return controller;
    }

    @Test
    public void drawShareDialogRecreatedByTheSystemStillLoadsAndShares() {
        ActivityController<BuyerTipsDetailActivity> controller = recreatable("id=105");
        controller.get().findViewById(R.id.mp_feed_share).performClick();
        idle();
        // recreate saves the state and builds a new activity. The draw dialog comes back through
        // the fragment manager and must still show its text and share.
        controller.recreate();
        idle();
        TipsDrawShareDialog dialog = (TipsDrawShareDialog) controller.get().getSupportFragmentManager().findFragmentByTag("draw");
        View root = dialog.getDialog().getWindow().getDecorView();
        assertTrue(screenTextOf(root), screenTextOf(root).contains("邀请好友点开你的分享，赢锦鲤大礼包"));
        root.findViewById(R.id.draw_share_share).performClick();
        idle();
        assertEquals(1, WDBShareManager.requests.size());
    }

    @Test
    public void rewardsDialogRecreatedByTheSystemStillShowsOncePerTip() {
        ActivityController<BuyerTipsDetailActivity> controller = recreatable("id=105&alertType=rewards");
        // Recreated right after opening, with the rewards dialog up.
        controller.recreate();
        idle();
        // the restored dialog and the one the new screen adds over it: the user taps the top one first
        List<Fragment> dialogs = controller.get().getSupportFragmentManager().getFragments();
        // Taps from the last fragment to the first. Every fragment is cast to TipsAlertDialog, so
        // any other kind of fragment in the manager fails the test here.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            ((TipsAlertDialog) dialogs.get(i)).getDialog().findViewById(R.id.alert_image).performClick();
        }
        idle();
        // After both dialogs were tapped, the tip still counts as shown once, and a new screen
        // adds no dialog.
        assertNull(openTip("id=105&alertType=rewards").getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareBubbleDrawnAgainHoldsOneOutline() throws Exception {
        View bubble = openTip("id=105").findViewById(R.id.bubble_layout);
        // The private bubblePath field is read by reflection after each draw. Native graphics mode
        // makes the PathMeasure on it real.
        Field field = BubbleLayout.class.getDeclaredField("bubblePath");
        field.setAccessible(true);
        Bitmap bitmap = Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888);
        int[] contours = new int[2];
        for (int i = 0; i < 2; i++) {
            bubble.draw(new Canvas(bitmap));
            PathMeasure measure = new PathMeasure((Path) field.get(bubble), false);
            // PathMeasure starts on the first contour and nextContour moves on, so this loop
            // counts every outline: a path with two outlines gives 2.
            do {
                contours[i]++;
            } while (measure.nextContour());
        }
        // Equal counts after the first and second draw show that drawing again does not add a
        // second outline to the path.
        assertEquals(contours[0], contours[1]);
    }

    @Test
    public void praiseBeforeTheTipHasLoadedDoesNothing() {
        unreachable(true);
        BuyerTipsDetailActivity detail = openTip("id=105");
        unreachable(false);
        // The load failed, so the bar has no tip behind it. The click sends no praise, the bar
        // keeps "赞" and praisedBy stays unchanged.
        praiseBar(detail).performClick();
        idle();
        assertEquals("赞", praiseText(detail));
        assertFalse(praised(detail));
        assertFalse(tip(105).getJSONArray("praisedBy").contains("1001"));
    }

    @Test
    public void leavingDuringTheCountdownOpensNoGoodsPage() {
        ActivityController<BuyerTipsDetailActivity> controller = recreatable("id=999&itemId=200102");
        BuyerTipsDetailActivity detail = controller.get();
        assertTrue(screenText(detail), screenText(detail).contains("即将为你跳转到商品"));
        // Back is pressed and the activity is destroyed in the middle of the countdown. Five more
        // seconds must start no goods route.
        detail.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextRoute(detail));
    }

    @Test
    public void tipsWhoseWriterIsGoneShowNoWriterAndTheWriterCardComesBack() throws Exception {
        WdLogin.getInstance().login("");
        // Writer 9999 is not a known user, so the head shows no writer name and the writer card is
        // hidden.
        setWriter(105, "9999");
        BuyerTipsDetailActivity detail = openTip("id=105");
        assertTrue(screenText(detail), screenText(detail).contains("芝麻酱的正确打开方式") && !screenText(detail).contains("小鹿买买买"));
        assertFalse(holder(detail, PersonInfoHolder.class).itemView.isShown());
        // the writer is back, and the writer of the first recommended tip is gone
        long id = ((ItemFeedCardHalfSpan) detail.feedAdapter.getData().stream().filter(row -> row.getViewType() == 4102).findFirst().get()).id;
        setWriter(105, "1001");
        setWriter(id, "9999");
        // reload fetches the tip and the recommendations again with the writers swapped.
        detail.reload();
        idle();
        assertTrue(holder(detail, PersonInfoHolder.class).itemView.isShown());
        List<ItemFeedCardType> rows = detail.feedAdapter.getData();
        int index = IntStream.range(0, rows.size())
                .filter(i -> rows.get(i) instanceof ItemFeedCardHalfSpan && ((ItemFeedCardHalfSpan) rows.get(i)).id == id).findFirst().getAsInt();
        // The adapter's data has no header rows, so the header count is added to get the card's
        // position in the list.
        View card = list(detail).findViewHolderForAdapterPosition(detail.feedAdapter.getHeaderLayoutCount() + index).itemView;
        assertFalse(card.findViewById(R.id.user_name).isShown());
    }

    /**
     * Joins the texts with "|", the separator that screenText output also shows, as in "#美食|共有".
     */
    private static String screenTextOf(View root) {
        return String.join("|", texts(root));
    }

    /** The server's draw activity has ended. */
    private static void endDrawActivity() throws Exception {
        // Changes the server's draw object in place, so the change applies to every screen opened
        // afterwards in the same test.
        serverState().getJSONObject("draw").put("endTime", 0L);
    }
}
