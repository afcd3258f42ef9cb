/*
 * Robolectric tests of the item feed screen opened by the buyer_tips_feed route with an itemId.
 * The screen shows a goods card and a title, then the item's tip cards, some of them held back
 * behind an expand row. Similar-goods or shop cards follow, loaded page by page as the list is
 * scrolled. rows() reads the adapter's data as view-type strings, row() scrolls a position into
 * view, and assertions check the screen together with BuyerTipsServer's recorded calls and
 * snapshot. settle() runs a second of main-looper time before idling, so that delayed posts run
 * before anything is asserted.
 */
package com.jalnelix.android.wdb.buyertip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.jalnelix.android.wdb.buyertip.activity.FeedImagePreviewActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsItemFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedGoods;
import com.jalnelix.android.wdb.buyertip.view.BuyerTweetAnimationView;
import com.jalnelix.android.wdb.buyertip.view.NineImageView;
import com.jalnelix.android.wdb.buyertip.widget.PageRecyclerView;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BuyerTipsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyerTipsItemFeedTest extends ScreenTestBase {

    /**
     * Ends with "itemId=", so every query starts with the item id and any further parameters
     * follow after '&'.
     */
    private static final String ROUTE = "weidianbuyer://wdb/buyer_tips_feed?itemId=";

    private static BuyerTipsItemFeedActivity openFeed(String query) {
        return openRoute(ROUTE + query);
    }

    /** The rows of the list, each as its view type, with the id of the card where it has one: "4099:101". */
    private static List<String> rows(BuyerTipsItemFeedActivity feed) {
        List<String> out = new ArrayList<>();
        for (ItemFeedCardType row : feed.feedAdapter.getData()) {
            // Only full-span and half-span cards carry an id. Every other row gives just its view
            // type, for example "4100".
            String id = row instanceof ItemFeedCardFullSpan ? ":" + ((ItemFeedCardFullSpan) row).id
                    : row instanceof ItemFeedCardHalfSpan ? ":" + ((ItemFeedCardHalfSpan) row).id : "";
            out.add(row.getViewType() + id);
        }
        return out;
    }

    private static RecyclerView list(Activity feed) {
        return ((WdRecyclerView) feed.findViewById(R.id.mp_feed_list)).getContentView();
    }

    /** The view of the row at an adapter position, scrolled onto the screen. */
    private static View row(Activity feed, int position) {
        // Scrolls first because findViewHolderForAdapterPosition gives null for rows not laid out.
        // Views handed out by earlier calls may have been recycled and bound to other rows.
        RecyclerView list = list(feed);
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void settle() {
        // One second covers animations and scroll settling; idle then runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    private static long calls(String prefix) {
        return BuyerTipsServer.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    private static boolean collected(String userId, String itemId) {
        // Reads the user's list in the server's collects map from a fresh snapshot.
        return BuyerTipsServer.snapshot().getJSONObject("collects").getJSONArray(userId).contains(itemId);
    }

    private static List<Object> praisedBy(long tipId) {
        // Looks the tip up by id in the snapshot and fails for an unknown id rather than returning
        // an empty list.
        for (Object tip : BuyerTipsServer.snapshot().getJSONArray("tips")) {
            if (((JSONObject) tip).getLongValue("id") == tipId) {
                return ((JSONObject) tip).getJSONArray("praisedBy");
            }
        }
        throw new AssertionError("no tip " + tipId);
    }

    /** Answers the activity's last request for a result (e.g. the login page) with RESULT_OK. */
    private static void answerOk(Activity activity) {
        // Unlike logInFor in the detail test, this neither logs in nor checks the request code.
        // The caller switches the user before the result is delivered.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WdLogin.LOGIN_URI, request.intent.getData().toString());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
    }


    // ---- what the screen does ----

    @Test
    public void opensWithGoodsCardFirstTipsAndExpandRow() {
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        // Opening the screen makes exactly one validateItemPraise call.
        assertEquals(1, calls("buyerExperience.validateItemPraise"));
        // goods, title, the first 3 of the item's 4 cards, "展开更多(1)", then the similar goods
        assertEquals(List.of("4097", "4098", "4099:101", "4099:119", "4099:102", "4100", "4101"), rows(feed).subList(0, 7));
        String text = screenText(feed);
        assertTrue(text, text.contains("云南高山古树红茶 250g|满99减10|68|￥88"));
        assertTrue(text, text.contains("古树红茶，回甘真的明显"));
        assertTrue(text, text.contains("收藏商品，新心得早知道"));
        // The goods row's picture pager holds the item's 3 pictures.
        PageRecyclerView pictures = row(feed, 0).findViewById(R.id.mp_feed_iv_vp);
        assertEquals(3, pictures.getAdapter().getItemCount());
        assertFalse(feed.findViewById(R.id.mp_feed_collect).isSelected());
        assertEquals("4个买过的小伙伴说", ((TextView) row(feed, 1).findViewById(R.id.mp_recommend_desc)).getText().toString());
        // The item has 4 cards and 3 are shown, so the expand row reads (1).
        assertEquals("展开更多(1)", ((TextView) row(feed, 5).findViewById(R.id.mp_load_more)).getText().toString());
    }

    @Test
    public void itemNobodyPraisedGoesToTheGoodsPage() {
        // The screen forwards item 200103 to the goods page with adsk passed through, finishes,
        // and never asks for recommendations.
        BuyerTipsItemFeedActivity feed = openFeed("200103&adsk=a1");
        Uri goods = Uri.parse(nextRoute(feed));
        assertEquals("weidianbuyer://wdb/goods_detail", goods.buildUpon().clearQuery().build().toString());
        assertEquals("200103", goods.getQueryParameter("product_id"));
        assertEquals("a1", goods.getQueryParameter("adsk"));
        assertTrue(feed.isFinishing());
        assertEquals(0, calls("buyerExperience.recContentList"));
    }

    @Test
    public void expandShowsHeldBackTipsAndPullUpPagesToTheEnd() {
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        // The expand row at position 5 is replaced by the held-back card 103, which puts the
        // similar-goods title at position 6.
        row(feed, 5).performClick();
        idle();
        assertEquals(List.of("4097", "4098", "4099:101", "4099:119", "4099:102", "4099:103", "4101"), rows(feed).subList(0, 7));
        assertTrue(texts(row(feed, 5)).contains("第二次回购了"));
        RecyclerView list = list(feed);
        for (int i = 0; i < 6; i++) {
            list.scrollBy(0, 100000);
            settle();
        }
        // Page 1 and page 2 of cardType 3 are each asked for exactly once, even though six scroll
        // passes reach the end.
        assertEquals(1, calls("buyerExperience.contentCard {\"cardType\":3,\"itemId\":\"200101\",\"page\":1"));
        assertEquals(1, calls("buyerExperience.contentCard {\"cardType\":3,\"itemId\":\"200101\",\"page\":2"));
        assertTrue(rows(feed).containsAll(List.of("4102:104", "4102:105", "4102:106")));
        assertTrue(screenText(feed), screenText(feed).contains("已经到底了"));
    }

    @Test
    public void itemWithoutSimilarCardsFallsBackToAllCards() {
        BuyerTipsItemFeedActivity feed = openFeed("200301");
        // Item 200301 has no similar cards, so the first page comes from recCard.
        assertEquals(1, calls("buyerExperience.recCard"));
        List<String> rows = rows(feed);
        // "相似口碑好货" and "no similar tips" titles, then every card
        assertEquals(List.of("4101", "4113"), rows.subList(rows.indexOf("4101"), rows.indexOf("4101") + 2));
        assertTrue(rows.contains("4102:101") && rows.contains("4102:116"));
        for (int i = 0; i < 6; i++) {
            list(feed).scrollBy(0, 100000);
            settle();
        }
        // pages 2 and 3 (empty), then the end
        assertEquals(3, calls("buyerExperience.recCard"));
        assertTrue(screenText(feed).contains("已经到底了"));
    }

    @Test
    public void recommendShopShowsTheShopsOtherCards() {
        BuyerTipsItemFeedActivity feed = openFeed("200201&recommend=shop");
        // With recommend=shop no contentCard call is made. The list ends with the shop title row
        // and then the shop's cards 111 and 110.
        assertEquals(0, calls("buyerExperience.contentCard"));
        List<String> rows = rows(feed);
        assertEquals(List.of("4112", "4102:111", "4102:110"), rows.subList(rows.indexOf("4112"), rows.size()));
        assertTrue(texts(row(feed, rows.indexOf("4112"))).contains("本店其他口碑好货"));
    }

    @Test
    public void backFromGoodsPageFoldsTheTipsAndATapUnfoldsThem() {
        // Built with a controller so that the test can play leaving for the goods page and coming
        // back.
        ActivityController<BuyerTipsItemFeedActivity> controller = Robolectric.buildActivity(BuyerTipsItemFeedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ROUTE + "200101"))).setup();
        idle();
        BuyerTipsItemFeedActivity feed = controller.get();
        row(feed, 0).performClick();
        assertTrue(nextRoute(feed).startsWith("weidianbuyer://wdb/goods_detail?product_id=200101"));
        // Plays out returning from the goods page to the feed.
        controller.pause().stop().restart().start().resume();
        settle();
        // On return, the three shown cards and the expand row fold into one row at position 2
        // whose label gives the total, 4.
        assertEquals(List.of("4097", "4098", "4103", "4101"), rows(feed).subList(0, 4));
        assertTrue(screenText(feed), screenText(feed).contains("买过的小伙伴说|展开更多评价(4)"));
        assertTrue(texts(row(feed, 3)).contains("相似口碑好货"));
        // Tapping the folded row brings back exactly the rows shown at open.
        row(feed, 2).performClick();
        settle();
        assertEquals(List.of("4097", "4098", "4099:101", "4099:119", "4099:102", "4100", "4101"), rows(feed).subList(0, 7));
        assertTrue(texts(row(feed, 2)).contains("古树红茶，回甘真的明显"));
    }

    /** The number of rows the list has been told of, kept up to date as the adapter tells it. */
    private static int[] toldRows(RecyclerView.Adapter<?> adapter) {
        // Keeps its own count from the change notifications, to be compared with getItemCount()
        // later. For example, 7 rows followed by an insert of 2 and a removal of 1 give 8. A data
        // change made without a matching notification leaves the two counts apart.
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change carries no size, so the count is read again from the adapter.
                told[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        return told;
    }

    @Test
    public void similarGoodsThatCameLateStillLetTheTipsFoldAndTheListIsToldOfIt() {
        ActivityController<BuyerTipsItemFeedActivity> controller = Robolectric.buildActivity(BuyerTipsItemFeedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ROUTE + "200101"))).create();
        BuyerTipsItemFeedActivity feed = controller.get();
        // the similar goods, asked for as the tips arrive, fail
        while (calls("buyerExperience.recContentList") == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        unreachable(true);
        while (feed.feedAdapter.getData().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        unreachable(false);
        controller.start().resume().visible();
        settle();
        // No similar-goods title row is there after the failure.
        assertFalse(rows(feed).contains("4101"));
        int[] told = toldRows(feed.feedAdapter);
        row(feed, 0).performClick();
        controller.pause().stop().restart().start().resume();
        settle();
        // Without the similar goods, the tips are not folded on the first return.
        assertEquals("4099:101", rows(feed).get(2));
        for (int i = 0; i < 3; i++) {
            list(feed).scrollBy(0, 100000);
            settle();
        }
        // Scrolling to the end brings in the similar goods late.
        assertTrue(rows(feed).contains("4101"));
        row(feed, 0).performClick();
        controller.pause().stop().restart().start().resume();
        settle();
        // A second return from the goods page now folds the tips, and the matching counts show
        // that every row change was notified.
        assertEquals(List.of("4097", "4098", "4103", "4101"), rows(feed).subList(0, 4));
        assertEquals(feed.feedAdapter.getItemCount(), told[0]);
    }

    @Test
    public void expandingSeveralHeldBackTipsTellsTheListOfTheNewRows() throws Exception {
        // Makes tip 5000 exist next to 103 with its own title, so that two cards are held back and
        // the expand row reads (2).
        addCopies(103, 1, 5000);
        liveTip(5000).put("title", "第三次回购了");
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        int[] told = toldRows(feed.feedAdapter);
        assertEquals("展开更多(2)", ((TextView) row(feed, 5).findViewById(R.id.mp_load_more)).getText().toString());
        row(feed, 5).performClick();
        settle();
        assertEquals(List.of("4099:103", "4099:5000", "4101"), rows(feed).subList(5, 8));
        // Expanding inserts both held-back cards, and the list was told of both rows.
        assertEquals(feed.feedAdapter.getItemCount(), told[0]);
        assertTrue(texts(row(feed, 6)).contains("第三次回购了"));
    }

    @Test
    public void collectAndUncollectAndTheGuideHidesForGood() {
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        View collect = feed.findViewById(R.id.mp_feed_collect);
        View guide = feed.findViewById(R.id.collect_guide);
        assertTrue(guide.isShown());
        collect.performClick();
        idle();
        assertTrue(collected("1001", "200101"));
        assertTrue(collect.isSelected());
        // Collecting hides the guide along with selecting the button.
        assertFalse(guide.isShown());
        collect.performClick();
        idle();
        assertFalse(collected("1001", "200101"));
        assertFalse(collect.isSelected());
        BuyerTipsItemFeedActivity again = openFeed("200102");
        // The guide stays hidden on a later screen for another item, so hiding it outlasts this
        // screen.
        assertFalse(again.findViewById(R.id.collect_guide).isShown());
    }

    @Test
    public void collectLoggedOutLogsInFirst() {
        WdLogin.getInstance().login("");
        BuyerTipsItemFeedActivity feed = openFeed("200102");
        // The click asks for login. The user is switched to 1002 before answerOk, so the collect
        // goes out as 1002 and the button ends up selected.
        feed.findViewById(R.id.mp_feed_collect).performClick();
        idle();
        WdLogin.getInstance().login("1002");
        answerOk(feed);
        assertTrue(collected("1002", "200102"));
        assertTrue(feed.findViewById(R.id.mp_feed_collect).isSelected());
    }

    @Test
    public void collectedItemOpensSelectedWithoutGuide() {
        BuyerTipsItemFeedActivity feed = openFeed("200201");
        // Item 200201 is already collected by the default user, so the screen opens selected and
        // without the guide.
        assertTrue(feed.findViewById(R.id.mp_feed_collect).isSelected());
        assertFalse(feed.findViewById(R.id.collect_guide).isShown());
        // the private tip 108 is its writer's (1001) own
        assertTrue(rows(feed).contains("4099:108"));
    }

    @Test
    public void praiseATipCard() {
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        View card = row(feed, 2);
        // Praising card 101 adds 1001 to its praisedBy, and the card's count reads 4. A second
        // click removes the praise.
        card.findViewById(R.id.feed_tweet_layout).performClick();
        idle();
        assertTrue(praisedBy(101).contains("1001"));
        assertEquals("4", ((TextView) card.findViewById(R.id.praise_text)).getText().toString());
        card.findViewById(R.id.feed_tweet_layout).performClick();
        idle();
        assertFalse(praisedBy(101).contains("1001"));
        // 119 is a returning buyer's saying: a favour
        row(feed, 3).findViewById(R.id.feed_tweet_layout).performClick();
        idle();
        assertEquals(1, calls("huitouke.addFavour {\"sayingId\":119}"));
        assertTrue(praisedBy(119).contains("1001"));
    }

    @Test
    public void praiseLoggedOutLogsInThenPraisesThatCard() {
        WdLogin.getInstance().login("");
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        // Position 4 is tip 102. After login, only that card is praised, so the screen keeps track
        // of which card asked for login.
        row(feed, 4).findViewById(R.id.feed_tweet_layout).performClick();
        idle();
        WdLogin.getInstance().login("1001");
        answerOk(feed);
        assertTrue(praisedBy(102).contains("1001"));
        assertFalse(praisedBy(101).contains("1001") || praisedBy(119).contains("1001"));
        assertEquals("2", ((TextView) row(feed, 4).findViewById(R.id.praise_text)).getText().toString());
    }

    @Test
    public void tweetPopupOfACardScrolledAwayAndBackIsNotFadedEarlyWhenShownAgain() {
        // scrolled away during the 300 ms slide-in, once drawn (a drawn animation posts its end), and during the wait
        for (long shownFor : new long[]{100, 500}) {
            BuyerTipsItemFeedActivity feed = openFeed("200101");
            RecyclerView list = list(feed);
            View card = row(feed, 2);
            BuyerTweetAnimationView tweet = card.findViewById(R.id.tweet_animation_view);
            tweet.show();
            // The 100 ms case draws the view once so that the slide-in starts, and scrolls away
            // during it. The 500 ms case scrolls away only after the slide-in.
            if (shownFor < 300) {
                tweet.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shownFor));
            // One pixel past the card's bottom takes it fully off the screen, which detaches the
            // tweet view. Scrolling back attaches the same view again.
            int away = card.getBottom() + 1;
            list.scrollBy(0, away);
            assertFalse(tweet.isAttachedToWindow());
            list.scrollBy(0, -away);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tweet.show();
            // 600 ms after the second show, the tweet must still be visible with its text at full
            // alpha, so nothing left over from before the scroll fades it early.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(tweet.isShown());
            assertEquals(1f, tweet.findViewById(R.id.content_text).getAlpha(), 0f);
        }
    }

    @Test
    public void searchBoxShowsShadowWordAndOpensSearchWithIt() {
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        View search = feed.findViewById(R.id.search_shadow_layout);
        // The box shows "古树红茶怎么泡", but the search route gets "古树红茶" as shadowWord, with tab=saying
        // and an empty keyword.
        assertEquals("古树红茶怎么泡", ((TextView) feed.findViewById(R.id.search_shadow_tv)).getText().toString());
        search.performClick();
        Uri uri = Uri.parse(nextRoute(feed));
        assertEquals("weidianbuyer://wdb/search", uri.buildUpon().clearQuery().build().toString());
        assertEquals("古树红茶", uri.getQueryParameter("shadowWord"));
        assertEquals("saying", uri.getQueryParameter("tab"));
        assertEquals("", uri.getQueryParameter("keyword"));
    }

    @Test
    public void shareOpensTheDrawDialogWhichSharesTheItemWithTheInvite() {
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        // While the draw runs, the share hint shows the draw text.
        assertEquals("分享心得抽锦鲤大奖", ((TextView) feed.findViewById(R.id.share_tips)).getText().toString());
        feed.findViewById(R.id.mp_feed_share).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("draw");
        dialog.getDialog().findViewById(R.id.draw_share_share).performClick();
        idle();
        assertEquals(1, WDBShareManager.requests.size());
        // Serialising the whole share object lets the assertion find the title and the invite id
        // wherever they sit.
        String shared = JSON.toJSONString(WDBShareManager.requests.get(0).shareDO);
        assertTrue(shared, shared.contains("云南高山古树红茶 250g的买家心得") && shared.contains("invitedId=1001"));
    }

    @Test
    public void tappingAPictureOpensThePreviewWithTheFeedsCards() {
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        NineImageView<?> grid = row(feed, 4).findViewById(R.id.mp_img_nine_grid);
        // Taps the second picture of card 102, the two-picture card at position 4.
        grid.getChildAt(1).performClick();
        Intent preview = shadowOf(feed).getNextStartedActivity();
        assertEquals(FeedImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<ItemFeedCardFullSpan> cards = (List<ItemFeedCardFullSpan>) preview.getSerializableExtra("data");
        List<Long> ids = new ArrayList<>();
        cards.forEach(c -> ids.add(c.id));
        // the cards shown and the one held back
        assertEquals(List.of(101L, 119L, 102L, 103L), ids);
        // innerPosition 1 is the tapped picture. outerPosition 2 is card 102's index in the cards
        // list 101, 119, 102, 103.
        assertEquals(1, preview.getIntExtra("innerPosition", -1));
        assertEquals(2, preview.getIntExtra("outerPosition", -1));
        assertEquals("200101", preview.getStringExtra("itemId"));
    }

    // ---- rules and error paths ----

    @Test
    public void unreachableServerShowsErrorAndRetryLoads() {
        unreachable(true);
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        // With the server down, nothing of the item is shown.
        assertFalse(screenText(feed).contains("云南高山古树红茶"));
        unreachable(false);
        findText(feed.getWindow().getDecorView(), "重新加载").performClick();
        idle();
        assertEquals("4097", rows(feed).get(0));
        assertTrue(screenText(feed).contains("云南高山古树红茶 250g"));
    }

    @Test
    public void routeParametersReachTheRequestAndTopPicture() {
        // The query carries id, type, adsk, scroll and a URL-encoded top picture. The decoded URL
        // becomes the goods card's first picture, and adsk travels on to the goods page.
        BuyerTipsItemFeedActivity feed = openFeed("200102&id=105&type=2&adsk=ad9&scroll=true&top_pic_url=https%3A%2F%2Fimg.example%2Ftop.jpg");
        settle();
        // scrolled to the title row, which stays below the title bar
        assertTrue(list(feed).findViewHolderForAdapterPosition(0).itemView.getTop() < 0);
        assertTrue(list(feed).findViewHolderForAdapterPosition(1).itemView.getTop() > 0);
        String request = BuyerTipsServer.calls.stream().filter(c -> c.startsWith("buyerExperience.recContentList")).findFirst().get();
        assertTrue(request, request.contains("\"adsk\":\"ad9\"") && request.contains("\"id\":\"105\"") && request.contains("\"type\":2"));
        // tip 105 first, fewer than four writers: the plain title
        assertEquals("4099:105", rows(feed).get(2));
        assertTrue(texts(row(feed, 1)).contains("买过的小伙伴说"));
        assertEquals("https://img.example/top.jpg",
                ((ItemFeedGoods) feed.feedAdapter.getItem(0)).itemPicList.get(0));
        row(feed, 0).performClick();
        Uri goods = Uri.parse(nextRoute(feed));
        assertEquals("200102", goods.getQueryParameter("product_id"));
        assertEquals("ad9", goods.getQueryParameter("adsk"));
    }

    @Test
    public void shopWithoutOtherCardsEndsAtOnce() {
        BuyerTipsItemFeedActivity feed = openFeed("200301&recommend=shop");
        // One recByShop call and no recCard fallback, so a single scroll already reaches the end
        // text.
        assertEquals(1, calls("buyerExperience.recByShop"));
        assertEquals(0, calls("buyerExperience.recCard"));
        list(feed).scrollBy(0, 100000);
        settle();
        assertTrue(screenText(feed).contains("已经到底了"));
    }

    @Test
    public void twoPicturesTakeCellsAsWideAsThree() {
        BuyerTipsItemFeedActivity feed = openFeed("200101");
        // Card 101's grid holds three pictures and card 102's holds two.
        NineImageView<?> three = row(feed, 2).findViewById(R.id.mp_img_nine_grid);
        NineImageView<?> two = row(feed, 4).findViewById(R.id.mp_img_nine_grid);
        assertEquals(2, two.getChildCount());
        // Each cell in the two-picture grid is exactly as wide as a cell in the three-picture
        // grid.
        assertEquals(three.getChildAt(0).getWidth(), two.getChildAt(0).getWidth());
    }
}
