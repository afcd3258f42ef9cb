/*
 * Robolectric screen tests for the full-screen picture preview of buyer tips, run against
 * BuyerTipsServer, whose call log and state the assertions read. Each test opens the preview in
 * one of two ways: through the real feed route and a tapped grid picture, or directly with extras
 * built the way the feed screens build them. It then drives the preview with one-width swipes on
 * the image_pager list, synthetic touch events on the page whose left edge is 0, and clicks on
 * cover views. The main thing observed is the cover text joined by '|', which carries the author,
 * the follow label, the position 'n/total', the description, the item and the praise count.
 */
package com.jalnelix.android.wdb.buyertip;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.activity.FeedImagePreviewActivity;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.view.NineImageView;
import com.jalnelix.login.WdLogin;
import com.facebook.drawee.drawable.ScalingUtils;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import server.BuyerTipsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedImagePreviewTest extends ScreenTestBase {

    /** Opens the item feed of 200101, taps picture {@code pic} of its first card and opens the preview it asks for. */
    private static FeedImagePreviewActivity openFromItemFeed(int pic) {
        // The first card of this item's feed is expected to be tip 101, which later assertions on
        // tip(101) rely on.
        Activity feed = openRoute("weidianbuyer://wdb/buyer_tips_feed?itemId=200101");
        // first() returns the topmost shown NineImageView, depth-first, so this is the picture
        // grid of the first visible card.
        NineImageView<?> grid = first(feed.findViewById(R.id.mp_feed_list), NineImageView.class);
        // Robolectric only records the Intent this click starts, so the Intent is fetched and
        // launched by hand below.
        grid.getChildAt(pic).performClick();
        Intent next = shadowOf(feed).getNextStartedActivity();
        // Checks that the tap reached the preview and not some other screen, such as the tip
        // detail.
        assertEquals(FeedImagePreviewActivity.class.getName(), next.getComponent().getClassName());
        return open(FeedImagePreviewActivity.class, next);
    }

    /** Extras as the feed screens build them: tip 101 as the only card so far, its item's other tips (page 1) still to load. */
    private static Intent extrasOfTip101(boolean needFetchMore) {
        // Asks for one card (pageSize 1) of item 200101's list, so data holds only tip 101, like a
        // feed that has so far shown a single card.
        JSONObject answer = JSON.parseObject(BuyerTipsServer.call("community", "buyerExperience.recContentList",
                "{\"itemId\":\"200101\",\"id\":\"101\",\"type\":1,\"cardType\":3,\"page\":1,\"pageSize\":1}"));
        // Clears the log so that call counts in the tests reflect only the calls the preview
        // itself makes.
        BuyerTipsServer.calls.clear();
        // An ArrayList is the type that longTextExpandsOnTap and the last test cast the "data"
        // extra back to.
        ArrayList<ItemFeedCardFullSpan> data = new ArrayList<>(answer.toJavaObject(BuyerTipsMPFeedResponse.class).buyerExperienceCards);
        assertEquals(101, data.get(0).id);
        // The preview sends cardType 5 back in its own recContentList request. needFetchMore
        // decides whether it may load page 1 of the item's other tips at all.
        return new Intent().putExtra("data", data).putExtra("itemId", "200101").putExtra("id", 101L).putExtra("type", 1)
                .putExtra("cardType", 5).putExtra("innerPosition", 0).putExtra("outerPosition", 0).putExtra("page", 1)
                .putExtra("needFetchMore", needFetchMore);
    }

    private static RecyclerView pager(Activity preview) {
        return preview.findViewById(R.id.image_pager);
    }

    private static void swipe(Activity preview) {
        RecyclerView pager = pager(preview);
        // Scrolling by exactly one pager width moves one page, for example from 2/6 to 3/6. idle()
        // then lets binding and any posted work finish.
        pager.scrollBy(pager.getWidth(), 0);
        idle();
    }

    private static String cover(Activity preview) {
        // Joining with '|' keeps layout order, so tests can match ordered fragments such as
        // '4/6|不错', or the praise count at the end with endsWith("|4").
        return String.join("|", texts(preview.findViewById(R.id.tips_layout)));
    }

    private static View currentPicture(Activity preview) {
        RecyclerView pager = pager(preview);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Neighbouring pages stay laid out beside the shown one, with non-zero left edges, so
            // the page at left 0 is the one filling the screen.
            if (child.getLeft() == 0) {
                return child;
            }
        }
        throw new AssertionError("no picture on screen");
    }

    private static MotionEvent event(long time, int action, float y) {
        // x is fixed at 100, which the double-tap test checks as the horizontal centre of the
        // praise effect.
        return MotionEvent.obtain(time, time, action, 100, y, 0);
    }

    private static void doubleTap(Activity preview, float y) {
        View picture = currentPicture(preview);
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 150 ms apart fall inside the platform's double-tap window, so a
        // gesture detector sees one double tap rather than two single taps.
        picture.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, y));
        picture.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_UP, y));
        picture.dispatchTouchEvent(event(t + 150, MotionEvent.ACTION_DOWN, y));
        picture.dispatchTouchEvent(event(t + 200, MotionEvent.ACTION_UP, y));
        idle();
    }

    private static void singleTap(Activity preview, float y) {
        View picture = currentPicture(preview);
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, y));
        picture.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_UP, y));
        // Advances the looper clock by 500 ms, because idle() alone runs only work that is already
        // due. A single-tap action that waits out the double-tap window needs that extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static long calls(String prefix) {
        // Matching by prefix lets a test pin the API name and the leading part of the JSON body,
        // ignoring any fields after it.
        return BuyerTipsServer.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    @SuppressWarnings("unchecked")
    private static <T> T first(View root, Class<T> type) {
        // Views that are not shown are skipped. The search is depth-first in child order and
        // returns null when nothing matches.
        if (type.isInstance(root) && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensOnTappedPictureAndCoverFollowsThePicturesCard() {
        FeedImagePreviewActivity preview = openFromItemFeed(1);
        // One sequence of six pictures spans several cards: tip 101's come first, and two swipes
        // later another author's card takes over the cover.
        assertEquals(6, pager(preview).getAdapter().getItemCount());
        // Opening on grid child 1 lands on adapter position 1, which the cover shows as 2/6.
        assertEquals(1, pager(preview).getChildAdapterPosition(currentPicture(preview)));
        String text = cover(preview);
        assertTrue(text, text.contains("老周爱做饭|Ta还有3篇心得|+ 关注|2/6|" + tip(101).getString("description")
                + "|云南高山古树红茶 250g|￥68|满99减10|3"));
        swipe(preview);
        swipe(preview);
        text = cover(preview);
        assertTrue(text, text.contains("阿May的生活笔记") && text.contains("4/6"));
        swipe(preview);
        swipe(preview);
        text = cover(preview);
        assertTrue(text, text.contains("6/6"));
    }

    @Test
    public void aPageReusedAfterALongPictureShowsItsPictureUncropped() throws Exception {
        // Replaces tip 101's first picture in the live state before the feed loads, so the first
        // page is the long picture that gets FOCUS_CROP.
        liveTip(101).getJSONArray("pics").set(0, "https://img.mall.example/buyertip/t101a_750_5250.jpg");
        FeedImagePreviewActivity preview = openFromItemFeed(0);
        RegionDecodeZoomableDrawee page = currentPicture(preview).findViewById(R.id.preview_item);
        assertEquals(ScalingUtils.ScaleType.FOCUS_CROP, page.getHierarchy().getActualImageScaleType());
        // Each of the five later pages can be bound into a holder that showed the long picture, so
        // each must have a scale type other than FOCUS_CROP.
        for (int i = 0; i < 5; i++) {
            swipe(preview);
            page = currentPicture(preview).findViewById(R.id.preview_item);
            assertNotEquals(ScalingUtils.ScaleType.FOCUS_CROP, page.getHierarchy().getActualImageScaleType());
        }
    }

    @Test
    public void nearTheEndTheNextPageOfCardsJoins() {
        // With needFetchMore true, the preview asks for page 1 with pageSize 10 as soon as it
        // opens, and the next line counts that request exactly once.
        FeedImagePreviewActivity preview = open(FeedImagePreviewActivity.class, extrasOfTip101(true));
        assertEquals(1, calls("buyerExperience.recContentList {\"cardType\":5,\"cpcNeedCharge\":true,\"id\":\"101\",\"itemId\":\"200101\",\"page\":1,\"pageSize\":10"));
        // Starting from one card in the extras, the loaded page brings the total to six pictures.
        assertEquals(6, pager(preview).getAdapter().getItemCount());
        assertTrue(cover(preview), cover(preview).contains("1/6"));
        swipe(preview);
        swipe(preview);
        swipe(preview);
        // Three swipes from 1/6 reach 4/6, the first picture of a card by a different author.
        assertTrue(cover(preview), cover(preview).contains("阿May的生活笔记") && cover(preview).contains("4/6"));
    }

    @Test
    public void detailPictureOpensThatTipOnlyAndLoadsNothing() {
        Activity detail = openRoute("weidianbuyer://wdb/buyer_tips?id=101");
        detail.findViewById(R.id.content_img).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // Clears the calls made while the detail screen loaded, so the zero count below measures
        // only the preview.
        BuyerTipsServer.calls.clear();
        FeedImagePreviewActivity preview = open(FeedImagePreviewActivity.class, next);
        swipe(preview);
        swipe(preview);
        // Even after two swipes the count is tip 101's own picture count, so nothing from other
        // cards was appended.
        assertEquals(tip(101).getJSONArray("pics").size(), pager(preview).getAdapter().getItemCount());
        assertEquals(0, calls("buyerExperience.recContentList"));
    }

    @Test
    public void doubleTapPraisesOnceSingleTapClosesButNotInTheTopBar() {
        FeedImagePreviewActivity preview = openFromItemFeed(0);
        float top = 10;
        // y = 10 lies in the top bar, where taps are expected to do nothing. Half the pager height
        // lies on the picture.
        float low = pager(preview).getHeight() / 2f;
        doubleTap(preview, top);
        // 1001 is the user logged in before each test, so praisedBy holding it means the praise
        // reached the server.
        assertFalse(tip(101).getJSONArray("praisedBy").contains("1001"));
        doubleTap(preview, low);
        assertTrue(tip(101).getJSONArray("praisedBy").contains("1001"));
        // The praise count ending the cover goes from 3 to 4.
        assertTrue(cover(preview), cover(preview).endsWith("|4"));
        ViewGroup cover = preview.findViewById(R.id.tips_layout);
        // The last child of the cover is the praise effect. Its centre, leftMargin + width/2 and
        // topMargin + height/2, must equal the tap point (100, low).
        ViewGroup.MarginLayoutParams effect = (ViewGroup.MarginLayoutParams) cover.getChildAt(cover.getChildCount() - 1).getLayoutParams();
        assertEquals(100, effect.leftMargin + effect.width / 2);
        assertEquals((int) low, effect.topMargin + effect.height / 2);
        assertTrue(WDUT.EVENTS.toString(), WDUT.EVENTS.toString().contains("pic_praise"));
        // Lets the first effect run out before the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A second double tap never cancels, and its effect ends too (single taps wait for it).
        doubleTap(preview, low);
        assertTrue(tip(101).getJSONArray("praisedBy").contains("1001"));
        // The tip is still praised and the count still 4, so a repeated double tap never
        // unpraises.
        assertTrue(cover(preview), cover(preview).endsWith("|4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        singleTap(preview, top);
        // A single tap in the top bar leaves the preview open, while one on the picture finishes
        // it.
        assertFalse(preview.isFinishing());
        singleTap(preview, low);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void coverPraiseTogglesFollowFollowsEachAuthorAndItemOpensGoods() {
        FeedImagePreviewActivity preview = openFromItemFeed(0);
        // This cover view toggles praise: the first click takes the count from 3 to 4, the second
        // takes it back to 3.
        preview.findViewById(R.id.tips_tweet_layout).performClick();
        idle();
        assertTrue(tip(101).getJSONArray("praisedBy").contains("1001"));
        assertTrue(cover(preview), cover(preview).endsWith("|4"));
        preview.findViewById(R.id.tips_tweet_layout).performClick();
        idle();
        assertFalse(tip(101).getJSONArray("praisedBy").contains("1001"));
        assertTrue(cover(preview), cover(preview).endsWith("|3"));

        // The follow button acts on tip 101's author, 1003.
        preview.findViewById(R.id.tips_preview_collect_click_layout).performClick();
        idle();
        assertTrue(follows("1001", "1003"));
        // Five swipes reach 6/6, another author's card, whose follow label must read '+ 关注' again
        // even though the previous author was just followed.
        for (int i = 0; i < 5; i++) {
            swipe(preview);
        }
        assertTrue(cover(preview), cover(preview).contains("一只喵酱") && cover(preview).contains("+ 关注"));
        preview.findViewById(R.id.tips_preview_collect_click_layout).performClick();
        idle();
        // Following from this card targets its own author, 1005, not the first card's.
        assertTrue(follows("1001", "1005"));

        preview.findViewById(R.id.tips_item_layout).performClick();
        String goods = nextRoute(preview);
        assertTrue(goods, goods.startsWith("weidianbuyer://wdb/goods_detail?product_id=200101"));
    }

    @Test
    public void loggedOutFollowAndPraiseGoThroughAfterLogin() {
        WdLogin.getInstance().login("");
        FeedImagePreviewActivity preview = openFromItemFeed(0);
        // While logged out, the follow click starts login for a result instead of following. Once
        // the result comes back RESULT_OK with 1001 logged in, the follow goes through.
        preview.findViewById(R.id.tips_preview_collect_click_layout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(WdLogin.LOGIN_URI, login.intent.getData().toString());
        assertEquals(1001, login.requestCode);
        assertFalse(follows("1001", "1003"));
        WdLogin.getInstance().login("1001");
        shadowOf(preview).receiveResult(login.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(follows("1001", "1003"));

        WdLogin.getInstance().login("");
        preview.findViewById(R.id.tips_tweet_layout).performClick();
        login = shadowOf(preview).getNextStartedActivityForResult();
        // Praise uses request code 1002 and follow uses 1001, so each returning result resumes its
        // own action.
        assertEquals(1002, login.requestCode);
        assertFalse(tip(101).getJSONArray("praisedBy").contains("1001"));
        WdLogin.getInstance().login("1001");
        shadowOf(preview).receiveResult(login.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(tip(101).getJSONArray("praisedBy").contains("1001"));
    }

    @Test
    public void guideShowsOnceAndATapHidesIt() {
        FeedImagePreviewActivity preview = openFromItemFeed(0);
        View guide = preview.findViewById(R.id.preview_guide);
        // The guide is hidden at first and appears only after up to a second of looper time.
        assertFalse(guide.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(guide.isShown());
        guide.performClick();
        assertFalse(guide.isShown());
        // A second preview does not show the guide again, so the shown state outlives the first
        // activity.
        FeedImagePreviewActivity again = openFromItemFeed(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(again.findViewById(R.id.preview_guide).isShown());
    }

    @Test
    public void failedPageIsAskedAgainOnTheNextSwipe() {
        unreachable(true);
        FeedImagePreviewActivity preview = open(FeedImagePreviewActivity.class, extrasOfTip101(true));
        // With page 1 failing, only tip 101's three pictures are in the pager.
        assertEquals(3, pager(preview).getAdapter().getItemCount());
        unreachable(false);
        // Once the server is reachable again, the next swipe asks for the failed page again, and
        // all six pictures arrive.
        swipe(preview);
        assertEquals(6, pager(preview).getAdapter().getItemCount());
        assertTrue(cover(preview), cover(preview).contains("2/6"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("unchecked")
    public void longTextExpandsOnTap() {
        Intent extras = extrasOfTip101(false);
        ArrayList<ItemFeedCardFullSpan> data = (ArrayList<ItemFeedCardFullSpan>) extras.getSerializableExtra("data");
        // Eight copies of the description make a text too long for the collapsed cover, so it does
        // not appear whole until shrink_text is clicked.
        String longText = String.join("", Collections.nCopies(8, tip(101).getString("description")));
        data.get(0).description = longText;
        FeedImagePreviewActivity preview = open(FeedImagePreviewActivity.class, extras.putExtra("data", data));
        assertFalse(cover(preview), cover(preview).contains(longText));
        preview.findViewById(R.id.shrink_text).performClick();
        idle();
        assertTrue(cover(preview), cover(preview).contains(longText));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("unchecked")
    public void nextCardWithShortTextAndNoItemKeepsNothingOfTheFirst() {
        Intent extras = extrasOfTip101(false);
        ArrayList<ItemFeedCardFullSpan> data = (ArrayList<ItemFeedCardFullSpan>) extras.getSerializableExtra("data");
        // four lines where the cover shows three, and those three hold only four characters
        data.get(0).description = "好\n\n\n再说";
        // A JSON round trip gives a deep copy, so changing next leaves the first card untouched.
        ItemFeedCardFullSpan next = JSON.parseObject(JSON.toJSONString(data.get(0)), ItemFeedCardFullSpan.class);
        next.id = 102;
        next.description = "不错";
        // Without an item, clicking the item row opens nothing, as the last assertion checks.
        next.buyerExperienceItemInfo = null;
        data.add(next);
        FeedImagePreviewActivity preview = open(FeedImagePreviewActivity.class, extras.putExtra("data", data));
        assertTrue(cover(preview), cover(preview).contains("展开"));
        for (int i = 0; i < 3; i++) {
            swipe(preview);
        }
        // Tips 101 and 102 each have three pictures, so three swipes reach 4/6, the first picture
        // of 102, shown straight before its short text.
        assertTrue(cover(preview), cover(preview).contains("4/6|不错"));
        preview.findViewById(R.id.shrink_text).performClick();
        idle();
        // The short text has nothing to expand, so no '收起' label carried over from the first card
        // may appear.
        assertFalse(cover(preview), cover(preview).contains("收起"));
        preview.findViewById(R.id.tips_item_layout).performClick();
        assertNull(nextRoute(preview));
    }
}
