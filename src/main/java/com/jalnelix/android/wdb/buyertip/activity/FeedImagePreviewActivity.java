/*
 * Shows the pictures of a list of feed cards from the intent as one full-screen pager, by
 * flattening every card's pictures into (picture URL, card index) pairs. onCreate reads the
 * intent, builds the views, scrolls the pager to the chosen picture and then wires the touch
 * listeners. Each page change rebinds the cover overlay to the card that owns the picture. Near
 * the end it requests the next page of cards and appends them. spans, the adapter items and
 * picCount have to stay in step, because each pair's second value indexes spans.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.view.cover.ItemFeedCoverLayout;
import com.jalnelix.android.wdb.buyertip.widget.PageRecyclerView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.framework.bundle.PluginPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AnimationEndCallback;
import unnamed.BuyerTipPrefs;
import unnamed.BuyerTipsApi;
import unnamed.PreviewAdapter;

/**
 * 卡片图片大图预览页
 **/
public class FeedImagePreviewActivity
        extends DefaultActivity {
    /**
     * Receives the plugin hooks forwarded by the lifecycle, context, theme and start-activity
     * overrides below.
     */
    PluginPresenter presenter = new PluginPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter.onCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_feed_image_preview_activity);

        // The order matters: initViews needs picList from initData, and initPager and
        // bindListeners need the adapter and cover layout from initViews. finish() does not stop
        // onCreate, so initPager checks spans and outerPosition again.
        initData();

        initViews();

        initPager();

        bindListeners();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time focus returns, because the system can clear these
        // visibility flags while the window is not focused.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        Window decorWin = getWindow();
        // The LAYOUT flags let the content draw under the status bar while FULLSCREEN hides it.
        // LAYOUT_STABLE keeps the insets fixed while the bar hides and shows.
        decorWin.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Cards from the intent plus any cards loaded later. The card index in each picture pair
     * points into this list.
     */
    private List<ItemFeedCardFullSpan> spans;

    private PageRecyclerView pageView;

    private ItemFeedCoverLayout coverLayout;
    private PreviewAdapter adapter;

    /**
     * Default card and feed type sent in the paging request when the intent gives none.
     */
    private int cardType = 3;

    private int feedType = 1;
    /**
     * 页面图片列表：图片地址及其所属卡片的下标
     */
    private List<Pair<String, Integer>> picList = new ArrayList<>();
    /**
     * Total number of pictures over all cards. It grows by the pictures of every card in each
     * paging response.
     */
    private int picCount;


    /**
     * Blocks a second request while one is in flight. noMore stops paging after a response with no
     * pictures. page is the page number sent next.
     */
    private boolean loading = false;
    private boolean noMore = false;
    private int page;
    private String itemId;
    private long feedId;

    private boolean guideShown = false;
    private ViewGroup guideLayout;
    private ImageView guideImage;
    /**
     * Picture index within the card at outerPosition, the picture shown first.
     */
    private int innerPosition;
    private int outerPosition;
    /**
     * Paging stays on only when the caller allows it, the page extra is nonzero and an item id can
     * be found.
     */
    private boolean fetchMore = false;

    /**
     * 初始化上一个页面的数据
     */
    private void initData() {
        // Unchecked cast of the serialized card list. A missing or empty list closes the page.
        spans = (List<ItemFeedCardFullSpan>) getIntent().getSerializableExtra("data");
        if (spans == null || spans.size() == 0) {
            finish();
            return;
        }
        fetchMore = getIntent().getBooleanExtra("needFetchMore", true);
        // 需要分页时的数据
        if (fetchMore) {
            itemId = getIntent().getStringExtra("itemId");
            feedId = getIntent().getLongExtra("id", 0);
            feedType = getIntent().getIntExtra("type", 1);
            cardType = getIntent().getIntExtra("cardType", 3);
            page = getIntent().getIntExtra("page", 0);
            // A page of 0, which is also the default, turns paging off.
            if (page == 0) {
                fetchMore = false;
            }
            // With no item id extra, the first card's item id is used. If the first card has no
            // item info, paging is turned off.
            if (TextUtils.isEmpty(itemId)) {
                if (spans.get(0).buyerExperienceItemInfo == null) {
                    fetchMore = false;
                } else {
                    itemId = spans.get(0).buyerExperienceItemInfo.itemId;
                }
            }
            // An id of 0 counts as missing, and the first card then supplies both the id and the
            // type.
            if (feedId == 0) {
                feedId = spans.get(0).id;
                feedType = spans.get(0).type;
            }
        }

        // Example: cards with 2, 0 and 3 pictures give pairs with card indexes 0,0,2,2,2 and
        // picCount 5. The card with no pictures adds nothing.
        for (int i = 0; i < spans.size(); i++) {
            ItemFeedCardFullSpan span = spans.get(i);
            if (span.pics != null && span.pics.size() > 0) {
                picCount += span.pics.size();
                for (String pic : span.pics) {
                    Pair<String, Integer> p = new Pair<>(pic, i);
                    picList.add(p);
                }
            }
        }

        innerPosition = getIntent().getIntExtra("innerPosition", 0);
        outerPosition = getIntent().getIntExtra("outerPosition", 0);

        guideShown = BuyerTipPrefs.getBooleanPref(this, "large_pic_guide", false);

        // An opening card index past the list closes the page.
        if (outerPosition >= spans.size()) {
            finish();
            return;
        }

        trackPageProperties(outerPosition);
    }

    private void initViews() {
        guideLayout = findViewById(R.id.preview_guide);
        guideImage = findViewById(R.id.preview_guide_image);
        // The first-use guide appears 1s after creation and is hidden 4s after creation. The pref
        // is then stored, so it shows only until it has been dismissed once. Tapping the guide
        // also dismisses it.
        if (!guideShown) {
            guideLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideLayout.setVisibility(View.VISIBLE);
                    startGuideAnimation();
                }
            }, 1000);

            guideLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideLayout.setVisibility(View.GONE);
                    BuyerTipPrefs.putBooleanPref(FeedImagePreviewActivity.this, "large_pic_guide", true);
                }
            }, 4000);
        }

        pageView = findViewById(R.id.image_pager);
        coverLayout = findViewById(R.id.tips_layout);

        adapter = new PreviewAdapter();
        pageView.setAdapter(adapter);
        adapter.setItems(picList);

        // Overlay for the like effect, added to the cover layout as a 123dp square.
        // showPraiseEffect reuses its FrameLayout params to position it.
        praiseView = new ImageView(this);
        praiseView.setImageResource(R.drawable.wdb_buyer_tips_praise_effect_animation_list);
        if (praiseView.getParent() != null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppUtil.DensityUtil.dip2px(getApplicationContext(), 123), AppUtil.DensityUtil.dip2px(getApplicationContext(), 123));
        coverLayout.addView(praiseView, lp);
    }

    private void initPager() {
        if (spans == null) {
            finish();
            return;
        }
        if (outerPosition >= spans.size()) {
            finish();
            return;
        }
        // Example: with cards of 2, 0 and 3 pictures, outer 2 and inner 1 give 2+0+1 = 3.
        int globalIndex = calcGlobalPicIndex(outerPosition, innerPosition);
        pageView.scrollToPosition(globalIndex);
        coverLayout.bind(spans.get(outerPosition), globalIndex, picCount);

        pageView.setPageChangeListener(new PageRecyclerView.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the flat page position back to its card through the pair's card index.
                int cardIndex = adapter.getItems().get(position).second;
                ItemFeedCardFullSpan span = spans.get(cardIndex);
                coverLayout.bind(span, position, picCount);
                // Loads more once within three pictures of the end. With picCount 20, positions 16
                // to 19 trigger it, since 20-1-16 = 3.
                if (picCount - 1 - position <= 3) {
                    loadMoreFeeds();
                }
                trackPageProperties(cardIndex);
                WDUT.trackClickEvent("pic_slide");
            }
        });

        // Also checks on open, in case the first picture shown is already near the end.
        if (picCount - 1 - globalIndex <= 3) {
            loadMoreFeeds();
        }
    }

    private void trackPageProperties(int position) {
        if (position >= spans.size()) {
            return;
        }
        ItemFeedCardFullSpan span = spans.get(position);
        if (span != null) {
            // Adds the shown card's shop, item, experience id and content type to the page
            // properties, with a null item id when the card has no item info.
            Map properties = new NullMap();
            properties.put("shopId", span.sellerId);
            properties.put("itemId", span.buyerExperienceItemInfo != null ? span.buyerExperienceItemInfo.itemId : null);
            properties.put("experienceId", String.valueOf(span.id));
            properties.put("contentType", String.valueOf(span.type));

            WDUT.appendPageProperty(this, properties);
        }
    }

    private void bindListeners() {
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
                BuyerTipPrefs.putBooleanPref(FeedImagePreviewActivity.this, "large_pic_guide", true);
            }
        });

        // A double tap in the top 80dp strip is not consumed. Elsewhere it likes the card through
        // the cover layout and plays the effect at the tap point.
        adapter.setListener(new PreviewAdapter.PreviewTouchListener() {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {

                if (coverLayout == null) {
                    return false;
                }
                if (ev.getY() < AppUtil.DensityUtil.dip2px(FeedImagePreviewActivity.this, 80)) {
                    return false;
                }
                coverLayout.likeIfNotPraised();
                showPraiseEffect(ev.getX(), ev.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                // A single tap below the top 80dp closes the page unless the like animation is
                // still running, so a tap during the effect does not exit.
                if (ev.getY() > AppUtil.DensityUtil.dip2px(FeedImagePreviewActivity.this, 80)) {
                    if (((AnimationDrawable) praiseView.getDrawable()).isRunning()) {
                        return false;
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Adds up the picture counts of all cards before outerPosition, then adds innerPosition.
     * innerPosition is not checked against the card's picture count.
     */
    private int calcGlobalPicIndex(int outerPosition, int innerPosition) {
        int sum = 0;
        for (int i = 0; i < outerPosition; i++) {
            ItemFeedCardFullSpan span = spans.get(i);
            if (span.pics != null && span.pics.size() > 0) {
                sum += span.pics.size();
            }
        }
        sum += innerPosition;
        return sum;
    }

    private void trackPraiseEvent() {
        Map properties = new NullMap(2);
        properties.put("clickType", String.valueOf(0));
        properties.put("praiseType", String.valueOf(0));
        WDUT.trackClickEvent("pic_praise", properties);
    }

    private ImageView praiseView;

    public void showPraiseEffect(float x, float y) {
        // Centers the effect on the touch point. Example: x = 300 with a width of 369px gives
        // leftMargin 300 - 184 = 116, using integer division.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) praiseView.getLayoutParams();
        params.leftMargin = (int) x - params.width / 2;
        params.topMargin = (int) y - params.height / 2;
        praiseView.requestLayout(); // relayout image view
        startPraiseAnimation();
        trackPraiseEvent();
    }

    private void startPraiseAnimation() {
        final AnimationDrawable animation = (AnimationDrawable) praiseView.getDrawable();
        // Rewinds first: the new callback would take the last frame of a former run as its end.
        animation.setVisible(true, true);
        // On the last frame the callback stops and hides the drawable. isRunning then reports
        // false, so single taps close the page again.
        animation.setCallback(new AnimationEndCallback(animation, praiseView) {
            @Override
            public void onLastFrame() {
                animation.stop();
                animation.setVisible(false, false);
            }
        });
        // One-shot, so the effect plays once per like instead of looping.
        animation.setOneShot(true);
        animation.start();
    }

    private void startGuideAnimation() {
        // The guide image must hold an AnimationDrawable, or this cast fails.
        AnimationDrawable animation = (AnimationDrawable) this.guideImage.getDrawable();
        animation.start();
    }

    /**
     * 当快接近末尾时自动获取更多
     */
    private void loadMoreFeeds() {
        if (loading || noMore) {
            return;
        }
        if (!fetchMore) {
            return;
        }
        loading = true;

        // Requests the next 10 cards for the same item and feed, starting from the stored page
        // number.
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        request.itemId = itemId;
        request.id = String.valueOf(feedId);
        request.type = feedType;
        request.cardType = cardType;
        request.page = page;
        request.pageSize = 10;
        request.cpcNeedCharge = true;
        BuyerTipsApi api = ThorManager.getInstance().getService(BuyerTipsApi.class);
        // The callback is tied to this activity's lifecycle.
        api.recContentListMp(request, new ThorLifecycleCallback<BuyerTipsMPFeedResponse>(this) {
            public void onSuccessWithLifecycle(ThorStatus status, BuyerTipsMPFeedResponse response) {
                onResponse(status, response);
            }

            public void onResponse(ThorStatus status, BuyerTipsMPFeedResponse response) {
                if (response == null || response.buyerExperienceCards == null) {
                    return;
                }
                List<ItemFeedCardFullSpan> feeds = response.buyerExperienceCards;
                if (feeds.size() == 0) {
                    return;
                }
                List<Pair<String, Integer>> newPics = new ArrayList<>();
                // 新卡片追加在现有列表之后
                int firstNewCard = spans.size();
                for (int i = 0; i < feeds.size(); i++) {
                    ItemFeedCardFullSpan span = feeds.get(i);
                    if (span.pics != null && span.pics.size() > 0) {
                        picCount += span.pics.size();
                        for (String pic : span.pics) {
                            Pair<String, Integer> pair = new Pair<>(pic, firstNewCard + i);
                            newPics.add(pair);
                        }
                    }
                }
                // A response with no pictures ends paging, and its cards are not appended.
                // Otherwise the cards, pictures and total all grow together and page advances.
                if (newPics.size() == 0) {
                    noMore = true;
                } else {
                    spans.addAll(feeds);
                    adapter.appendItems(newPics);
                    coverLayout.setPageTotal(adapter.getItemCount());
                    page++;
                }
                loading = false;
            }

            // On failure a toast is shown and loading is cleared, so a later page change can
            // retry.
            public void onFailureWithLifecycle(ThorException e) {
                ToastManager.appDefaultToast(getApplicationContext(), e);
                loading = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1001 and 1002 hand a successful follow or praise result to the cover
        // layout.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            coverLayout.handleFollowClick();
        }
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            coverLayout.togglePraise();
        }
    }

    // Hook for Plugin
    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by the plugin presenter before the activity attaches to it.
        super.attachBaseContext(presenter.createContext(base));
    }

    @Override
    public void finish() {
        super.finish();
        // Reports the finished activity to ActivityStore after the normal finish.
        ActivityStore.detectAppTask(this);
    }

    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void setTheme(int resId) {
        // A plugin theme of 0 means no override, so the requested theme is used.
        int theme = presenter.getTheme(resId);
        super.setTheme(theme != 0 ? theme : resId);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle bundle) {
        super.startActivities(intents, bundle);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees the intent before it starts, and ActivityStore records the start
        // afterwards.
        presenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        presenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
