/*
 * Robolectric screen tests for the buyer-tips home, opened by its route: tag tabs over a ViewPager
 * whose pages each hold a pull-to-refresh list, plus a search bar, a banner strip and a write
 * entry. Tests check what the screen shows, which routes it asks the host to open, and how many
 * calls of each API BuyerTipsServer logged. Some tests grow the server's state with copies of tip
 * 101 to force paging, and unreachable() toggles server failure to reach the error, retry and
 * failed-page paths.
 */
package com.jalnelix.android.wdb.buyertip;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.activity.BuyerTipsHomeActivity;
import com.jalnelix.android.wdb.buyertip.widget.BuyerTipHomeTabLayout;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.HomeExpAdapter;
import unnamed.LikeGoodsViewHolder;

import server.BuyerTipsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

public class HomeScreenTest extends ScreenTestBase {

    private static BuyerTipsHomeActivity openHome() {
        return openRoute("weidianbuyer://wdb/buyer_tips_home");
    }

    /** The list of the tab on screen. */
    private static RecyclerView shownList(BuyerTipsHomeActivity home) {
        ViewPager pager = home.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            WdRecyclerView list = page.findViewById(R.id.my_recyclerview);
            // The ViewPager keeps neighbouring pages laid out, so the shown page is the one
            // starting at currentItem × pager width. The inner RecyclerView is returned, whose
            // parent is the WdRecyclerView.
            if (list != null && list.isShown() && page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return list.getContentView();
            }
        }
        throw new AssertionError("no list on screen");
    }

    private static long calls(String prefix) {
        return BuyerTipsServer.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    @Test
    public void opensWithTagsTipsSearchHintAndBanner() {
        BuyerTipsHomeActivity home = openHome();
        BuyerTipHomeTabLayout tabs = home.findViewById(R.id.tab_layout);
        // There is one tab per server tag plus one more.
        assertEquals(BuyerTipsServer.snapshot().getJSONArray("tags").size() + 1, tabs.getTabCount());
        String text = screenText(home);
        // The first shadow word of the server is shown as the search hint.
        assertTrue(text, text.contains(BuyerTipsServer.snapshot().getJSONArray("shadowWords").getJSONObject(0).getString("showKeyword")));
        assertTrue(text, text.contains("美食") && text.contains("新心得"));
        assertTrue(shownList(home).getAdapter().getItemCount() > 3);
        assertTrue(text, text.contains("古树红茶，回甘真的明显"));
    }

    @Test
    public void switchingTabLoadsThatTagOnceAndScrollingRestylesTheHeader() {
        BuyerTipsHomeActivity home = openHome();
        shownList(home).scrollBy(0, 300);
        idle();
        // Scrolling 300 px fades the header image and moves the search bar up.
        assertTrue(home.findViewById(R.id.iv_buyer_tips_home_head).getAlpha() < 1f);
        assertTrue(home.findViewById(R.id.tip_home_search_layout).getTranslationY() < 0);
        BuyerTipHomeTabLayout tabs = home.findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        idle();
        // Tab 2 loads tagId 2, page 1, 30 per page. Returning to it after tab 0 must not load
        // again, so the count stays 1.
        assertEquals(1, calls("buyerExperience.queryByTagLike {\"lastLoginTime\":1000000,\"page\":1,\"pageSize\":30,\"tagId\":2"));
        assertTrue(screenText(home).contains("家居"));
        tabs.getTabAt(0).select();
        idle();
        tabs.getTabAt(2).select();
        idle();
        assertEquals(1, calls("buyerExperience.queryByTagLike {\"lastLoginTime\":1000000,\"page\":1,\"pageSize\":30,\"tagId\":2"));
    }

    /** Adds copies of tip 101 (an item of tag 1, 美食) to the server's state, as older tips of that tag. */
    @Test
    public void pullDownReloadsAndPullUpShowsEveryPageOfATagToTheEnd() throws Exception {
        addCopies(101, 60, 5000);
        JSONObject state = BuyerTipsServer.snapshot();
        // The expected tips are type-1 tips whose item carries tag 1, leaving out private ones
        // unless 1001 wrote them.
        Set<String> items = itemsOfTag(1);
        List<Long> tagTips = state.getJSONArray("tips").toJavaList(JSONObject.class).stream()
                .filter(tip -> tip.getIntValue("type") == 1 && items.contains(tip.getString("itemId")))
                .filter(tip -> !tip.getBooleanValue("privacy") || "1001".equals(tip.getString("creatorId")))
                .map(tip -> tip.getLong("id")).collect(Collectors.toList());
        BuyerTipsHomeActivity home = openHome();
        ((BuyerTipHomeTabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        RecyclerView list = shownList(home);
        int first = list.getAdapter().getItemCount();
        long before = calls("buyerExperience.queryByTagLike");
        ((WdRecyclerView) list.getParent()).setRefreshing();
        idle();
        // A pull-down makes exactly one more call and keeps the same count, so a refresh replaces
        // the list rather than appending to it.
        assertEquals(before + 1, calls("buyerExperience.queryByTagLike"));
        assertEquals(first, list.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            // Each large scroll reaches the end of the list and triggers the next page, until the
            // server has nothing left.
            list.scrollBy(0, 100000);
            idle();
        }
        List<Long> shown = ((HomeExpAdapter) list.getAdapter()).getData().stream().map(entry -> entry.buyerExperienceLite.id).collect(Collectors.toList());
        assertEquals(tagTips.size(), shown.size());
        // Every tip of the tag appears once: the sizes match and all the ids are present.
        assertTrue(shown.containsAll(tagTips));
        assertTrue(texts(list).toString(), texts(list).contains("没有更多了"));
    }

    @Test
    public void unreachableServerShowsErrorRetryLoadsAndEmptyTagShowsEmptyView() {
        unreachable(true);
        BuyerTipsHomeActivity home = openHome();
        WDLoadingLayout loading = home.findViewById(R.id.loading_layout);
        // While the first load fails, the pages stay hidden and the loading layout offers a retry.
        assertFalse(home.findViewById(R.id.view_pager).isShown());
        unreachable(false);
        findText(loading, "重新加载").performClick();
        idle();
        assertTrue(home.findViewById(R.id.view_pager).isShown());
        assertTrue(shownList(home).getAdapter().getItemCount() > 3);
        BuyerTipHomeTabLayout tabs = home.findViewById(R.id.tab_layout);
        // The last tab is expected to have no tips, so its empty view shows.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        assertTrue(screenText(home), screenText(home).contains("暂时还没有心得哦"));
    }

    @Test
    public void searchWriteBackAndCardsOpenTheirPages() {
        BuyerTipsHomeActivity home = openHome();
        home.findViewById(R.id.tip_home_search_target).performClick();
        String search = nextRoute(home);
        // The search route carries the first shadow word, URL-encoded.
        assertTrue(search, search.startsWith("weidianbuyer://wdb/search") && search.contains("shadowWord=%E5%8F%A4%E6%A0%91%E7%BA%A2%E8%8C%B6"));
        WdLogin.getInstance().login("");
        // When logged out, the write entry routes to the login URI. When logged in, it opens a web
        // page.
        home.findViewById(R.id.write_layout).performClick();
        assertEquals(WdLogin.LOGIN_URI, nextRoute(home));
        WdLogin.getInstance().login("1001");
        home.findViewById(R.id.write_layout).performClick();
        assertTrue(nextRoute(home).startsWith("https://"));
        RecyclerView list = shownList(home);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(nextRoute(home).startsWith("weidianbuyer://wdb/buyer_tips?id="));
        // Scrolls through the list to find a goods row, whose first item must open goods detail.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof LikeGoodsViewHolder) {
                holder.itemView.findViewById(R.id.like_item_1).performClick();
                String goods = nextRoute(home);
                assertTrue(goods, goods.startsWith("weidianbuyer://wdb/goods_detail?") && goods.contains("product_id=2"));
                break;
            }
        }
        home.findViewById(R.id.back_icon).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNullBannerEntryGetsNoCard() throws Exception {
        // Inserts a null at index 1. The snapshot still counts it, so one fewer banner card than
        // the array size is expected.
        serverState().getJSONArray("banners").add(1, null);
        BuyerTipsHomeActivity home = openHome();
        ViewGroup banners = home.findViewById(R.id.banner_scroll_layout);
        assertEquals(BuyerTipsServer.snapshot().getJSONArray("banners").size() - 1, banners.getChildCount());
    }

    @Test
    public void aFailedPageKeepsTheBannerAndTheNextScrollLoadsThatPage() throws Exception {
        addCopies(101, 60, 5000);
        // On the first tab every visible type-1 tip is expected, whatever its tag.
        long tips = BuyerTipsServer.snapshot().getJSONArray("tips").toJavaList(JSONObject.class).stream()
                .filter(tip -> tip.getIntValue("type") == 1)
                .filter(tip -> !tip.getBooleanValue("privacy") || "1001".equals(tip.getString("creatorId"))).count();
        BuyerTipsHomeActivity home = openHome();
        RecyclerView list = shownList(home);
        HomeExpAdapter adapter = (HomeExpAdapter) list.getAdapter();
        assertEquals(1, adapter.getHeaderLayoutCount());
        unreachable(true);
        list.scrollBy(0, 100000);
        idle();
        // A failed page load leaves the banner header in place.
        assertEquals(1, adapter.getHeaderLayoutCount());
        unreachable(false);
        for (int i = 0; i < 10; i++) {
            // Scrolling back a little, then down again, crosses the load-more trigger anew, so the
            // failed page is asked for again.
            list.scrollBy(0, -300);
            list.scrollBy(0, 100000);
            idle();
        }
        // Entries of itemType 1 are tips, and all of them arrive once paging recovers.
        assertEquals(tips, adapter.getData().stream().filter(entry -> entry.itemType == 1).count());
    }
}
