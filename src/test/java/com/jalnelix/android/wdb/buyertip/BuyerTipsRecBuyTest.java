/*
 * Tests drive the recommendation-and-buy sheet, opened from a deep link, against the
 * BuyerTipsServer fake. Each test opens the sheet, then scrolls, taps or drags, and checks the
 * result against four things: the server snapshot, the recorded call log, the next route, and the
 * SKU requests and tracking events. Expected tip sets come from the snapshot through tipsOfItem
 * instead of fixed numbers, so they follow whatever data the server holds. calls counts
 * recContentList requests whose logged text contains given JSON fragments.
 */
package com.jalnelix.android.wdb.buyertip;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.activity.BuyerTipsRecBuyActivity;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.transaction.WdTransaction;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import server.BuyerTipsServer;
import unnamed.RecFeedAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BuyerTipsRecBuyTest extends ScreenTestBase {

    /**
     * The caller's query is appended to the sheet URI as is, with no escaping.
     */
    private static BuyerTipsRecBuyActivity openSheet(String query) {
        return open(BuyerTipsRecBuyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("weidianbuyer://wdb/buyer_tips_rec_buy?" + query)));
    }

    /**
     * The id names a WdRecyclerView wrapper, and the RecyclerView holding the adapter is its
     * content view.
     */
    private static RecyclerView list(BuyerTipsRecBuyActivity sheet) {
        return ((WdRecyclerView) sheet.findViewById(R.id.rec_list_content)).getContentView();
    }

    private static String text(BuyerTipsRecBuyActivity sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    /** The tips user 1001 may see about the item. */
    private static Set<Long> tipsOfItem(String itemId) {
        // A tip counts when it is public or when user 1001 created it. A set is returned, so card
        // order and duplicates play no part in comparisons.
        return BuyerTipsServer.snapshot().getJSONArray("tips").toJavaList(JSONObject.class).stream()
                .filter(tip -> itemId.equals(tip.getString("itemId")))
                .filter(tip -> !tip.getBooleanValue("privacy") || "1001".equals(tip.getString("creatorId")))
                .map(tip -> tip.getLong("id")).collect(Collectors.toSet());
    }

    private static long calls(String... parts) {
        // Only recContentList calls are counted, and each one must contain every given fragment as
        // a substring. Calling it with no fragments counts all such calls.
        return BuyerTipsServer.calls.stream().filter(c -> c.startsWith("buyerExperience.recContentList"))
                .filter(c -> java.util.Arrays.stream(parts).allMatch(c::contains)).count();
    }

    /** A drag of the finger from y to y + dy over the sheet. */
    private static void drag(View root, float y, float dy) {
        // Every event shares down time t. The four moves split dy evenly at 16 ms steps: with
        // y=500 and dy=300 they land at 575, 650, 725 and 800, and the up event comes at 800 at
        // t+80.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, y + dy, 0));
        // Idling lets the gesture's effects, such as a close, run before the caller asserts.
        idle();
    }

    @Test
    public void opensWithTheCountTheItemAndItsTips() {
        BuyerTipsRecBuyActivity sheet = openSheet("itemId=200101&id=101&type=1");
        // Exactly one first request carries the opened tip id, the item id, page 1 and page size
        // 10.
        assertEquals(1, calls("\"id\":\"101\"", "\"itemId\":\"200101\"", "\"page\":1", "\"pageSize\":10"));
        // The count in the title is one less than the item's visible tips. The list itself holds
        // all of them, with the opened tip 101 first.
        assertEquals("商品还有" + (tipsOfItem("200101").size() - 1) + "篇推荐", text(sheet, R.id.rec_list_title));
        assertEquals("云南高山古树红茶 250g", text(sheet, R.id.item_title));
        assertEquals("68", text(sheet, R.id.item_price));
        TextView origin = sheet.findViewById(R.id.item_origin_price);
        assertTrue(origin.isShown() && "￥88".equals(origin.getText().toString()));
        // The origin price must be shown with the currency sign and drawn struck through.
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(((ImageView) sheet.findViewById(R.id.item_img)).getDrawable() != null);
        RecFeedAdapter adapter = (RecFeedAdapter) list(sheet).getAdapter();
        assertEquals(tipsOfItem("200101"), adapter.getData().stream().map(card -> card.id).collect(Collectors.toSet()));
        assertEquals(101, adapter.getItem(0).id);
        String text = screenText(sheet);
        // The tip's two text lines appear next to each other in the screen text.
        assertTrue(text, text.contains("古树红茶，回甘真的明显|第一泡有点花香"));
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheEnd() {
        BuyerTipsRecBuyActivity sheet = openSheet("itemId=200402");
        // Four huge scrolls, each followed by idle, keep hitting the end. Any further page would
        // therefore be requested.
        for (int i = 0; i < 4; i++) {
            list(sheet).scrollBy(0, 100000);
            idle();
        }
        assertEquals(1, calls("\"itemId\":\"200402\"", "\"page\":2"));
        // A second page is fetched once and a third never, so paging stopped after page 2.
        assertEquals(0, calls("\"page\":3"));
        // The adapter has one row more than the item's tips.
        assertEquals(tipsOfItem("200402").size(), list(sheet).getAdapter().getItemCount() - 1);
        assertTrue(screenText(sheet), screenText(sheet).contains("|已经到底了|"));
    }

    @Test
    public void aCardWhoseWriterIsGoneShowsAndOpensNoWriterOnAReusedRow() throws Exception {
        // The extra tips make tip 5011 the last card after paging, as asserted below.
        addCopies(118, 12, 5000);
        setWriter(5011, "9999");
        BuyerTipsRecBuyActivity sheet = openSheet("itemId=200402");
        for (int i = 0; i < 4; i++) {
            list(sheet).scrollBy(0, 100000);
            idle();
        }
        RecFeedAdapter adapter = (RecFeedAdapter) list(sheet).getAdapter();
        assertEquals(5011, adapter.getItem(adapter.getData().size() - 1).id);
        // Header rows come before the cards in adapter positions, but getData indexes cards only.
        // The header count is therefore added to reach the last card's view.
        View last = list(sheet).findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount() + adapter.getData().size() - 1).itemView;
        assertEquals("", ((TextView) last.findViewById(R.id.user_name)).getText().toString());
        last.findViewById(R.id.user_info_layout).performClick();
        // With the writer gone, the name stays empty and tapping the writer area opens no route.
        assertNull(nextRoute(sheet));
    }

    @Test
    public void pricesFollowDiscountPointsOrOriginPrice() {
        BuyerTipsRecBuyActivity points = openSheet("itemId=200202");
        // An item with points shows price plus points and hides the origin price.
        assertEquals("259+500积分", text(points, R.id.item_price));
        assertFalse(points.findViewById(R.id.item_origin_price).isShown());
        BuyerTipsRecBuyActivity plain = openSheet("itemId=200102");
        assertEquals("29.9", text(plain, R.id.item_price));
        assertFalse(plain.findViewById(R.id.item_origin_price).isShown());
    }

    @Test
    public void bottomBarOpensTheGoodsPageAndBuyClosesForTheSkuSheet() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weidianbuyer://wdb/buyer_tips_rec_buy?itemId=200101&id=101&type=1"));
        HashMap<String, String> ut = new HashMap<>();
        ut.put("experienceId", "101");
        // The ut_params map travels in the intent, and its experienceId later shows up in the cart
        // event.
        BuyerTipsRecBuyActivity sheet = open(BuyerTipsRecBuyActivity.class, intent.putExtra("ut_params", ut));
        sheet.findViewById(R.id.rec_buy_bottom).performClick();
        assertEquals("weidianbuyer://wdb/goods_detail?product_id=200101", nextRoute(sheet));
        // The bottom bar opens the goods page without closing the sheet. Buy closes it and queues
        // exactly one SKU request for the item.
        assertFalse(sheet.isFinishing());
        sheet.findViewById(R.id.item_buy).performClick();
        assertTrue(sheet.isFinishing());
        List<WdTransaction.SkuRequest> sku = WdTransaction.getInstance().requests;
        assertEquals(1, sku.size());
        assertEquals("200101", sku.get(0).itemId);
        // get() throws if no itemcard_cart event was recorded, which fails the test.
        WDUT.Event cart = WDUT.EVENTS.stream().filter(e -> e.name.equals("itemcard_cart")).findFirst().get();
        assertEquals("1", cart.args.get("clickType"));
        assertEquals("101", cart.args.get("experienceId"));
    }

    @Test
    public void closeButtonAndTopStripClose() {
        BuyerTipsRecBuyActivity sheet = openSheet("itemId=200101");
        sheet.findViewById(R.id.rec_list_close).performClick();
        assertTrue(sheet.isFinishing());
        // The first sheet is finishing, so a new one is opened to test the top strip.
        sheet = openSheet("itemId=200101");
        sheet.findViewById(R.id.top_touch).performClick();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void swipingDownClosesOnlyWhileTheListIsAtItsTop() {
        BuyerTipsRecBuyActivity sheet = openSheet("itemId=200101");
        View root = sheet.findViewById(R.id.root_layout);
        RecyclerView list = list(sheet);
        // After scrolling down, the list can still scroll up. A downward drag of a third of the
        // sheet's height must then leave the sheet open.
        list.scrollBy(0, 100000);
        idle();
        assertTrue(list.canScrollVertically(-1));
        drag(root, root.getHeight() / 2f, root.getHeight() / 3f);
        assertFalse(sheet.isFinishing());
        list.scrollBy(0, -100000);
        idle();
        // The same drag closes the sheet once the list is back at its top.
        drag(root, root.getHeight() / 2f, root.getHeight() / 3f);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheErrorBuyWaitsAndRetryLoads() {
        unreachable(true);
        BuyerTipsRecBuyActivity sheet = openSheet("itemId=200101");
        assertTrue(screenText(sheet), screenText(sheet).contains(EmptyViewConfig.getConfig().requestErrorText));
        // While the item has not loaded, buy and the bottom bar do nothing: no finish, no SKU
        // request, no route.
        sheet.findViewById(R.id.item_buy).performClick();
        sheet.findViewById(R.id.rec_buy_bottom).performClick();
        assertFalse(sheet.isFinishing());
        assertTrue(WdTransaction.getInstance().requests.isEmpty());
        assertNull(nextRoute(sheet));
        unreachable(false);
        findText(sheet.findViewById(R.id.loading_layout), "重新加载").performClick();
        idle();
        // After retry the item count equals the tip count, with no extra row.
        assertEquals(tipsOfItem("200101").size(), list(sheet).getAdapter().getItemCount());
        assertEquals("云南高山古树红茶 250g", text(sheet, R.id.item_title));
    }

    @Test
    public void aFailedSecondPageIsAskedAgainAndItsTipsShow() throws Exception {
        // Added tips give the item a second page.
        addCopies(101, 15, 6000);
        BuyerTipsRecBuyActivity sheet = openSheet("itemId=200101");
        // The first pull toward page 2 happens while the server is unreachable.
        unreachable(true);
        list(sheet).scrollBy(0, 100000);
        idle();
        unreachable(false);
        // Each round backs up 300 px and scrolls to the end again, so another load-more pull is
        // made.
        for (int i = 0; i < 4; i++) {
            list(sheet).scrollBy(0, -300);
            list(sheet).scrollBy(0, 100000);
            idle();
        }
        // One page-2 call is logged, and all visible tips, those of page 2 included, end up in the
        // adapter.
        assertEquals(1, calls("\"page\":2"));
        assertEquals(tipsOfItem("200101"), ((RecFeedAdapter) list(sheet).getAdapter()).getData().stream().map(card -> card.id).collect(Collectors.toSet()));
    }

}
