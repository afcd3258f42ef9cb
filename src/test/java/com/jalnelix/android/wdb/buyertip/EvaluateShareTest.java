/*
 * Robolectric tests for the screen shown after a review is shared, opened either with a serialized
 * ShareBean under the "data" extra or with loose extras as a tip shared from elsewhere. Each test
 * reads the on-screen preview and the poster view that share bitmaps are measured against. Share
 * button clicks are checked against the requests WDBShareManager records, and the finish button
 * against BuyerTipsServer's calls and state and the route opened next. Buyer and review counts are
 * never set in the bean, so which case runs depends on the order and item ids passed in.
 */
package com.jalnelix.android.wdb.buyertip;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.wdb.buyertip.activity.evaluate.EvaluateShareActivity;
import com.jalnelix.android.wdb.buyertip.activity.evaluate.EvaluateShareView;
import com.jalnelix.android.wdb.buyertip.widget.StarBarView;
import com.jalnelix.android.wdb.share.WDBShareManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BuyerTipsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EvaluateShareTest extends ScreenTestBase {

    /**
     * Callers append a content id and then "&itemId=..."; review() makes it
     * "...?id=900&itemId=200102" for item 200102.
     */
    private static final String TIP_URL = "https://h5.mall.example/m/buyer-tips/detail.html?id=";

    /** The data the review page hands over after a review of the item of an order was published. */
    private static EvaluateShareActivity.ShareBean review(String orderId, String itemId, String sellerId, String itemName, String price, int rate) {
        EvaluateShareActivity.ShareBean bean = new EvaluateShareActivity.ShareBean();
        bean.orderId = orderId;
        bean.itemId = itemId;
        bean.sellerId = sellerId;
        bean.itemTitle = itemName;
        // The picture URL is derived from itemId, so for 200102 it ends in "i200102a_800_800.jpg"
        // and each item gets its own picture.
        bean.itemPic = "https://img.mall.example/buyertip/i" + itemId + "a_800_800.jpg";
        bean.promotionPrice = price;
        // In this bean, 900 appears only here, and the follow route checked at the end of the last
        // test carries topExperienceId=900.
        bean.itemUrl = TIP_URL + "900&itemId=" + itemId;
        bean.commentId = "1";
        // The star bar in both preview and poster is expected to show this value, so 3 gives a
        // rating of 3f.
        bean.rate = rate;
        bean.contentTitle = "回购第三次";
        bean.content = "味道稳定，包装也结实";
        bean.creatorName = "小鹿买买买";
        bean.creatorHead = "https://img.mall.example/buyertip/u1001_200_200.jpg";
        return bean;
    }

    private static EvaluateShareActivity openShare(EvaluateShareActivity.ShareBean bean) {
        // The bean goes in whole as one extra; EvaluateTest reads the same "data" extra back with
        // getSerializableExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateShareActivity.class).putExtra("data", bean);
        return open(EvaluateShareActivity.class, intent);
    }

    /** The single extras of a tip shared from elsewhere (ShareBean.parseFromIntent). */
    private static EvaluateShareActivity openTipShare(String jumpUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateShareActivity.class)
                .putExtra("title", "回购第三次")
                .putExtra("comment", "味道稳定")
                .putExtra("commentId", "7")
                .putExtra("experienceId", "105")
                .putExtra("itemId", "200102")
                .putExtra("itemName", "古树红茶")
                .putExtra("orderId", "8000005")
                .putExtra("promotionPrice", 29.9)
                .putExtra("h5Url", TIP_URL + "105&itemId=200102")
                .putExtra("sellerId", "880001")
                .putExtra("score", 4)
                .putExtra("jumpText", "看看我的心得");
        // Left out when null, so the finish button has no jump target and the test expects the
        // follow page instead.
        if (jumpUrl != null) {
            intent.putExtra("jumpUrl", jumpUrl);
        }
        return open(EvaluateShareActivity.class, intent);
    }

    private static View preview(EvaluateShareActivity share) {
        // The preview is the first child of share_display_content, not the container itself.
        return ((ViewGroup) share.findViewById(R.id.share_display_content)).getChildAt(0);
    }

    private static EvaluateShareView poster(EvaluateShareActivity share) {
        // The poster is a separate EvaluateShareView whose size is what shared bitmaps must match.
        return (EvaluateShareView) ((ViewGroup) share.findViewById(R.id.share_poster_container)).getChildAt(0);
    }

    private static long calls(String name) {
        // Counts recorded calls whose text starts with the name and a space, so
        // "feed.pushCardMessage" does not also match a longer method name that merely begins with
        // it.
        return BuyerTipsServer.calls.stream().filter(c -> c.startsWith(name + " ")).count();
    }

    @Test
    public void opensPreviewWithBuyReasonReviewCountAndTips() {
        // Order 8000005 rated 3 is expected to show the default tips, not the red package tips.
        EvaluateShareActivity share = openShare(review("8000005", "200102", "880001", "古树红茶", "29.9", 3));
        View preview = preview(share);
        // The last two texts are counts the bean never carries, so they come from what the screen
        // loads for this item.
        assertEquals(Arrays.asList("小鹿买买买", "回购第三次", "味道稳定，包装也结实", "古树红茶", "\uffe529.9", "共有3520人买过", "还有2条口碑"),
                texts(preview));
        assertEquals(3f, ((StarBarView) preview.findViewById(R.id.share_star_bar)).getStarRating(), 0f);
        assertNotNull(((ImageView) preview.findViewById(R.id.share_item_qrcode)).getDrawable());
        assertEquals("共有3520人买过", ((TextView) poster(share).findViewById(R.id.share_buy_num)).getText().toString());
        assertEquals("还有2条口碑", ((TextView) poster(share).findViewById(R.id.share_feed_num)).getText().toString());
        assertEquals(3f, ((StarBarView) poster(share).findViewById(R.id.share_star_bar)).getStarRating(), 0f);
        assertTrue(share.findViewById(R.id.share_default_tips).isShown());
        assertFalse(share.findViewById(R.id.share_red_package_tips).isShown());

        // Order 9001001, item 200103, is the case expected to show the "long press to identify"
        // line, a buyer count of 96 and the red package tips instead of the default ones.
        EvaluateShareActivity groupBuy = openShare(review("9001001", "200103", "880001", "冻干草莓脆 50g", "19.9", 5));
        assertTrue(texts(preview(groupBuy)).contains("长按识别 查看商品"));
        assertTrue(texts(preview(groupBuy)).contains("共有96人买过"));
        assertTrue(groupBuy.findViewById(R.id.share_red_package_tips).isShown());
        assertFalse(groupBuy.findViewById(R.id.share_default_tips).isShown());
    }

    @Test
    public void sharesThePosterToEachTargetThenOpensTheRedPackage() {
        EvaluateShareActivity share = openShare(review("9001001", "200103", "880001", "冻干草莓脆 50g", "19.9", 5));
        // Clicked in this order, so the request list and the routes below line up with it one for
        // one.
        int[] buttons = {R.id.weixin, R.id.timeline, R.id.weibo, R.id.save_image};
        List<String> pages = new ArrayList<>();
        for (int id : buttons) {
            share.findViewById(id).performClick();
            // The route is read after every click, so a target that opens nothing adds null.
            pages.add(nextRoute(share));
        }
        List<Integer> platforms = new ArrayList<>();
        for (WDBShareManager.ShareRequest request : WDBShareManager.requests) {
            platforms.add(request.platformType);
            assertEquals("judge", request.bizType);
            assertNotNull(request.bitmap);
            // Each shared bitmap must have exactly the poster's width and height, so the whole
            // poster is rendered.
            assertEquals(poster(share).getPosterWidth(), request.bitmap.getWidth());
            assertEquals(poster(share).getPosterHeight(), request.bitmap.getHeight());
        }
        // Platform codes are expected in click order; each request is also tagged "judge" and
        // carries the item id as shareId.
        assertEquals(Arrays.asList(10, 11, 5, 7), platforms);
        assertEquals("200103", WDBShareManager.requests.get(0).shareId);
        String redPackage = "https://h5.mall.example/m/together-buy/rate.html?orderId=9001001&source=native";
        // The three share targets open the order's red package page, saving the image opens
        // nothing, and the screen stays open.
        assertEquals(Arrays.asList(redPackage, redPackage, redPackage, null), pages);
        assertFalse(share.isFinishing());

        EvaluateShareActivity plain = openShare(review("8000005", "200102", "880001", "古树红茶", "29.9", 5));
        plain.findViewById(R.id.weixin).performClick();
        // Requests accumulate across screens within a test: four from the first screen plus one
        // here makes 5.
        assertEquals(5, WDBShareManager.requests.size());
        // Order 8000005 has no red package page, so sharing opens nothing next.
        assertNull(nextRoute(plain));
    }

    @Test
    public void finishSendsTheTipToTheSellerAndOpensTheNextPage() {
        EvaluateShareActivity share = openTipShare("weidianbuyer://wdb/buyer_tips?id=105");
        assertTrue(texts(preview(share)).contains("\uffe529.9"));
        TextView finish = share.findViewById(R.id.share_finish);
        assertEquals("看看我的心得", finish.getText().toString());
        // Send-to-seller starts selected for a tip.
        assertTrue(share.findViewById(R.id.share_send_to_seller).isSelected());
        finish.performClick();
        idle();
        // Exactly one card is pushed, with contentId 105 taken from the experienceId extra.
        JSONArray pushed = BuyerTipsServer.snapshot().getJSONArray("pushedCards");
        assertEquals(1, pushed.size());
        assertEquals(105, pushed.getJSONObject(0).getIntValue("contentId"));
        // After the push, the jumpUrl extra is opened and the screen closes.
        assertEquals("weidianbuyer://wdb/buyer_tips?id=105", nextRoute(share));
        assertTrue(share.isFinishing());
    }

    @Test
    public void uncheckedOrNotATipGoesToTheFollowPageWithoutSending() {
        EvaluateShareActivity share = openTipShare(null);
        View send = share.findViewById(R.id.share_send_to_seller);
        // One click unselects send-to-seller, so no push call may follow.
        send.performClick();
        assertFalse(send.isSelected());
        share.findViewById(R.id.share_finish).performClick();
        idle();
        assertEquals(0, calls("feed.pushCardMessage"));
        // Without a jumpUrl the follow page is opened, with topExperienceId=105 from experienceId.
        assertEquals("weidianbuyer://wdb/follow?groupId=1&topUserId=1001&topExperienceId=105", nextRoute(share));
        assertTrue(share.isFinishing());

        EvaluateShareActivity review = openShare(review("8000005", "200102", "880001", "古树红茶", "29.9", 5));
        // A review opened from a ShareBean labels finish differently from a tip with jumpText.
        assertEquals("查看口碑", ((TextView) review.findViewById(R.id.share_finish)).getText().toString());
        View again = review.findViewById(R.id.share_send_to_seller);
        again.performClick();
        // Two clicks leave it selected again, yet a review that is not a tip still sends no card.
        again.performClick();
        assertTrue(again.isSelected());
        review.findViewById(R.id.share_finish).performClick();
        idle();
        assertEquals(0, calls("feed.pushCardMessage"));
        assertEquals("weidianbuyer://wdb/follow?groupId=1&topUserId=1001&topExperienceId=900", nextRoute(review));
        assertTrue(review.isFinishing());
    }
}
