// Stand-in for the maker's server behind the buyer-tips APIs (the @ThorApi methods of BuyerTipsApi,
// ExperienceApi, DrawApi, PoseidonApi, EvaluateService and RewardService): an in-process server whose
// state (users, tips, items, shops, tags, banners, shadow words, orders, draw activity, rewards) is
// seeded from server-data.json. Every answer is computed from that state for the calling user
// (com.jalnelix.login.WdLogin); changes (praise, privacy, follow, collect, reviews) stay until reset().
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.WdLogin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class BuyerTipsServer {

    /** Each call received since the last reset, as "name requestJson", oldest first. */
    public static final List<String> calls = new ArrayList<>();

    /** An error answer: the code and message the client gets in its ThorException. */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final String DATA = "/server-data.json";
    private static final String TIP_URL = "https://h5.mall.example/m/buyer-tips/detail.html?id=";
    private static final String ITEM_URL = "https://h5.mall.example/m/item.html?itemId=";

    private static JSONObject data;
    private static long nextTipId;
    private static int nextCommentId;
    private static int shadowWordIndex;

    static {
        reset();
    }

    private BuyerTipsServer() {
    }

    /** Reseeds the whole state from server-data.json. */
    public static synchronized void reset() {
        calls.clear();
        try (InputStream in = BuyerTipsServer.class.getResourceAsStream(DATA)) {
            if (in == null) {
                throw new IllegalStateException(DATA + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        data.put("comments", new JSONArray());
        data.put("pushedCards", new JSONArray());
        nextTipId = 1;
        for (JSONObject tip : list("tips")) {
            nextTipId = Math.max(nextTipId, tip.getLongValue("id") + 1);
        }
        nextCommentId = 1;
        shadowWordIndex = 0;
    }

    /** A copy of the current state, for checks. */
    public static synchronized JSONObject snapshot() {
        return JSON.parseObject(data.toJSONString());
    }

    /** {userId, nickName, headImgUrl} of a user, or null for an unknown id. */
    public static synchronized JSONObject user(String userId) {
        JSONObject user = find("users", "userId", userId);
        if (user == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        info.put("userId", user.getString("userId"));
        info.put("nickName", user.getString("nickName"));
        info.put("headImgUrl", user.getString("headImgUrl"));
        return info;
    }

    /** The calling user follows (or stops following) a user. False when logged out, unreachable or unknown. */
    public static synchronized boolean setFollowed(String userId, boolean follow) {
        String caller = caller();
        if (unreachable() || caller.isEmpty() || caller.equals(userId) || find("users", "userId", userId) == null) {
            return false;
        }
        setMember("follows", caller, userId, follow);
        return true;
    }

    /** The calling user collects (or stops collecting) an item. False when logged out, unreachable or unknown. */
    public static synchronized boolean setCollected(String itemId, boolean collected) {
        String caller = caller();
        if (unreachable() || caller.isEmpty() || find("items", "itemId", itemId) == null) {
            return false;
        }
        setMember("collects", caller, itemId, collected);
        return true;
    }

    /**
     * Handles one API call: the request as JSON in, the answer as JSON out ("null" for no data).
     * Errors are thrown as {@link Failure}.
     */
    public static synchronized String call(String scope, String name, String requestJson) {
        calls.add(name + " " + requestJson);
        JSONObject req = requestJson == null || requestJson.isEmpty() ? new JSONObject() : JSON.parseObject(requestJson);
        Object answer;
        switch (scope + "/" + name) {
            case "faith/search.hotRecShadowWord":
                answer = shadowWord();
                break;
            case "community/buyerExperience.queryByTagLike":
                answer = queryByTagLike(req);
                break;
            case "community/buyerExperience.recContentList":
                answer = recContentList(req);
                break;
            case "community/buyerExperience.read":
                answer = read(req);
                break;
            case "community/buyerExperience.praise":
                answer = praise(req.getLongValue("id"), 1, true);
                break;
            case "community/buyerExperience.cancelPraise":
                answer = praise(req.getLongValue("id"), 1, false);
                break;
            case "ares/huitouke.addFavour":
                praise(req.getLongValue("sayingId"), 2, true);
                answer = new JSONObject();
                break;
            case "ares/huitouke.cancelFavour":
                praise(req.getLongValue("sayingId"), 2, false);
                answer = new JSONObject();
                break;
            case "community/buyerExperience.contentCard":
                answer = contentCard(req);
                break;
            case "community/buyerExperience.validateItemPraise":
                answer = validateItemPraise(req);
                break;
            case "community/buyerExperience.setPrivacy":
                answer = setPrivacy(req);
                break;
            case "community/buyerExperience.recByShop":
                answer = recByShop(req);
                break;
            case "community/buyerExperience.recCard":
                answer = cardsAnswer(page(allCards(), req));
                break;
            case "community/buyerExperience.itemCards":
                answer = itemCards(req);
                break;
            case "feedserver/feed.pushCardMessage":
                answer = pushCardMessage(req);
                break;
            case "medusa/togetherBuy.orderRate":
                answer = orderRate(req);
                break;
            case "vision/koiDraw.getCurrentActivity":
                answer = currentDrawActivity(req);
                break;
            case "vision/entrance":
                answer = drawEntrance(req);
                break;
            case "poseidon/exhibit.space":
                answer = rewards(req);
                break;
            case "community/itemComment.getComment":
                answer = getComment(req);
                break;
            case "community/itemComment.addItemEvaluate":
                answer = addItemEvaluate(req);
                break;
            default:
                throw new Failure(1404, "接口不存在: " + scope + "/" + name);
        }
        return JSON.toJSONString(answer);
    }

    // ---- APIs ----

    private static JSONObject shadowWord() {
        List<JSONObject> words = list("shadowWords");
        if (words.isEmpty()) {
            return null;
        }
        JSONObject word = words.get(shadowWordIndex++ % words.size());
        return pick(word, "keyword", "showKeyword", "jumpUrl");
    }

    private static JSONObject queryByTagLike(JSONObject req) {
        String caller = caller();
        Integer tagId = req.getInteger("tagId");
        boolean recommend = tagId == null || tagId == 0;
        List<JSONObject> tips = new ArrayList<>();
        for (JSONObject tip : list("tips")) {
            if (tip.getIntValue("type") == 1 && visible(tip, caller)
                    && (recommend || tagIds(tip).contains(tagId))) {
                tips.add(tip);
            }
        }
        if (recommend) {
            tips.sort(Comparator.comparing((JSONObject t) -> !t.getBooleanValue("highQuality"))
                    .thenComparing(t -> -t.getLongValue("createAt")));
            List<JSONObject> pinned = new ArrayList<>();
            for (String id : split(req.getString("topicIds"))) {
                for (JSONObject tip : tips) {
                    if (id.equals(tip.getString("id")) && !pinned.contains(tip)) {
                        pinned.add(tip);
                    }
                }
            }
            tips.removeAll(pinned);
            tips.addAll(0, pinned);
        } else {
            tips.sort(Comparator.comparing(t -> -t.getLongValue("createAt")));
        }
        long lastLoginTime = req.getLongValue("lastLoginTime");
        int newCount = 0;
        for (JSONObject tip : tips) {
            if (tip.getLongValue("createAt") > lastLoginTime) {
                newCount++;
            }
        }
        int page = Math.max(1, req.getIntValue("page"));
        List<JSONObject> pageTips = page(tips, req);
        JSONArray list = new JSONArray();
        int goodsAfter = data.getJSONObject("home").getIntValue("goodsAfter");
        for (int i = 0; i < pageTips.size(); i++) {
            JSONObject entry = new JSONObject();
            entry.put("itemType", 1);
            entry.put("buyerExperienceLite", recommendBean(pageTips.get(i), caller));
            list.add(entry);
            if (recommend && i + 1 == goodsAfter) {
                list.add(goodsGroup(page));
            }
        }
        JSONObject home = data.getJSONObject("home");
        JSONObject answer = new JSONObject();
        answer.put("experienceLikeList", list);
        JSONArray tags = new JSONArray();
        JSONObject all = new JSONObject();
        all.put("id", 0);
        all.put("name", "推荐");
        tags.add(all);
        for (JSONObject tag : list("tags")) {
            tags.add(pick(tag, "id", "name"));
        }
        answer.put("contentTagList", tags);
        answer.put("bannerList", data.getJSONArray("banners"));
        answer.put("hasNext", (long) page * pageSize(req) < tips.size());
        answer.put("currentTime", System.currentTimeMillis());
        answer.put("isRecommend", recommend);
        answer.put("recommendNewCount", newCount);
        answer.put("jumpUrl", home.getString("jumpUrl"));
        answer.put("backgroundPic", home.getString("backgroundPic"));
        return answer;
    }

    /** A "guess you like" row of three goods, rotating through the items page by page. */
    private static JSONObject goodsGroup(int page) {
        List<JSONObject> items = list("items");
        items.sort(Comparator.comparing(i -> -i.getLongValue("buyerCount")));
        JSONArray goods = new JSONArray();
        for (int i = 0; i < 3 && i < items.size(); i++) {
            JSONObject item = items.get(((page - 1) * 3 + i) % items.size());
            JSONObject bean = new JSONObject();
            bean.put("itemId", item.getString("itemId"));
            bean.put("itemName", item.getString("itemName"));
            bean.put("imgHead", item.getJSONArray("pics").getString(0));
            bean.put("itemPrice", String.valueOf(salePrice(item)));
            bean.put("itemPoint", item.getIntValue("point"));
            bean.put("itemPointPrice", item.getIntValue("point") > 0 ? String.valueOf(item.getLongValue("price")) : "");
            bean.put("sellerId", item.getString("sellerId"));
            bean.put("shopId", Long.parseLong(item.getString("sellerId")));
            bean.put("isPointPrice", item.getIntValue("point") > 0 ? 1 : 0);
            bean.put("interestedTitle", item.getString("interestedTitle"));
            bean.put("stock", item.getIntValue("stock"));
            bean.put("adsk", item.getString("adsk"));
            bean.put("spoor", "buyertip.like." + item.getString("itemId"));
            bean.put("adIcon", item.getIntValue("adIcon"));
            goods.add(bean);
        }
        JSONObject entry = new JSONObject();
        entry.put("itemType", 0);
        entry.put("itemDetails", goods);
        return entry;
    }

    /** Cards of one item: the item feed (card type 3), the rec-buy sheet (0) and the detail strip (5, without the tip itself). */
    private static JSONObject recContentList(JSONObject req) {
        String caller = caller();
        long sourceId = req.getLongValue("id");
        String itemId = req.getString("itemId");
        if ((itemId == null || itemId.isEmpty()) && sourceId != 0) {
            JSONObject source = tip(sourceId);
            itemId = source == null ? null : source.getString("itemId");
        }
        JSONObject item = find("items", "itemId", itemId);
        if (item == null) {
            throw new Failure(1404, "商品不存在");
        }
        boolean detail = req.getIntValue("cardType") == 5;
        List<JSONObject> tips = itemTips(itemId, caller);
        tips.sort(Comparator.comparing((JSONObject t) -> t.getLongValue("id") != sourceId)
                .thenComparing(t -> !t.getBooleanValue("highQuality"))
                .thenComparing(t -> -praisedBy(t).size())
                .thenComparing(t -> -t.getLongValue("createAt")));
        if (detail) {
            tips.removeIf(t -> t.getLongValue("id") == sourceId);
        }
        int page = Math.max(1, req.getIntValue("page"));
        JSONArray cards = new JSONArray();
        for (JSONObject tip : page(tips, req)) {
            cards.add(card(tip, caller));
        }
        Set<String> userIds = new LinkedHashSet<>();
        for (JSONObject tip : tips) {
            userIds.add(tip.getString("creatorId"));
        }
        JSONArray recUsers = new JSONArray();
        for (String userId : userIds) {
            if (recUsers.size() < 10) {
                recUsers.add(author(userId));
            }
        }
        JSONObject flood = new JSONObject();
        flood.put("displayNumber", 3);
        flood.put("floodType", "item");
        JSONObject share = new JSONObject();
        share.put("title", item.getString("itemName") + "的买家心得");
        share.put("desc", tips.size() + "个买过的小伙伴说");
        share.put("img", item.getJSONArray("pics").getString(0));
        share.put("url", ITEM_URL + itemId + "&tab=experience");
        JSONObject answer = new JSONObject();
        answer.put("buyerExperienceCards", cards);
        answer.put("more", Math.max(0, tips.size() - (long) page * pageSize(req)));
        answer.put("recExptotalNum", tips.size());
        answer.put("floodData", flood);
        answer.put("shareInfo", share);
        answer.put("recUserList", recUsers);
        answer.put("currentItemInfo", itemInfo(item, caller));
        return answer;
    }

    private static JSONObject read(JSONObject req) {
        String caller = caller();
        JSONObject tip = tip(req.getLongValue("id"));
        if (tip == null || tip.getIntValue("type") != 1) {
            throw new Failure(1404, "该心得不存在");
        }
        if (!visible(tip, caller)) {
            throw new Failure(1403, "此内容已被发布者设置为仅自己可见");
        }
        tip.put("popularCount", tip.getLongValue("popularCount") + 1);
        JSONObject head = card(tip, caller);
        head.remove("dataType");
        JSONObject creator = find("users", "userId", tip.getString("creatorId"));
        head.put("creatorLevel", creator == null ? 0 : creator.getIntValue("level"));
        head.put("memberUrl", "weidianbuyer://wdb/person_profile?userId=" + tip.getString("creatorId"));
        String adsk = req.getString("adsk");
        if (adsk != null && !adsk.isEmpty()) {
            head.put("adsk", adsk);
        }
        JSONArray popular = new JSONArray();
        for (Object userId : praisedBy(tip)) {
            if (popular.size() < 8) {
                popular.add(author((String) userId));
            }
        }
        head.put("popularUserList", popular);
        head.put("whetherSelf", caller.equals(tip.getString("creatorId")));
        head.put("feedNum", head.getIntValue("authorLastTopicCount") + 1);
        JSONArray expTags = new JSONArray();
        for (Integer tagId : tagIds(tip)) {
            JSONObject tag = find("tags", "id", tagId);
            if (tag != null) {
                JSONObject expTag = new JSONObject();
                expTag.put("tagName", tag.getString("name"));
                expTag.put("tagId", String.valueOf(tagId));
                expTag.put("jumpUrl", "weidianbuyer://wdb/buyer_tips_tag?tagName=" + encode(tag.getString("name"))
                        + "&id=" + tip.getLongValue("id") + "&type=1");
                expTags.add(expTag);
            }
        }
        head.put("expTagList", expTags);
        return head;
    }

    /** Praise (type 1, tips) or favour (type 2, back-user sayings): idempotent per user. */
    private static JSONObject praise(long id, int type, boolean on) {
        String caller = requireLogin();
        JSONObject tip = tip(id);
        if (tip == null || tip.getIntValue("type") != type) {
            throw new Failure(1404, "该心得不存在");
        }
        if (!visible(tip, caller)) {
            throw new Failure(1403, "此内容已被发布者设置为仅自己可见");
        }
        JSONArray praisedBy = praisedBy(tip);
        praisedBy.remove(caller);
        if (on) {
            praisedBy.add(caller);
        }
        JSONObject answer = new JSONObject();
        answer.put("result", true);
        return answer;
    }

    /** The tag page (card type 2: by tag name, else by the tags of tip `id`) or "similar goods" of an item. */
    private static JSONObject contentCard(JSONObject req) {
        String caller = caller();
        JSONObject answer = new JSONObject();
        List<JSONObject> cards = new ArrayList<>();
        if (req.getIntValue("cardType") == 2 || req.getString("tagName") != null) {
            JSONObject tag = find("tags", "name", req.getString("tagName"));
            if (tag == null && req.getString("tagName") == null && req.getLongValue("id") != 0) {
                JSONObject source = tip(req.getLongValue("id"));
                List<Integer> ids = source == null ? Collections.<Integer>emptyList() : tagIds(source);
                tag = ids.isEmpty() ? null : find("tags", "id", ids.get(0));
            }
            long buyers = 0;
            if (tag != null) {
                Integer tagId = tag.getInteger("id");
                for (JSONObject tip : list("tips")) {
                    if (visible(tip, caller) && tagIds(tip).contains(tagId)) {
                        cards.add(card(tip, caller));
                    }
                }
                for (JSONObject item : list("items")) {
                    if (item.getJSONArray("tagIds").contains(tagId)) {
                        buyers += item.getLongValue("buyerCount");
                    }
                }
                cards.sort(Comparator.comparing(c -> -c.getLongValue("createAt")));
            }
            answer.put("tagName", tag == null ? req.getString("tagName") : tag.getString("name"));
            answer.put("tagBannerPic", tag == null ? null : tag.getString("bannerPic"));
            answer.put("totalBuyNum", buyers);
        } else {
            JSONObject item = find("items", "itemId", req.getString("itemId"));
            if (item == null) {
                throw new Failure(1404, "商品不存在");
            }
            JSONArray tagIds = item.getJSONArray("tagIds");
            for (JSONObject tip : list("tips")) {
                if (visible(tip, caller) && !item.getString("itemId").equals(tip.getString("itemId"))
                        && !Collections.disjoint(tagIds, tagIds(tip))) {
                    cards.add(card(tip, caller));
                }
            }
            cards.sort(Comparator.comparing(c -> -c.getLongValue("praiseCount")));
            for (JSONObject other : list("items")) {
                if (other.getString("sellerId").equals(item.getString("sellerId")) && other != item
                        && itemTips(other.getString("itemId"), caller).isEmpty()) {
                    cards.add(goodsCard(other, caller));
                }
            }
        }
        for (JSONObject card : cards) {
            JSONArray names = new JSONArray();
            JSONObject tip = tip(card.getLongValue("id"));
            for (Integer tagId : tip == null ? Collections.<Integer>emptyList() : tagIds(tip)) {
                JSONObject tag = find("tags", "id", tagId);
                if (tag != null) {
                    names.add(tag.getString("name"));
                }
            }
            card.put("itemTagList", names);
        }
        answer.put("buyerExperienceCards", page(cards, req));
        return answer;
    }

    private static JSONObject validateItemPraise(JSONObject req) {
        String itemId = req.getString("itemId");
        if (find("items", "itemId", itemId) == null) {
            throw new Failure(1404, "商品不存在");
        }
        JSONObject answer = new JSONObject();
        answer.put("hasPraise", !itemTips(itemId, caller()).isEmpty());
        return answer;
    }

    private static JSONObject setPrivacy(JSONObject req) {
        String caller = requireLogin();
        JSONObject tip = tip(req.getLongValue("id"));
        if (tip == null) {
            throw new Failure(1404, "该心得不存在");
        }
        if (!caller.equals(tip.getString("creatorId"))) {
            throw new Failure(1403, "只有作者可以设置");
        }
        tip.put("privacy", true);
        JSONObject answer = new JSONObject();
        answer.put("result", true);
        return answer;
    }

    /** Cards of the other items of the same shop. */
    private static JSONObject recByShop(JSONObject req) {
        String caller = caller();
        JSONObject item = find("items", "itemId", req.getString("itemId"));
        if (item == null) {
            throw new Failure(1404, "商品不存在");
        }
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject tip : list("tips")) {
            JSONObject tipItem = find("items", "itemId", tip.getString("itemId"));
            if (visible(tip, caller) && tipItem != item && tipItem != null
                    && tipItem.getString("sellerId").equals(item.getString("sellerId"))) {
                cards.add(card(tip, caller));
            }
        }
        cards.sort(Comparator.comparing(c -> -c.getLongValue("createAt")));
        return cardsAnswer(page(cards, req));
    }

    /** Every visible card by praise, then a goods card for each item nobody has written about. */
    private static List<JSONObject> allCards() {
        String caller = caller();
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject tip : list("tips")) {
            if (visible(tip, caller)) {
                cards.add(card(tip, caller));
            }
        }
        cards.sort(Comparator.comparing((JSONObject c) -> -c.getLongValue("praiseCount"))
                .thenComparing(c -> -c.getLongValue("createAt")));
        for (JSONObject item : list("items")) {
            if (itemTips(item.getString("itemId"), caller).isEmpty()) {
                cards.add(goodsCard(item, caller));
            }
        }
        return cards;
    }

    private static JSONObject itemCards(JSONObject req) {
        String caller = caller();
        JSONArray list = new JSONArray();
        JSONArray requests = req.getJSONArray("itemCardRequestList");
        for (int i = 0; requests != null && i < requests.size(); i++) {
            JSONObject info = requests.getJSONObject(i);
            String buyerId = info.getString("buyerId");
            JSONObject item = find("items", "itemId", info.getString("itemId"));
            if (item == null) {
                continue;
            }
            int others = 0;
            for (JSONObject tip : itemTips(item.getString("itemId"), caller)) {
                if (!tip.getString("creatorId").equals(buyerId)) {
                    others++;
                }
            }
            long buyItemNum = orderCount(buyerId, item.getString("itemId"), null);
            JSONObject card = new JSONObject();
            card.put("itemId", item.getString("itemId"));
            card.put("buyItemNum", buyItemNum);
            card.put("buyNum", orderCount(buyerId, null, item.getString("sellerId")));
            card.put("recNum", others);
            card.put("recReason", buyItemNum >= 2 ? "我已经买过" + buyItemNum + "次"
                    : "共有" + item.getLongValue("buyerCount") + "人买过");
            list.add(card);
        }
        JSONObject answer = new JSONObject();
        answer.put("itemCardList", list);
        return answer;
    }

    private static Boolean pushCardMessage(JSONObject req) {
        String caller = requireLogin();
        JSONObject tip = tip(req.getLongValue("contentId"));
        if (tip == null) {
            throw new Failure(1404, "该心得不存在");
        }
        if (!caller.equals(tip.getString("creatorId"))) {
            throw new Failure(1403, "只能推送自己的心得");
        }
        JSONObject item = find("items", "itemId", tip.getString("itemId"));
        JSONObject message = new JSONObject();
        message.put("contentId", tip.getLongValue("id"));
        message.put("fromUserId", caller);
        message.put("toSellerId", item == null ? null : item.getString("sellerId"));
        message.put("time", System.currentTimeMillis());
        data.getJSONArray("pushedCards").add(message);
        return Boolean.TRUE;
    }

    private static JSONObject orderRate(JSONObject req) {
        String caller = requireLogin();
        JSONArray orderIds = req.getJSONArray("orderIds");
        for (int i = 0; orderIds != null && i < orderIds.size(); i++) {
            JSONObject order = find("orders", "orderId", orderIds.getString(i));
            if (order != null && caller.equals(order.getString("buyerId")) && order.getBooleanValue("groupBuy")) {
                JSONObject answer = new JSONObject();
                answer.put("orderId", order.getString("orderId"));
                answer.put("jumpUrl", "https://h5.mall.example/m/together-buy/rate.html?orderId="
                        + order.getString("orderId") + "&source=" + req.getString("source"));
                return answer;
            }
        }
        return null;
    }

    private static JSONObject currentDrawActivity(JSONObject req) {
        JSONObject draw = data.getJSONObject("draw");
        long now = System.currentTimeMillis();
        if (!draw.getString("bizGroup").equals(req.getString("bizGroup"))
                || now < draw.getLongValue("startTime") || now > draw.getLongValue("endTime")) {
            return null;
        }
        JSONObject answer = pick(draw, "award", "auth", "awardPic");
        answer.put("startTime", String.valueOf(draw.getLongValue("startTime")));
        answer.put("endTime", String.valueOf(draw.getLongValue("endTime")));
        answer.put("systemTimestamp", String.valueOf(now));
        return answer;
    }

    private static JSONObject drawEntrance(JSONObject req) {
        String caller = requireLogin();
        JSONObject draw = data.getJSONObject("draw");
        if (!draw.getString("auth").equals(req.getString("auth"))) {
            throw new Failure(1404, "活动已结束");
        }
        JSONArray invited = draw.getJSONObject("invites").getJSONArray(caller);
        int count = invited == null ? 0 : invited.size();
        int perInvitee = draw.getIntValue("couponPerInvitee");
        boolean completed = count >= draw.getIntValue("inviteeTarget");
        int coupons = completed ? draw.getIntValue("fullCoupons") : count * perInvitee;
        JSONArray invitees = new JSONArray();
        for (int i = 0; i < count; i++) {
            JSONObject user = find("users", "userId", invited.getString(i));
            JSONObject invitee = new JSONObject();
            invitee.put("userId", invited.getString(i));
            invitee.put("nickName", user == null ? null : user.getString("nickName"));
            invitee.put("headImg", user == null ? null : user.getString("headImgUrl"));
            invitee.put("score", perInvitee);
            invitees.add(invitee);
        }
        JSONObject card = pick(draw, "title", "awardPic", "url");
        card.put("completed", completed);
        card.put("tip", "每当有新朋友点过你的分享，就可获得1张抽奖券");
        card.put("subTip", "券越多，中奖率越高");
        card.put("prizeNum", 1);
        card.put("inviteeNum", count);
        card.put("couponNum", String.valueOf(coupons));
        card.put("invitees", invitees);
        JSONObject entry = new JSONObject();
        entry.put("card", card);
        entry.put("cardType", "invite");
        entry.put("cardTypeDesc", "邀请好友");
        JSONArray cardList = new JSONArray();
        cardList.add(entry);
        JSONObject answer = new JSONObject();
        answer.put("couponNum", coupons);
        answer.put("cardList", cardList);
        return answer;
    }

    /** Reward spaces of an exhibit code; entries with a minAppVersion above the sent app version are left out. */
    private static JSONObject rewards(JSONObject req) {
        JSONArray entries = data.getJSONObject("rewards").getJSONArray(req.getString("exhibitCode"));
        JSONObject ruleContext = req.getJSONObject("ruleContext");
        String appVersion = ruleContext == null ? null : ruleContext.getString("appVersion");
        JSONArray metas = new JSONArray();
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String min = entry.getString("minAppVersion");
            if (min == null || appVersion == null || compareVersions(appVersion, min) >= 0) {
                metas.add(pick(entry, "renderImage", "redirectUrl"));
            }
        }
        JSONArray spaces = new JSONArray();
        if (!metas.isEmpty()) {
            JSONObject space = new JSONObject();
            space.put("dataList", metas);
            spaces.add(space);
        }
        JSONObject answer = new JSONObject();
        answer.put("dataList", spaces);
        return answer;
    }

    private static JSONObject getComment(JSONObject req) {
        String caller = requireLogin();
        JSONObject order = find("orders", "orderId", req.getString("orderId"));
        if (order == null || !caller.equals(order.getString("buyerId"))) {
            throw new Failure(1404, "订单不存在");
        }
        JSONObject line = orderLine(order, req.getString("itemId"));
        JSONObject item = find("items", "itemId", line.getString("itemId"));
        JSONObject answer = new JSONObject();
        answer.put("sellerId", item.getString("sellerId"));
        answer.put("itemId", item.getString("itemId"));
        answer.put("orderId", order.getString("orderId"));
        answer.put("promotionPrice", new BigDecimal(line.getLongValue("price")).movePointLeft(2).stripTrailingZeros().toPlainString());
        answer.put("itemName", item.getString("itemName"));
        answer.put("hitText", data.getString("evaluateHint"));
        answer.put("h5Url", ITEM_URL + item.getString("itemId"));
        answer.put("imgHead", item.getJSONArray("pics").getString(0));
        return answer;
    }

    /**
     * Stores a review. A public (isShow 1) review of 4 or 5 stars with text or pictures also becomes
     * a tip ("experience") that the other APIs list.
     */
    private static JSONObject addItemEvaluate(JSONObject req) {
        String caller = requireLogin();
        JSONObject order = find("orders", "orderId", req.getString("orderId"));
        if (order == null || !caller.equals(order.getString("buyerId"))) {
            throw new Failure(1404, "订单不存在");
        }
        JSONObject line = orderLine(order, req.getString("itemId"));
        int score = req.getIntValue("score");
        if (score < 1 || score > 5) {
            throw new Failure(1400, "请给商品打分");
        }
        JSONObject item = find("items", "itemId", line.getString("itemId"));
        String comment = req.getString("comment") == null ? "" : req.getString("comment").trim();
        JSONArray pics = req.getJSONArray("imgList") == null ? new JSONArray() : req.getJSONArray("imgList");
        boolean experience = req.getIntValue("isShow") == 1 && score > 3 && (!comment.isEmpty() || !pics.isEmpty());
        line.put("reviewed", true);
        String commentId = String.valueOf(nextCommentId++);
        JSONObject review = new JSONObject();
        review.put("commentId", commentId);
        review.put("orderId", order.getString("orderId"));
        review.put("itemId", item.getString("itemId"));
        review.put("buyerId", caller);
        review.put("score", score);
        review.put("title", req.getString("title"));
        review.put("comment", comment);
        review.put("imgList", pics);
        review.put("isShow", req.getIntValue("isShow"));
        String h5Url = ITEM_URL + item.getString("itemId");
        if (experience) {
            long id = nextTipId++;
            JSONObject tip = new JSONObject();
            tip.put("id", id);
            tip.put("type", 1);
            tip.put("creatorId", caller);
            tip.put("itemId", item.getString("itemId"));
            tip.put("title", req.getString("title") == null ? "" : req.getString("title"));
            tip.put("description", comment);
            tip.put("pics", pics);
            tip.put("createAt", System.currentTimeMillis());
            tip.put("praisedBy", new JSONArray());
            tip.put("popularCount", 0);
            tip.put("privacy", false);
            tip.put("highQuality", false);
            data.getJSONArray("tips").add(tip);
            review.put("tipId", id);
            h5Url = TIP_URL + id + "&itemId=" + item.getString("itemId");
        }
        data.getJSONArray("comments").add(review);
        JSONObject answer = new JSONObject();
        answer.put("sellerId", item.getString("sellerId"));
        answer.put("commentId", commentId);
        answer.put("experience", experience);
        answer.put("h5Url", h5Url);
        return answer;
    }

    // ---- beans ----

    /** A card (BuyerTipsFeedCardBean and its full/half/tag forms) for one tip as the caller sees it. */
    private static JSONObject card(JSONObject tip, String caller) {
        JSONObject item = find("items", "itemId", tip.getString("itemId"));
        String creatorId = tip.getString("creatorId");
        long id = tip.getLongValue("id");
        int others = 0;
        for (JSONObject t : list("tips")) {
            if (t != tip && t.getIntValue("type") == 1 && creatorId.equals(t.getString("creatorId")) && visible(t, caller)) {
                others++;
            }
        }
        JSONObject card = new JSONObject();
        card.put("dataType", 0);
        card.put("id", id);
        card.put("type", tip.getIntValue("type"));
        card.put("title", tip.getString("title"));
        card.put("description", tip.getString("description"));
        card.put("pics", tip.getJSONArray("pics"));
        card.put("praised", praisedBy(tip).contains(caller));
        card.put("praiseCount", praisedBy(tip).size());
        card.put("popularCount", tip.getLongValue("popularCount"));
        card.put("follow", follows(caller, creatorId));
        card.put("creator", author(creatorId));
        card.put("createAt", tip.getLongValue("createAt"));
        card.put("updateAt", tip.getLongValue("createAt"));
        card.put("createTime", date(tip.getLongValue("createAt")));
        card.put("authorLastTopicCount", others);
        card.put("privacy", tip.getBooleanValue("privacy"));
        card.put("highQuality", tip.getBooleanValue("highQuality"));
        card.put("recommendValue", tip.getBooleanValue("highQuality") ? 1 : 0);
        card.put("spoor", "buyertip.exp." + id);
        card.put("recRean", !caller.equals(creatorId) && follows(caller, creatorId) ? "你关注的人" : null);
        card.put("shareInfo", shareInfo(tip, item));
        if (item != null) {
            card.put("sellerId", item.getString("sellerId"));
            card.put("adsk", item.getString("adsk"));
            card.put("buyerExperienceItemInfo", itemInfo(item, caller));
            card.put("buyItemNum", orderCount(creatorId, item.getString("itemId"), null));
            card.put("buyNum", orderCount(creatorId, null, item.getString("sellerId")));
            card.put("itemRecRean", item.getString("interestedTitle"));
            card.put("recExptotalNum", itemTips(item.getString("itemId"), caller).size() - (visible(tip, caller) ? 1 : 0));
            card.put("shopTagInfoList", shopTags(item));
        }
        return card;
    }

    /** A compact goods card (dataType 1) for an item nobody has written about. */
    private static JSONObject goodsCard(JSONObject item, String caller) {
        JSONObject card = new JSONObject();
        card.put("dataType", 1);
        card.put("type", 1);
        card.put("sellerId", item.getString("sellerId"));
        card.put("adsk", item.getString("adsk"));
        card.put("spoor", "buyertip.item." + item.getString("itemId"));
        card.put("itemRecRean", item.getString("interestedTitle"));
        card.put("buyerExperienceItemInfo", itemInfo(item, caller));
        card.put("shopTagInfoList", shopTags(item));
        return card;
    }

    private static JSONObject cardsAnswer(List<JSONObject> cards) {
        JSONObject answer = new JSONObject();
        answer.put("buyerExperienceCards", cards);
        return answer;
    }

    private static JSONObject recommendBean(JSONObject tip, String caller) {
        JSONObject bean = new JSONObject();
        long id = tip.getLongValue("id");
        JSONObject item = find("items", "itemId", tip.getString("itemId"));
        JSONArray pics = tip.getJSONArray("pics");
        bean.put("id", id);
        bean.put("itemId", tip.getString("itemId"));
        bean.put("title", tip.getString("title"));
        bean.put("description", tip.getString("description"));
        bean.put("praiseCount", praisedBy(tip).size());
        bean.put("isPraised", praisedBy(tip).contains(caller));
        bean.put("pic", pics.isEmpty() ? (item == null ? null : item.getJSONArray("pics").getString(0)) : pics.getString(0));
        bean.put("qualityLabel", tip.getBooleanValue("highQuality") ? "优质心得" : null);
        bean.put("adsk", item == null ? null : item.getString("adsk"));
        bean.put("spoor", "buyertip.home." + id);
        bean.put("recommendValue", tip.getBooleanValue("highQuality") ? "1" : "0");
        bean.put("createAt", tip.getLongValue("createAt"));
        bean.put("detailUrl", "weidianbuyer://wdb/buyer_tips?id=" + id);
        JSONObject author = author(tip.getString("creatorId"));
        if (author != null) {
            author.remove("introduction");
        }
        bean.put("author", author);
        return bean;
    }

    private static JSONObject itemInfo(JSONObject item, String caller) {
        long origin = item.getLongValue("originPrice");
        long discount = item.getLongValue("discountPrice");
        int point = item.getIntValue("point");
        JSONObject info = new JSONObject();
        info.put("itemId", item.getString("itemId"));
        info.put("itemName", item.getString("itemName"));
        info.put("itemMainPic", item.getJSONArray("pics").getString(0));
        info.put("itemPicList", item.getJSONArray("pics"));
        info.put("itemOriginPrice", origin);
        info.put("itemPrice", item.getLongValue("price"));
        info.put("itemDiscountPrice", salePrice(item));
        info.put("hasDiscountPrice", discount > 0 && discount < origin);
        info.put("discountRate", discount > 0 && origin > 0
                ? new BigDecimal(discount * 10).divide(new BigDecimal(origin), 1, RoundingMode.HALF_UP).toPlainString() : null);
        info.put("pointItem", point > 0);
        info.put("itemPoint", String.valueOf(point));
        info.put("itemCollected", has("collects", caller, item.getString("itemId")));
        info.put("itemPromotionList", item.getJSONArray("promotions"));
        info.put("shopTagInfoList", shopTags(item));
        info.put("sellerId", item.getString("sellerId"));
        info.put("adsk", item.getString("adsk"));
        return info;
    }

    private static JSONObject author(String userId) {
        JSONObject user = find("users", "userId", userId);
        if (user == null) {
            return null;
        }
        JSONObject author = new JSONObject();
        author.put("userId", userId);
        author.put("nickName", user.getString("nickName"));
        author.put("headUrl", user.getString("headImgUrl"));
        author.put("introduction", user.getString("introduction"));
        return author;
    }

    private static JSONObject shareInfo(JSONObject tip, JSONObject item) {
        JSONArray pics = tip.getJSONArray("pics");
        String description = tip.getString("description");
        JSONObject share = new JSONObject();
        share.put("title", tip.getString("title"));
        share.put("desc", description.length() > 30 ? description.substring(0, 30) : description);
        share.put("img", !pics.isEmpty() ? pics.getString(0) : item == null ? null : item.getJSONArray("pics").getString(0));
        share.put("url", TIP_URL + tip.getLongValue("id"));
        return share;
    }

    private static JSONArray shopTags(JSONObject item) {
        JSONObject shop = find("shops", "sellerId", item.getString("sellerId"));
        return shop == null ? new JSONArray() : shop.getJSONArray("tags");
    }

    // ---- state helpers ----

    private static String caller() {
        String userId = WdLogin.getInstance().getUserId();
        return userId == null ? "" : userId;
    }

    private static String requireLogin() {
        String caller = caller();
        if (caller.isEmpty()) {
            throw new Failure(1401, "请先登录");
        }
        return caller;
    }

    private static boolean unreachable() {
        return Boolean.parseBoolean(System.getProperty("buyertip.server.unreachable"));
    }

    private static List<JSONObject> list(String key) {
        JSONArray array = data.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(String key, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject entry : list(key)) {
            if (String.valueOf(value).equals(entry.getString(field))) {
                return entry;
            }
        }
        return null;
    }

    private static JSONObject tip(long id) {
        return find("tips", "id", id);
    }

    private static boolean visible(JSONObject tip, String caller) {
        return !tip.getBooleanValue("privacy") || caller.equals(tip.getString("creatorId"));
    }

    /** The visible cards (tips and sayings) of an item. */
    private static List<JSONObject> itemTips(String itemId, String caller) {
        List<JSONObject> tips = new ArrayList<>();
        for (JSONObject tip : list("tips")) {
            if (tip.getString("itemId").equals(itemId) && visible(tip, caller)) {
                tips.add(tip);
            }
        }
        return tips;
    }

    /** A tip's tags are those of its item. */
    private static List<Integer> tagIds(JSONObject tip) {
        JSONObject item = find("items", "itemId", tip.getString("itemId"));
        List<Integer> ids = new ArrayList<>();
        if (item != null) {
            for (Object id : item.getJSONArray("tagIds")) {
                ids.add(((Number) id).intValue());
            }
        }
        return ids;
    }

    private static JSONArray praisedBy(JSONObject tip) {
        JSONArray praisedBy = tip.getJSONArray("praisedBy");
        if (praisedBy == null) {
            praisedBy = new JSONArray();
            tip.put("praisedBy", praisedBy);
        }
        return praisedBy;
    }

    private static boolean follows(String caller, String userId) {
        return has("follows", caller, userId);
    }

    private static boolean has(String key, String userId, String member) {
        JSONArray members = data.getJSONObject(key).getJSONArray(userId);
        return members != null && members.contains(member);
    }

    private static void setMember(String key, String userId, String member, boolean on) {
        JSONArray members = data.getJSONObject(key).getJSONArray(userId);
        if (members == null) {
            members = new JSONArray();
            data.getJSONObject(key).put(userId, members);
        }
        members.remove(member);
        if (on) {
            members.add(member);
        }
    }

    /** Orders of a buyer, for an item, or at a shop. */
    private static long orderCount(String buyerId, String itemId, String sellerId) {
        long count = 0;
        for (JSONObject order : list("orders")) {
            if (!order.getString("buyerId").equals(buyerId) || "closed".equals(order.getString("status"))) {
                continue;
            }
            for (Object o : order.getJSONArray("items")) {
                JSONObject line = (JSONObject) o;
                JSONObject item = find("items", "itemId", line.getString("itemId"));
                if (itemId != null ? itemId.equals(line.getString("itemId"))
                        : item != null && item.getString("sellerId").equals(sellerId)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * The order line to review: 10022 when the order has several items and none was named (the
     * order page picks one), 10021 when the order is not received, 10020 when already reviewed.
     */
    private static JSONObject orderLine(JSONObject order, String itemId) {
        JSONArray lines = order.getJSONArray("items");
        JSONObject line = null;
        if (itemId == null || itemId.isEmpty()) {
            if (lines.size() > 1) {
                throw new Failure(10022, "请在订单详情中选择要评价的商品");
            }
            line = lines.getJSONObject(0);
        } else {
            for (int i = 0; i < lines.size(); i++) {
                if (itemId.equals(lines.getJSONObject(i).getString("itemId"))) {
                    line = lines.getJSONObject(i);
                }
            }
            if (line == null) {
                throw new Failure(1404, "订单中没有该商品");
            }
        }
        if (!"received".equals(order.getString("status"))) {
            throw new Failure(10021, "确认收货后才能评价");
        }
        if (line.getBooleanValue("reviewed")) {
            throw new Failure(10020, "商品已评价");
        }
        return line;
    }

    private static long salePrice(JSONObject item) {
        long discount = item.getLongValue("discountPrice");
        return discount > 0 ? discount : item.getLongValue("price");
    }

    private static int pageSize(JSONObject req) {
        int pageSize = req.getIntValue("pageSize");
        return pageSize > 0 ? pageSize : 10;
    }

    private static <T> List<T> page(List<T> all, JSONObject req) {
        int page = Math.max(1, req.getIntValue("page"));
        int size = pageSize(req);
        long from = (long) (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static JSONObject pick(JSONObject source, String... keys) {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            copy.put(key, source.get(key));
        }
        return copy;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(time));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
