/*
 * Shows the standalone buyer-tips page: onCreate binds the views, then loadHomeData fetches the
 * tag list and the search hint word in two independent requests. A successful tag list builds one
 * BuyerTipsHomeFragment per tag, wires them to a ViewPager and the custom tab layout, and attaches
 * the write button's listener. Each fragment reports its scroll offset back through
 * onParallaxScroll, and applyParallax moves and fades the header, search bar and tab colours from
 * that offset. Switching pages reapplies the new page's saved offset, and drag and settle flags
 * keep swipes apart from tab taps for click logging. Plugin lifecycle, theme, context and launch
 * calls are forwarded to a PluginPresenter.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsHomeListRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsHomeLikeListResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.ShadowWordResponse;
import com.jalnelix.android.wdb.buyertip.fragment.BuyerTipsHomeFragment;
import com.jalnelix.android.wdb.buyertip.widget.BuyerTipHomeTabLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.framework.bundle.PluginPresenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppCommonUtil;
import unnamed.BuyerTipsApi;
import unnamed.TipsPagerAdapter;

/**
 * 买家说的独立入口页面
 */
public class BuyerTipsHomeActivity extends DefaultActivity implements ParallaxScrollListener {

    /**
     * Built with this activity at construction, so it already exists when attachBaseContext runs
     * before onCreate; it supplies the context and theme and is told about lifecycle steps and
     * result launches.
     */
    PluginPresenter pluginPresenter = new PluginPresenter(this);
    private WDLoadingLayout loadingLayout;
    private WdImageView headImage;
    private View titleLayout;
    private View topWrapLayout, searchLayout, searchTarget;
    private TextView searchHint;

    private ImageView titleIcon, backIcon;
    private BuyerTipHomeTabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout writeLayout;

    /**
     * One fragment per tag, in tag order, so an index here is also the pager page and the tab
     * index; onPageSelected relies on that match.
     */
    private List<BuyerTipsHomeFragment> fragments = new ArrayList<>();
    /**
     * Read from the launch parameter itemsId and handed only to the first, recommend fragment;
     * stays null when no parameters were passed.
     */
    private String itemsId;
    //搜索词
    private ShadowWordResponse shadowWord;
    /**
     * 0: 下拉, 1 上滑
     */
    private int scrollState = 0;

    /**
     * Set when the user starts dragging the pager and cleared when it goes idle; together with
     * pageSettling it tells swipes apart from tab taps and page changes made in code.
     */
    private boolean pageDragging = false;
    //完整滑动
    private boolean pageSettling = false;

    /**
     * Calls pluginPresenter.onCreate before super.onCreate, then binds views, sizes the header
     * placeholders and starts loading; the pager and tabs are built later, in the load callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_home_page);

        searchLayout = findViewById(R.id.tip_home_search_layout);

        searchTarget = findViewById(R.id.tip_home_search_target);
        searchHint = findViewById(R.id.tip_home_search_hint);

        loadingLayout = findViewById(R.id.loading_layout);

        writeLayout = findViewById(R.id.write_layout);
        backIcon = findViewById(R.id.back_icon);
        tabLayout = findViewById(R.id.tab_layout);

        viewPager = findViewById(R.id.view_pager);
        titleIcon = findViewById(R.id.title_icon);
        headImage = findViewById(R.id.iv_buyer_tips_home_head);
        titleLayout = findViewById(R.id.layout_buyer_tips_home_title);
        topWrapLayout = findViewById(R.id.wrap_buyer_tips_home_top);

        // The top wrapper is made exactly as tall as the status bar; its params object is changed
        // in place before the first layout pass.
        ViewGroup.LayoutParams layoutParams = topWrapLayout.getLayoutParams();
        layoutParams.height = WDBStatusBarUtils.getStatusBarHeight(this);

        // 顶部状态栏占位需要顶开
        RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        // Pushes the loading view below a 70dp header plus the status bar; applyParallax later
        // shrinks this margin as the content scrolls.
        loadingParams.topMargin = AppCommonUtil.DipConverter.dipToPx(this, 70f)
                + WDBStatusBarUtils.getStatusBarHeight(this);

        // Must run before loadHomeData, because createFragments reads itemsId when the response
        // arrives.
        parseItemsId();

        loadHomeData();

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Retrying reruns both requests, the tag list and the search hint.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override public void onRetry(Object retryTag) {
                loadHomeData();
            }
        });

        searchTarget.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openSearch();
            }
        });
    }

    /**
     * mParams is inherited from DefaultActivity; when it is null or empty, itemsId stays null.
     */
    private void parseItemsId() {
        if (mParams == null || mParams.size() == 0) return;
        itemsId = mParams.get("itemsId");
    }

    /**
     * Always asks for page 1 with 30 entries. The tag-list and hint requests do not wait on each
     * other, so the hint can still appear when the tag list fails.
     */
    private void loadHomeData() {
        BuyerTipsHomeListRequest request = new BuyerTipsHomeListRequest();
        request.page = 1;
        request.pageSize = 30;

        // Only the tag-list request drives loadingLayout; the hint request never changes it.
        loadingLayout.showLoading();
        ThorManager.getInstance().getService(BuyerTipsApi.class)
                .queryByTagLike(request, new ThorLifecycleCallback<BuyerTipsHomeLikeListResponse>(this) {
                    @Override public void onSuccessWithLifecycle(ThorStatus thorStatus, BuyerTipsHomeLikeListResponse buyerTipsHomeLikeListResponse) {
                        handleResponse(thorStatus, buyerTipsHomeLikeListResponse);
                    }

                    public void handleResponse(ThorStatus thorStatus, BuyerTipsHomeLikeListResponse response) {
                        // A null response shows the error page with its retry, and the tabs stay
                        // unset.
                        if (response == null) {
                            loadingLayout.showError();
                            return;
                        }
                        // An empty backgroundPic falls back to the bundled default header image.
                        if (!TextUtils.isEmpty(response.backgroundPic)) {
                            headImage.load(response.backgroundPic);
                        } else {
                            headImage.load(R.drawable.wdb_buyer_tips_home_head_default_bg);
                        }
                        // contentTagList drives both the fragments and the tab titles.
                        setupTabs(response.contentTagList);
                        // The write listener is attached only after a successful load and captures
                        // this response for its jumpUrl.
                        writeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WDUT.commitClickEvent("experience_write");
                                // Nothing opens unless ensureLogin returns true. An empty jumpUrl
                                // is replaced by a fixed buyer-experience page and written back
                                // into the response, so later taps reuse it.
                                if (AppCommonUtil.ensureLogin(BuyerTipsHomeActivity.this, null)) {
                                    if (TextUtils.isEmpty(response.jumpUrl)) {
                                        response.jumpUrl = "https://h5.mall.example/m/mall/buyer-experience.html?disableHeaderRefresh=1";
                                    }
                                    HybridClient.request(BuyerTipsHomeActivity.this, response.jumpUrl);
                                }
                            }
                        });

                        loadingLayout.showNormal();
                    }

                    // Network errors get their own message; any other failure shows the default
                    // error page.
                    @Override public void onFailureWithLifecycle(ThorException e) {
                        if (e.isNetworkError()) {
                            loadingLayout.showError("网络不太顺畅哦");
                        } else {
                            loadingLayout.showError();
                        }
                    }
                });

        ThorManager.getInstance().getService(BuyerTipsApi.class).
                searchHotShadowWord(new ThorLifecycleCallback<ShadowWordResponse>(this) {
                    @Override public void onSuccessWithLifecycle(ThorStatus thorStatus, ShadowWordResponse shadowWordResponse) {
                        handleResponse(thorStatus, shadowWordResponse);
                    }

                    public void handleResponse(ThorStatus thorStatus, ShadowWordResponse response) {
                        // Stored even when null; openSearch then sends no shadow-word parameters,
                        // and the hint shows the default text.
                        shadowWord = response;
                        if (response != null) {
                            searchHint.setText(response.showKeyword);
                        } else {
                            searchHint.setText("寻找感兴趣的心得");
                        }
                    }

                    // A failed hint request leaves shadowWord unchanged and only resets the hint
                    // text.
                    @Override public void onFailureWithLifecycle(ThorException e) {
                        searchHint.setText("寻找感兴趣的心得");
                    }
                });

    }

    /**
     * Order matters: fragments first, then the adapter, then the tabs. setupWithViewPager creates
     * the tabs from the adapter, and the loop below needs those tabs to exist before it swaps in
     * custom views.
     */
    private void setupTabs(List<BuyerTipsHomeTagBean> tabs) {
        createFragments(tabs);
        viewPager.setAdapter(new TipsPagerAdapter(getSupportFragmentManager(), fragments, tabs));

        // The limit equals the tag count, so the pager retains every page and each fragment keeps
        // its scrollOffset when the user switches away.
        viewPager.setOffscreenPageLimit(tabs.size());
        tabLayout.prepareTabs();
        tabLayout.setupWithViewPager(viewPager);
        // Posted because the loop below installs the custom views; by the time this runs, tab 0
        // has its title view and gets the same bold 17sp styling as onTabSelected.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                Tab tab = tabLayout.getTabAt(0);
                if (tab != null && tab.getCustomView() != null) {
                    TextView tv = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                }
            }
        });
        // tabs.get(i) lines up with tab i because the adapter was built from the same list; each
        // custom view's parent, the tab view, is tagged with its index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(tabs.get(i).name));
                if (tab.getCustomView() != null) {
                    ((View) tab.getCustomView().getParent()).setTag(i);
                }
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the custom indicator the fractional position; for example, position 1 with
                // offset 0.5 is halfway between tabs 1 and 2.
                tabLayout.updateIndicator(position, positionOffset);
            }

            @Override public void onPageSelected(int position) {
                // pageSettling is true only for a user swipe, so this logs the change with
                // moveType 1; taps are logged in onTabSelected with moveType 0.
                if (pageSettling && tabLayout != null) {
                    Tab selectedTab = tabLayout.getTabAt(position);
                    if (selectedTab != null && !TextUtils.isEmpty(selectedTab.getText())) {
                        String tabName = selectedTab.getText().toString();
                        NullMap nullMap = new NullMap();
                        nullMap.put("tabName", tabName);
                        nullMap.put("moveType", String.valueOf(1));
                        WDUT.commitClickEvent("experience_tab", nullMap);
                    }
                }
                if (fragments != null && fragments.size() > position) {
                    // Reapplies the parallax from the newly shown fragment's stored scrollOffset,
                    // so the header matches that page; the size check skips positions past the
                    // fragment list.
                    applyParallax(fragments.get(position).scrollOffset, ParallaxStatus.middle);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
                // Dragging followed by settling marks a full user swipe. Settling without a drag,
                // such as a tab tap or a change made in code, clears both flags, and idle always
                // clears them.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pageDragging = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (pageDragging) {
                        //完整的滑动
                        pageSettling = true;
                    } else {
                        //自动滑动
                        pageDragging = false;
                        pageSettling = false;
                    }
                } else {
                    pageDragging = false;
                    pageSettling = false;
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // The selected title becomes bold 17sp; onTabUnselected restores regular 15sp.
                if (tab.getCustomView() != null) {
                    TextView tv = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                // During a swipe, onPageSelected already logged the change, so returning here
                // avoids a second event.
                if (pageDragging) {
                    //完成滑动
                    return;
                }
                String tabName = tab.getText() + "";
                NullMap nullMap = new NullMap();
                nullMap.put("tabName", tabName);
                nullMap.put("moveType", String.valueOf(0));
                WDUT.commitClickEvent("experience_tab", nullMap);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tv = tab.getCustomView().findViewById(R.id.tv_tab_title);

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    tv.setTypeface(Typeface.DEFAULT);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    /**
     * Appends to fragments rather than replacing the list. The first tag becomes the recommend tab
     * and receives itemsId as its topic ids, and every fragment reports its scrolling to this
     * activity.
     */
    private void createFragments(List<BuyerTipsHomeTagBean> tagBeans) {
        for (int i = 0; i < tagBeans.size(); i++) {
            BuyerTipsHomeFragment fragment = BuyerTipsHomeFragment.newInstance(tagBeans.get(i));
            if (i == 0) {
                fragment.setRecommend(true);
                fragment.setTopicIds(itemsId);
            } else {
                fragment.setRecommend(false);
            }
            fragment.setParallaxScrollListener(this);
            fragments.add(fragment);
        }
    }

    /**
     * Inflated with no parent, so the item layout's root layout attributes are not applied at
     * inflation.
     */
    public View createTabView(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_tab_item, null);
        TextView tv = view.findViewById(R.id.tv_tab_title);
        tv.setText(title);
        return view;
    }

    @Override public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    // 执行视差效果
    @Override public void onParallaxScroll(int parallax, ParallaxStatus status) {
        Log.e("onParallaxScroll", parallax + "");
        // Each fragment calls this with its raw scroll offset; applyParallax works on it as a
        // float.
        applyParallax(parallax, status);
    }

    /**
     * An offset of exactly 0 restores the expanded header: white tab text and icons, transparent
     * bars and scrollState 0. Any other offset moves and fades the header in proportion and sets
     * scrollState 1.
     */
    private void applyParallax(float parallax, ParallaxStatus status) {
        if (parallax == 0) {
            // 顶部状态栏占位需要顶开
            RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
            loadingParams.topMargin = AppCommonUtil.DipConverter.dipToPx(this, 70f)
                    + AppCommonUtil.getStatusBarHeight(this);

            searchLayout.setTranslationY(0);
            searchLayout.setPadding(AppCommonUtil.DipConverter.dipToPx(this, 21f),
                    searchLayout.getPaddingTop(), searchLayout.getPaddingRight(), searchLayout.getPaddingBottom());
            titleIcon.setTranslationY(0);
            headImage.setTranslationY(0);
            headImage.setAlpha(1f);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final Tab tab = tabLayout.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    TextView tabTv = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    tabTv.setTextColor(Color.parseColor("#FFFFFF"));
                    titleIcon.setImageResource(R.drawable.wdb_buyer_tips_home_title_white_icon2);
                    backIcon.setImageResource(R.drawable.wdb_buyer_tips_white_back);
                }
            }
            titleLayout.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            tabLayout.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            tabLayout.applyTransparentStyle();
            scrollState = 0;
        } else {
            // 透明度按未缩放的偏移计算
            float alpha = parallax / AppCommonUtil.DipConverter.dipToPx(this, 150f);
            parallax = parallax * 0.25f;
            headImage.setTranslationY(-parallax);
            headImage.setAlpha(1 - alpha);
            titleIcon.setTranslationY(-parallax);
            searchLayout.setTranslationY(-parallax);

            searchLayout.setPadding(AppCommonUtil.DipConverter.dipToPx(this, 30f * alpha + 21f),
                    searchLayout.getPaddingTop(), searchLayout.getPaddingRight(), searchLayout.getPaddingBottom());
            // 顶部状态栏占位需要顶开
            RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
            // The loading view's top margin shrinks by the quarter-scaled offset, truncated to
            // int, so it follows the header upwards.
            loadingParams.topMargin = AppCommonUtil.DipConverter.dipToPx(this, 70f)
                    + AppCommonUtil.getStatusBarHeight(this) - (int) parallax;

            Log.e("onParallaxScroll_status", status.toString());
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final Tab tab = tabLayout.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    TextView tabTv = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    // At alpha up to 0.5 the white text fades out (alpha 0.2 gives 0.6). Above 0.5
                    // the black text fades in and the tab layout switches to its opaque style.
                    if (alpha <= 0.5) {
                        float newAlpha = (0.5f - alpha) * 2;
                        tabTv.setTextColor(ScrollUtils.getColorWithAlpha(newAlpha, Color.parseColor("#FFFFFF")));
                        titleIcon.setImageResource(R.drawable.wdb_buyer_tips_home_title_white_icon2);
                        backIcon.setImageResource(R.drawable.wdb_buyer_tips_white_back);
                    } else {
                        float newAlpha = (alpha - 0.5f) * 2;
                        tabTv.setTextColor(ScrollUtils.getColorWithAlpha(newAlpha, Color.parseColor("#000000")));
                        backIcon.setImageResource(R.drawable.wdb_buyer_tips_back_icon);
                        tabLayout.applyOpaqueStyle();
                    }
                }
            }
            scrollState = 1;
        }
    }

    /**
     * Logs scrollState as the location (0 expanded, 1 scrolled), then opens search with an empty
     * keyword. The shadow keyword, its jumpUrl and the tab "saying" are added only after a hint
     * response has been stored.
     */
    private void openSearch() {
        NullMap nullMap = new NullMap();
        nullMap.put("location", String.valueOf(scrollState));
        WDUT.trackClickEvent("experience_search", nullMap);

        Map<String, String> params = new HashMap<>();
        params.put("keyword", "");
        if (shadowWord != null) {
            params.put("shadowWord", shadowWord.keyword);
            params.put("jumpUrl", shadowWord.jumpUrl);
            params.put("tab", "saying");
        }
        WDBRoute.searchNew(this, params);
    }

    /**
     * The presenter wraps the base context before the activity attaches it.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    /**
     * ActivityStore.detectAppTask runs after the activity has been marked finishing.
     */
    @Override public void finish() {
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    protected boolean isFullScreen() {
        return true;
    }

    /**
     * The presenter is notified after the framework's own onDestroy and, below, onPause.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        pluginPresenter.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        pluginPresenter.onPause();
    }

    //适配主体的theme
    @Override public void setTheme(int resid) {
        // A 0 from the presenter means no mapped theme, so the requested theme is kept.
        int theme = pluginPresenter.getTheme(resid);
        if (theme == 0) {
            theme = resid;
        }
        super.setTheme(theme);
    }

    @Override public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    /**
     * Tells the presenter about the intent before launching, and records the start with
     * ActivityStore afterwards.
     */
    @Override public void startActivityForResult(Intent intent, int requestCode) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
        ActivityStore.recordStartNext(this);
    }

    @Override public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Records with ActivityStore before the launch, while the other overrides record after it.
     */
    @Override public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
