/*
 * Tests drive the tag page, opened from a deep link with a tag name, against the BuyerTipsServer
 * fake. They cover the header and banner, the two-column staggered feed, paging to the end, the
 * title bar fade and back-to-top, the empty and error states, tap navigation, and recovery from
 * failed pages. Expected tip sets come from the snapshot, filtered by the tag's items and by
 * visibility, and calls counts contentCard requests containing given fragments. One test swaps the
 * API service in ThorManager for a reflection proxy to change server answers, and removes the swap
 * again in a finally block.
 */
package com.jalnelix.android.wdb.buyertip;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.buyertip.activity.BuyerTipsTagActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsTagBean;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardTagsResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import server.BuyerTipsServer;
import unnamed.BuyerTipsApi;
import unnamed.ParallaxHeaderAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyerTipsTagTest extends ScreenTestBase {

    /**
     * The query is appended to the tag URI without escaping.
     */
    private static BuyerTipsTagActivity openTag(String query) {
        return open(BuyerTipsTagActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("weidianbuyer://wdb/buyer_tips_tag?" + query)));
    }

    private static RecyclerView list(BuyerTipsTagActivity tag) {
        return ((WdRecyclerView) tag.findViewById(R.id.feed_list_view)).getContentView();
    }

    /**
     * Card ids are gathered into a set, so display order is not compared.
     */
    private static Set<Long> shownTips(BuyerTipsTagActivity tag) {
        return ((ParallaxHeaderAdapter) list(tag).getAdapter()).getData().stream().map(card -> card.id).collect(Collectors.toSet());
    }

    /** The tips user 1001 may see about the items of the tag. */
    private static Set<Long> tipsOfTag(int tagId) {
        // A tip is kept when its item belongs to the tag and it is public or created by user 1001.
        return BuyerTipsServer.snapshot().getJSONArray("tips").toJavaList(JSONObject.class).stream()
                .filter(tip -> itemsOfTag(tagId).contains(tip.getString("itemId")))
                .filter(tip -> !tip.getBooleanValue("privacy") || "1001".equals(tip.getString("creatorId")))
                .map(tip -> tip.getLong("id")).collect(Collectors.toSet());
    }

    private static long calls(String... parts) {
        // Only contentCard calls are counted, and each one must contain every given fragment.
        return BuyerTipsServer.calls.stream().filter(c -> c.startsWith("buyerExperience.contentCard"))
                .filter(c -> java.util.Arrays.stream(parts).allMatch(c::contains)).count();
    }

    /**
     * Each huge scroll is followed by idle, so a page load and its answer finish before the next
     * pull.
     */
    private static void scrollToEnd(RecyclerView list) {
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 100000);
            idle();
        }
    }

    private static void settle() {
        // Runs main-looper tasks scheduled within the next two seconds, such as delayed or
        // animated UI changes, then idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
    }

    @Test
    public void opensWithHeaderAndTheTagsTipsInTwoColumns() {
        BuyerTipsTagActivity tag = openTag("tagName=美食&id=101&type=1");
        // The expected buyer count is the sum of buyerCount over all items of tag 1.
        long buyers = BuyerTipsServer.snapshot().getJSONArray("items").toJavaList(JSONObject.class).stream()
                .filter(item -> itemsOfTag(1).contains(item.getString("itemId"))).mapToLong(item -> item.getLongValue("buyerCount")).sum();
        String text = screenText(tag);
        assertTrue(text, text.startsWith("#美食|共有" + buyers + "人买过|"));
        ImageView banner = tag.findViewById(R.id.tag_head_iv);
        assertTrue(banner.isShown() && banner.getDrawable() != null);
        // The first request asks for card type 2, the tag name and page 1.
        assertEquals(1, calls("\"cardType\":2", "\"tagName\":\"美食\"", "\"page\":1"));
        assertEquals(tipsOfTag(1), shownTips(tag));
        RecyclerView list = list(tag);
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Adapter position 0 is the header, so positions 1 and 2 are the first two cards. The tap
        // test below pairs getItem(0) with position 1 in the same way.
        View left = list.findViewHolderForAdapterPosition(1).itemView;
        View right = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(0, ((StaggeredGridLayoutManager.LayoutParams) left.getLayoutParams()).getSpanIndex());
        assertEquals(1, ((StaggeredGridLayoutManager.LayoutParams) right.getLayoutParams()).getSpanIndex());
        // The cards share a top edge and the right one starts past the left one's midpoint, so
        // they sit side by side.
        assertTrue(left.getTop() == right.getTop() && right.getLeft() > left.getLeft() + left.getWidth() / 2);
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheEnd() {
        BuyerTipsTagActivity tag = openTag("tagName=数码");
        scrollToEnd(list(tag));
        assertEquals(1, calls("\"page\":2", "\"tagName\":\"数码\""));
        assertEquals(0, calls("\"page\":3"));
        assertEquals(tipsOfTag(4), shownTips(tag));
        assertTrue(screenText(tag), screenText(tag).contains("|已经到底了"));
    }

    @Test
    public void scrollingFadesInTheTitleBarBackToTopScrollsUpAndBackCloses() {
        BuyerTipsTagActivity tag = openTag("tagName=美食");
        TextView title = tag.findViewById(R.id.title_name);
        View titleBar = tag.findViewById(R.id.titlebar_layout);
        View backToTop = tag.findViewById(R.id.iv_back_to_top);
        assertFalse(title.isShown());
        // Before scrolling, the title is hidden and the bar's background is fully transparent.
        assertEquals(0, ((ColorDrawable) titleBar.getBackground()).getAlpha());
        RecyclerView list = list(tag);
        list.scrollBy(0, 2000);
        // After a 2000 px scroll and settling, the title, a white bar and back-to-top are all
        // shown.
        settle();
        assertTrue(title.isShown());
        assertEquals("#美食", title.getText().toString());
        assertEquals(Color.WHITE, ((ColorDrawable) titleBar.getBackground()).getColor());
        assertTrue(backToTop.isShown());
        backToTop.performClick();
        settle();
        // After back-to-top the list cannot scroll up, so it is at its top, and the title is
        // hidden again.
        assertFalse(list.canScrollVertically(-1));
        assertFalse(title.isShown());
        tag.findViewById(R.id.img_back).performClick();
        assertTrue(tag.isFinishing());
    }

    @Test
    public void aTagWithoutTipsShowsNoData() {
        BuyerTipsTagActivity tag = openTag("tagName=母婴");
        assertTrue(screenText(tag), screenText(tag).contains("暂无数据"));
        // With no tips the list is hidden and the no-data text is shown.
        assertFalse(tag.findViewById(R.id.feed_list_view).isShown());
    }

    @Test
    public void unreachableServerShowsTheErrorAndRetryLoads() {
        unreachable(true);
        BuyerTipsTagActivity tag = openTag("tagName=美食");
        String text = screenText(tag);
        assertTrue(text, text.contains(EmptyViewConfig.getConfig().requestErrorText));
        assertFalse(tag.findViewById(R.id.feed_list_view).isShown());
        unreachable(false);
        // The retry text is looked up inside the feed's loading layout, and tapping it reloads the
        // page.
        findText(tag.findViewById(R.id.feed_loading_layout), "重新加载").performClick();
        idle();
        assertTrue(tag.findViewById(R.id.feed_list_view).isShown());
        assertTrue(screenText(tag).startsWith("#美食|"));
        assertEquals(tipsOfTag(1), shownTips(tag));
    }

    @Test
    public void tappingATipOpensTheItemFeedOfItsItemAndTip() {
        BuyerTipsTagActivity tag = openTag("tagName=美食");
        BuyerTipsTagBean first = ((ParallaxHeaderAdapter) list(tag).getAdapter()).getItem(0);
        list(tag).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_root).performClick();
        Uri next = Uri.parse(nextRoute(tag));
        // The route is compared without its query. The item id, tip id and type are then checked
        // against the first card.
        assertEquals("weidianbuyer://wdb/buyer_tips_feed", next.buildUpon().clearQuery().toString());
        assertEquals(first.buyerExperienceItemInfo.itemId, next.getQueryParameter("itemId"));
        assertEquals(String.valueOf(first.id), next.getQueryParameter("id"));
        assertEquals(String.valueOf(first.type), next.getQueryParameter("type"));
    }

    /** A server answer without the tag name keeps the name the page was opened with. */
    @Test
    public void anAnswerWithoutTagNameKeepsTheOpenedName() throws Exception {
        // ThorManager's private services map is read by reflection so a proxy can stand in for
        // BuyerTipsApi.
        Field field = ThorManager.class.getDeclaredField("services");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") Map<Class<?>, Object> services = (Map<Class<?>, Object>) field.get(ThorManager.getInstance());
        // The real service is fetched first so the proxy can pass every call on to it.
        BuyerTipsApi server = ThorManager.getInstance().getService(BuyerTipsApi.class);
        // For contentCard, argument 1 is swapped for a callback that clears tagName before passing
        // on success. Failures pass through unchanged, and every call still goes to the real
        // service.
        services.put(BuyerTipsApi.class, Proxy.newProxyInstance(BuyerTipsApi.class.getClassLoader(), new Class<?>[]{BuyerTipsApi.class}, (self, method, args) -> {
            if (method.getName().equals("contentCard")) {
                @SuppressWarnings("unchecked") ThorCallback<BuyerTipsFeedCardTagsResponse> page = (ThorCallback<BuyerTipsFeedCardTagsResponse>) args[1];
                args[1] = new ThorCallback<BuyerTipsFeedCardTagsResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, BuyerTipsFeedCardTagsResponse result) {
                        result.tagName = null;
                        page.onSuccess(status, result);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        page.onFailure(e);
                    }
                };
            }
            return method.invoke(server, args);
        }));
        try {
            BuyerTipsTagActivity tag = openTag("tagName=美食");
            assertTrue(screenText(tag).startsWith("#美食|"));
            // The header and the title bar both keep the name from the link.
            assertEquals("#美食", ((TextView) tag.findViewById(R.id.title_name)).getText().toString());
            scrollToEnd(list(tag));
            // Page 2 is still sent with the opened tag name, so paging also uses the kept name.
            assertEquals(1, calls("\"page\":2", "\"tagName\":\"美食\""));
        } finally {
            // The proxy is removed from the map so it does not stay registered after this test.
            services.remove(BuyerTipsApi.class);
        }
    }

    @Test
    public void aFailedPageKeepsTheCardsAndTheNextPullLoadsAgain() {
        BuyerTipsTagActivity tag = openTag("tagName=美食");
        RecyclerView list = list(tag);
        unreachable(true);
        scrollToEnd(list);
        // A failed pull keeps the loaded cards and the list visible, and no end marker appears.
        assertEquals(tipsOfTag(1), shownTips(tag));
        assertTrue(list.isShown());
        assertFalse(screenText(tag).contains("已经到底了"));
        unreachable(false);
        // Backing up 300 px lets the next scroll to the end make a new pull.
        list.scrollBy(0, -300);
        scrollToEnd(list);
        assertEquals(tipsOfTag(1), shownTips(tag));
        assertTrue(screenText(tag), screenText(tag).contains("|已经到底了"));
    }

    @Test
    public void aFailedSecondPageIsAskedAgainAndItsTipsShow() throws Exception {
        // Extra tips on item 101 give the tag a second page.
        addCopies(101, 30, 6000);
        BuyerTipsTagActivity tag = openTag("tagName=美食");
        RecyclerView list = list(tag);
        unreachable(true);
        scrollToEnd(list);
        unreachable(false);
        list.scrollBy(0, -300);
        scrollToEnd(list);
        // The second-page request shows up exactly once in the call log, and its tips join the
        // shown set.
        assertEquals(1, calls("\"page\":2"));
        assertEquals(tipsOfTag(1), shownTips(tag));
    }

}
