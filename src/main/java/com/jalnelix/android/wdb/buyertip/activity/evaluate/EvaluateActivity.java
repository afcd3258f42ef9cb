/*
 * Runs the screen where a buyer rates an ordered item from one to five stars, writes text and an
 * optional title, attaches up to nine images and publishes the evaluation. onCreate reads the
 * order and item ids from the route parameters, builds the views and listeners, then fires the
 * comment-info and reward requests without waiting on either. A successful comment reply replaces
 * the ids and fills the item header. Publishing either submits at once or first uploads the local
 * image files and submits the returned URLs. The reply then decides between opening the share page
 * and just notifying EvaluateTracker and closing. The score, the anonymous flag, rewardUrl,
 * commentResponse and the adapter's image list are written by UI and network callbacks and read
 * when the evaluation is submitted.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import buyertip.service.EvaluateService;
import buyertip.service.RewardService;
import buyertip.util.EvaluateTracker;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.upload.WDBUploadAgent;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.request.AddItemEvaluateRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.EvaluateGetCommentRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.PoseidonRewardsRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.AddItemEvaluateResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.EvaluateGetCommentResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.PoseidonRewardsResponse;
import com.jalnelix.android.wdb.buyertip.view.LoadingDialog;
import com.jalnelix.android.wdb.buyertip.widget.StarBarView;
import com.jalnelix.imagechooser.imageChooser.GridSpacingItemDecoration;
import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.bean.FilterImageItem;
import com.jalnelix.imagechooser.imageChooser.loader.PreviewImageLoader;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.framework.bundle.PluginPresenter;
import com.qualator.lib.imagefilter.core.FilterHelper;
import com.qualator.lib.imagefilter.core.FilterItemBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the anonymous row and the reward banner, and as the rate listener
 * for the star bar. back and publish are public (View) methods, the shape android:onClick handlers
 * take.
 */
public class EvaluateActivity extends DefaultActivity implements View.OnClickListener, StarBarView.OnRateListener {

    /**
     * Created as a field initializer, so it already exists when attachBaseContext runs before
     * onCreate and calls createContext on it.
     */
    PluginPresenter pluginPresenter = new PluginPresenter(this);

    /**
     * One dialog serves every image; setPosition is called before each show, and the menu listener
     * receives that position back.
     */
    private BottomEditDialog editDialog;

    private RecyclerView imageRecycler;

    private ImageAdapter imageAdapter;

    /**
     * Starts at 5, so an evaluation submitted without touching the stars sends 5; only
     * onRateChanged changes it, and only to 1 through 5.
     */
    private int score = 5;

    /**
     * Filled first from the route parameters, then overwritten by the server's values when
     * loadComment succeeds.
     */
    private String orderId;
    private String itemId;

    private View addImageLayout;
    private View addImageButton;
    private TextView scoreText;
    private View anonymousLayout;
    private TextView anonymousTips;
    private StarBarView starBar;
    private TextView itemTitle;
    private WdImageView itemImage;
    private ImagePicker imagePicker;
    /**
     * Flipped together with anonymousLayout's selected state in toggleAnonymous; finishPublish
     * reads this flag while submitEvaluate reads the selection.
     */
    private boolean anonymous = false;
    private EditText contentEdit;
    private TextView contentLimitWarning;
    private View titleLayout;
    private EditText titleEdit;
    private TextView titleLimitWarning;
    private WDLoadingLayout loadingLayout;
    /**
     * 商品评价信息
     */
    private EvaluateGetCommentResponse commentResponse;

    /**
     * 加载中Dialog
     */
    private LoadingDialog loadingDialog;
    /**
     * 发布按钮，避免多次发布请求进来
     */
    private TextView publishButton;
    //奖励入口
    private WdImageView rewardTipsImage;
    /**
     * Null until loadRewards finds an entry; showPositiveHint and openRewardLink both treat an
     * empty value as no reward.
     */
    private String rewardUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is told about creation before the base class runs its own onCreate.
        pluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_evaluate_activity);
        // Order matters: readParams sets the ids and picker options, initViews finds the views
        // that bindListeners and loadData then use.
        readParams();
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Clicks from the anonymous row and the reward banner both arrive here and are told apart
        // by view id.
        int id = v.getId();
        if (id == R.id.anonymous_layout) {
            toggleAnonymous();
        } else if (id == R.id.reward_tips) {
            openRewardLink();
        }
    }

    /**
     * 五星的点击事件
     */
    @Override
    public void onRateChanged(int rate) {
        // Ratings 1 to 3 take the negative hint, which hides the title row and reward banner; 4
        // and 5 take the positive hint. Any other value changes nothing. For example, rate 4 shows
        // the title row and sets score to 4, so submitEvaluate will send the title.
        switch (rate) {
            case 1:
                scoreText.setText("不喜欢");
                showNegativeHint();
                score = 1;
                break;
            case 2:
                scoreText.setText("不如预期");
                showNegativeHint();
                score = 2;
                break;
            case 3:
                scoreText.setText("一般吧");
                showNegativeHint();
                score = 3;
                break;
            case 4:
                scoreText.setText("还不错");
                showPositiveHint();
                score = 4;
                break;
            case 5:
                scoreText.setText("很喜欢");
                showPositiveHint();
                score = 5;
                break;
        }
    }

    /**
     * Dereferences commentResponse, so it is called only from loadComment's success path after
     * that field is set.
     */
    private void reportPageProperties() {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("itemId", commentResponse.itemId);
        params.put("orderId", commentResponse.orderId);
        params.put("shopId", commentResponse.sellerId);
        WDUT.appendPageProperty(EvaluateActivity.this, params);
        WDUT.postSyncPageProperty(this);
    }

    //展示4~5星的提示
    private void showPositiveHint() {
        // The stars can be tapped before the comment info arrives, so the server hint is applied
        // only once it exists.
        if (commentResponse != null) {
            contentEdit.setHint(commentResponse.hitText);
        }

        // The reward entry comes back only when a reward has loaded.
        rewardTipsImage.setVisibility(TextUtils.isEmpty(rewardUrl) ? View.GONE : View.VISIBLE);
        // The title row is visible only for 4 and 5 stars, matching submitEvaluate, which sends
        // the title only when score is above 3.
        titleLayout.setVisibility(View.VISIBLE);
    }

    //展示1~3星的提示
    private void showNegativeHint() {
        // The negative hint comes from a string resource, not from the server reply, so it works
        // before the comment info loads.
        contentEdit.setHint(getResources().getString(R.string.wdb_buyer_tips_evaluate_bad_hint));
        rewardTipsImage.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * 读取路由参数
     */
    private void readParams() {

        // Both the camelCase and the lowercase key are accepted; the camelCase value wins when it
        // is non-empty.
        orderId = mParams.get("orderId");
        if (TextUtils.isEmpty(orderId)) {
            orderId = mParams.get("orderid");
        }
        itemId = mParams.get("itemId");
        if (TextUtils.isEmpty(itemId)) {
            itemId = mParams.get("itemid");
        }
        // Only orderId is required; itemId may stay empty here and be filled later from the server
        // reply. finish only requests closing, so onCreate still goes on to initViews,
        // bindListeners and loadData after this return.
        if (TextUtils.isEmpty(orderId)) {
            finish();
            return;
        }

        // ImagePicker is reached through getInstance, so these settings outlive this screen;
        // finish turns the filter option off again. The limit of 9 is replaced in openImageChooser
        // by the number of free slots.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(true);
        imagePicker.setImageLoader(new WdImageLoader());
        imagePicker.setPreViewImageLoader(new PreviewImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(9);
        imagePicker.setCrop(false);
        imagePicker.setNeedFilter(true);
    }


    private void initViews() {
        findViewById(R.id.status_wrap).getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);
        editDialog = new BottomEditDialog();
        loadingLayout = findViewById(R.id.loading_view);

        //商品信息
        itemImage = findViewById(R.id.item_image);
        itemTitle = findViewById(R.id.evaluate_item_title);
        starBar = findViewById(R.id.star_bar);
        // Five stars share the width left after fixed margins totalling 217 dp, with 15 dp on each
        // side, 64, 60, 23 and four 10 dp gaps. Example: a 1080 px screen with dip2px giving 3 px
        // per dp leaves 1080 - 651 = 429 px, and 429 / 5 gives 85 px per star in integer division.
        int itemSize = (AppUtil.getScreenWidth(this) - AppUtil.DensityUtil.dip2px(this, 15) * 2
                - AppUtil.DensityUtil.dip2px(this, 64) - AppUtil.DensityUtil.dip2px(this, 60) - AppUtil.DensityUtil.dip2px(this, 23) - AppUtil.DensityUtil.dip2px(this, 10) * 4) / 5;
        // The size is capped at 32 dp; in the example the cap is 96 px, so 85 px stays.
        if (itemSize > AppUtil.DensityUtil.dip2px(this, 32)) {
            itemSize = AppUtil.DensityUtil.dip2px(this, 32);
        }
        starBar.setStarSize(itemSize, itemSize);
        scoreText = findViewById(R.id.item_score);

        //内容输入部分
        contentEdit = findViewById(R.id.evaluate_main_content);
        contentLimitWarning = findViewById(R.id.evaluate_limit_warning);

        //配图部分
        addImageLayout = findViewById(R.id.add_image_layout);
        addImageButton = findViewById(R.id.add_image);
        rewardTipsImage = findViewById(R.id.reward_tips);

        imageRecycler = findViewById(R.id.image_choose);
        // Selected images are laid out in a four-column vertical grid with 3 dp spacing.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false));
        imageRecycler.setHasFixedSize(true);
        imageRecycler.addItemDecoration(new GridSpacingItemDecoration(4, AppUtil.DensityUtil.dip2px(this, 3), false));

        imageAdapter = new ImageAdapter();
        final ItemTouchHelper.Callback callback = new RecItemTouchHelperCallback(imageAdapter, false, RecItemTouchHelperCallback.DRAG_UNABLE_POSITION.END);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(imageRecycler);
        // A tap opens the edit/delete dialog for that image; a long press starts a drag reorder
        // through the same ItemTouchHelper.
        imageRecycler.addOnItemTouchListener(new ItemTouchListener(imageRecycler) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (vh instanceof ImageViewHolder) {
                    // getAdapterPosition gives the index into the adapter's data, which the menu
                    // listener later uses to edit or remove that image.
                    int position = vh.getAdapterPosition();
                    Log.e("EvaluateActivity", "onItemClick:" + position);
                    editDialog.setPosition(position);
                    editDialog.show(getSupportFragmentManager(), "edit");
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                //添加图片不能被拖动
                vh.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // When getAddItemPosition returns -1, any cell can be dragged; otherwise the cell
                // at that layout position, the add-image cell per the comment above, is never
                // dragged.
                if (imageAdapter.getAddItemPosition() != -1) {
                    if (vh.getLayoutPosition() != imageAdapter.getAddItemPosition()) {
                        itemTouchHelper.startDrag(vh);
                    }
                } else {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });
        // Retry re-sends both requests; the loading layout leaves the error state only when the
        // comment request succeeds.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object o) {
                loadComment();
                loadRewards();
            }
        });
        // The adapter is set after the touch helper and the item listener are attached to the same
        // RecyclerView.
        imageRecycler.setAdapter(imageAdapter);

        titleLayout = findViewById(R.id.evaluate_content_title_layout);
        titleEdit = findViewById(R.id.evaluate_content_title);
        titleLimitWarning = findViewById(R.id.title_limit_warning);

        //匿名部分
        anonymousLayout = findViewById(R.id.anonymous_layout);
        anonymousTips = findViewById(R.id.anonymous_tips);
        anonymousLayout.setOnClickListener(this);

        loadingDialog = new LoadingDialog(EvaluateActivity.this);
        publishButton = findViewById(R.id.publish);
        View toastLayout = findViewById(R.id.toast_layout);
        // The in-page toast area starts hidden; showToast shows it for a few seconds.
        toastLayout.setVisibility(View.GONE);
        View content = findViewById(R.id.content_middle);
        // Raises the middle content above its sibling views in the parent's drawing order.
        content.bringToFront();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {

        rewardTipsImage.setOnClickListener(this);
        starBar.setRateListener(this);

        // The title row's selected state follows whether the title is non-empty, and the length
        // warning is rechecked on each edit.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("beforeTextChanged", s + " " + start + " " + count + " " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged", s + " " + start + " " + before + " " + count);

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("afterTextChanged", s.toString());
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    titleLayout.setSelected(false);
                } else {
                    titleLayout.setSelected(true);
                }
                updateTitleWarning(content);
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The warning shows from 2000 characters on; at 1999 it is hidden again.
                if (s.toString().length() >= 2000) {
                    contentLimitWarning.setVisibility(View.VISIBLE);
                } else {
                    contentLimitWarning.setVisibility(View.GONE);
                }
            }
        });
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickType 0 marks the add-image button as the source, while the publish tip
                // dialog passes 1.
                openImageChooser(v, 0);
            }
        });
        /**
         * 图片编辑
         */
        editDialog.setMenuListener(new BottomEditDialog.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v, BottomEditDialog.MENU menu, final int position) {
                // EDIT hands the whole image list to the filter screen, opened at the tapped
                // position; its result comes back under request code 1002 in onActivityResult.
                if (menu == BottomEditDialog.MENU.EDIT) {
                    List<FilterItemBean> dataList = new ArrayList<>();
                    for (FilterImageItem image : imageAdapter.getImages()) {
                        FilterItemBean item = new FilterItemBean();
                        // path is carried as originPath, and onActivityResult maps it back the
                        // other way.
                        item.newLocalPath = image.newLocalPath;
                        item.filterId = image.filterId;
                        item.originPath = image.path;
                        dataList.add(item);
                    }
                    new FilterHelper.Builder()
                            .items(dataList)
                            .position(position)
                            .build()
                            .startFilterForResult(EvaluateActivity.this, 1002);
                } else if (menu == BottomEditDialog.MENU.DELETE) {
                    // DELETE only removes the image after the user confirms in this dialog.
                    new AlertDialog.Builder(EvaluateActivity.this)
                            .setTitle("确定要删除吗？")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    imageAdapter.removeImage(position);
                                    dialog.dismiss();
                                    // When the last image is removed, the grid is swapped back for
                                    // the add-image layout.
                                    if (imageAdapter.getImages().size() == 0) {
                                        addImageLayout.setVisibility(View.VISIBLE);
                                        imageRecycler.setVisibility(View.GONE);
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
        //输入框焦点变化
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Watching starts when the title gains focus and again on each click, since a
                // click can reopen the keyboard while focus stays put.
                if (hasFocus) {
                    watchKeyboard();
                }
            }
        });
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchKeyboard();
            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While a finger is down or moving in the content box, the parent is told not
                    // to intercept, so scrolling inside the multi-line text is not taken over by
                    // the outer scroll. On ACTION_UP, interception is allowed again.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText handle the touch as usual.
                return false;
            }
        });
    }

    /**
     * 加载页面数据
     */
    private void loadData() {
        // The loading state is shown once here; only a successful comment reply switches it to
        // normal, and the reward result never touches it.
        loadingLayout.showLoading();
        loadComment();
        loadRewards();
    }

    /**
     * 获取商品评价信息
     */
    private void loadComment() {
        EvaluateGetCommentRequest commentRequest = new EvaluateGetCommentRequest();
        commentRequest.orderId = orderId;
        commentRequest.itemId = itemId;
        ThorManager.getInstance().getService(EvaluateService.class)
                .getComment(commentRequest, new ThorLifecycleCallback<EvaluateGetCommentResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, EvaluateGetCommentResponse response) {
                        // A null reply returns early and leaves the loading layout showing.
                        if (response == null) {
                            return;
                        }
                        commentResponse = response;
                        // The server's ids replace the route ids, so submitEvaluate and the
                        // tracker use these from now on.
                        orderId = commentResponse.orderId;
                        itemId = commentResponse.itemId;
                        showCommentInfo(commentResponse);
                        loadingLayout.showNormal();
                        //记录当前评价页面相关信息
                        reportPageProperties();
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // For code 10020, EvaluateTracker is notified with the current score, the
                        // server description or a fixed fallback text is shown, and the screen
                        // closes.
                        if (e.getCode() == 10020) {
                            EvaluateTracker.notifyEvaluated(EvaluateActivity.this, orderId, itemId, String.valueOf(score));
                            View errorTipsView = LayoutInflater.from(EvaluateActivity.this).inflate(R.layout.wdb_buyer_tips_evaluate_error_tips, null, false);
                            TextView errorTips = errorTipsView.findViewById(R.id.error_tips);
                            errorTips.setText(TextUtils.isEmpty(e.getDescription()) ? "商品已评价" : e.getDescription());
                            loadingLayout.showCustomView(errorTipsView);
                            finish();
                        } else if (e.getCode() == 10021) {
                            View errorTipsView = LayoutInflater.from(EvaluateActivity.this).inflate(R.layout.wdb_buyer_tips_evaluate_error_tips, null, false);
                            TextView errorTips = errorTipsView.findViewById(R.id.error_tips);
                            errorTips.setText(TextUtils.isEmpty(e.getDescription()) ? "商品不可评价" : e.getDescription());
                            loadingLayout.showCustomView(errorTipsView);
                        } else if (e.getCode() == 10022) {
                            Nav.from(EvaluateActivity.this).toUri(String.format("weidianbuyer://wdb/order_detail?orderId=%s",
                                    orderId));
                            finish();
                        } else {
                            // Any other failure shows the error state with its retry and toasts
                            // the server description.
                            loadingLayout.showError();
                            Toast.makeText(EvaluateActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void loadRewards() {
        PoseidonRewardsRequest request = new PoseidonRewardsRequest();
        // The exhibit code is sent as is; an app-version rule context is attached only when
        // EvaluateTracker returns a non-empty version.
        request.exhibitCode = "judge_write";
        String appVersionName = EvaluateTracker.getAppVersion(this);
        if (!TextUtils.isEmpty(appVersionName)) {
            PoseidonRewardsRequest.RuleContext ruleContext = new PoseidonRewardsRequest.RuleContext();
            ruleContext.appVersion = appVersionName;
            request.ruleContext = ruleContext;
        }

        ThorManager.getInstance().getService(RewardService.class)
                .getRewards(request, new ThorLifecycleCallback<PoseidonRewardsResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, PoseidonRewardsResponse response) {
                        // Only the first item of the first group is used; if any level is null or
                        // empty the banner is hidden, and rewardUrl keeps its earlier value.
                        if (response != null &&
                                response.dataList != null
                                && response.dataList.size() > 0
                                && response.dataList.get(0).dataList != null &&
                                response.dataList.get(0).dataList.size() > 0) {
                            rewardUrl = response.dataList.get(0).dataList.get(0).redirectUrl;
                            rewardTipsImage.load(response.dataList.get(0).dataList.get(0).renderImage);
                            rewardTipsImage.setVisibility(View.VISIBLE);
                        } else {
                            rewardTipsImage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        rewardTipsImage.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Asks before leaving, since the typed text and chosen images are not kept; only the positive
     * button closes the screen.
     */
    public void back(View view) {
        //退出确认
        new AlertDialog.Builder(this)
                .setTitle("确认退出吗？")
                .setMessage("退出后，所填写的内容将不会保存")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("不退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void publish(View view) {
        // With no images, a tip dialog lets the user publish anyway or go add images; with images,
        // they are uploaded first.
        if (imageAdapter.getImages().size() == 0) {
            CommonDialog.newInstance().isShowLeftButton(true)
                    .isShowTitle(true)
                    .setTitleText("小贴士")
                    .setBodyText("上传图片会获得更多的点赞哦!")
                    .setLeftButtonText("任性发布")
                    .setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.show();
                            // Submits with a null image list, skipping the upload step.
                            submitEvaluate(null);
                        }
                    })
                    .setCommonButtonText("添加图片")
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clickType 1 tags the chooser as opened from this dialog.
                            openImageChooser(v, 1);
                        }
                    })
                    .setCanQuitClickOut(true)
                    .showDialog(this);
        } else {
            // The loading dialog stays up through the upload and the submit, until a callback of
            // either dismisses it.
            loadingDialog.show();
            uploadImages();
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        List<FilterImageItem> images = imageAdapter.getImages();
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            // Null entries and images without a local path are skipped, so the upload may carry
            // fewer files than the adapter holds; three images with one missing path upload two
            // files.
            if (images.get(i) != null && !TextUtils.isEmpty(images.get(i).newLocalPath)) {
                fileList.add(new File(images.get(i).newLocalPath));
            }
        }
        // The batch is sent with the tag "wdbcomment" and 5 * 1024 * 1024 = 5,242,880 as its size
        // argument. On success the returned URLs go straight to submitEvaluate; on error the
        // dialog closes, an inline toast shows, and nothing is submitted.
        WDBUploadAgent.uploadImageBatchWithCompress(getApplicationContext(), "wdbcomment", 5 * 1024 * 1024, fileList, new WDBUploadAgent.Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> imageUrls, Map<String, String> extra) {
                submitEvaluate(imageUrls);
            }

            @Override
            public void onError(int code, String message) {
                loadingDialog.dismiss();
                showToast("图片上传失败，请稍后重试");
            }
        }, null);
    }

    /**
     * 非匿名时跳转到晒单分享的activity
     */
    private void finishPublish(String commentId, String sellerId, String itemUrl) {
        // A signed-in reviewer gets the share page filled with the text, title, first image,
        // profile and item details; an anonymous one only notifies EvaluateTracker. Both paths
        // close this screen.
        if (!anonymous) {
            String content = contentEdit.getText().toString();
            EvaluateShareActivity.ShareBean shareBean = new EvaluateShareActivity.ShareBean();
            shareBean.content = content;
            shareBean.contentTitle = titleEdit.getText().toString();
            if (imageAdapter.getImages().size() > 0) {
                // The share page gets the first image's local file path, not the uploaded URL.
                shareBean.contentMainPic = imageAdapter.getImages().get(0).newLocalPath;
            }
            shareBean.creatorHead = WdLogin.getInstance().getUserInfo().info.headImgUrl;
            shareBean.creatorName = WdLogin.getInstance().getUserInfo().info.nickName;
            // Item name, image, id and price come from the loaded comment info.
            shareBean.itemTitle = commentResponse.itemName;
            shareBean.itemPic = commentResponse.imgHead;
            shareBean.itemId = commentResponse.itemId;
            shareBean.promotionPrice = commentResponse.promotionPrice;
            shareBean.itemUrl = itemUrl;
            shareBean.commentId = commentId;
            shareBean.sellerId = sellerId;
            shareBean.rate = score;
            shareBean.orderId = orderId;
            Intent intent = new Intent(this, EvaluateShareActivity.class);
            intent.putExtra("data", shareBean);
            startActivity(intent);
        } else {
            EvaluateTracker.notifyEvaluated(EvaluateActivity.this, orderId, itemId, String.valueOf(score));
        }
        finish();
    }

    /**
     * Builds the request from the current form: text, uploaded URLs (null when publishing without
     * images), visibility, ids and score.
     */
    private void submitEvaluate(List<String> images) {
        AddItemEvaluateRequest addItemEvaluateRequest = new AddItemEvaluateRequest();
        addItemEvaluateRequest.comment = contentEdit.getText().toString();
        addItemEvaluateRequest.imgList = images;
        // isShow is 0 while the anonymous row is selected and 1 otherwise.
        addItemEvaluateRequest.isShow = anonymousLayout.isSelected() ? 0 : 1;
        addItemEvaluateRequest.itemId = itemId;
        addItemEvaluateRequest.orderId = orderId;
        addItemEvaluateRequest.score = score;
        // For example, score 4 sends the title text, while score 3 leaves title unset even if text
        // was typed while the row was visible.
        if (score > 3) {
            addItemEvaluateRequest.title = titleEdit.getText().toString();
        }

        ThorManager.getInstance().getService(EvaluateService.class)
                .addItemEvaluate(addItemEvaluateRequest, new ThorLifecycleCallback<AddItemEvaluateResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, AddItemEvaluateResponse response) {
                        loadingDialog.dismiss();
                        //页面退出前不应该能够点击
                        publishButton.setClickable(false);
                        if (response != null) {
                            NullMap extraProperties = new NullMap(2);
                            extraProperties.put("commentId", response.commentId);
                            //是否是体验提交成功
                            extraProperties.put("commentType", response.experience ? 1 : 0);
                            WDUT.trackClickEvent("publish_comment", extraProperties);
                        }
                        // 体验评论，跳转晒单分享页
                        if (response != null && response.experience) {
                            finishPublish(response.commentId, response.sellerId, response.h5Url);
                        } else {
                            EvaluateTracker.notifyEvaluated(EvaluateActivity.this, orderId, itemId, String.valueOf(score));
                            finish();
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // On failure the form stays as it was, so the user can publish again after
                        // the inline message.
                        loadingDialog.dismiss();
                        showToast(e.getDescription());
                    }
                });
    }


    public void openImageChooser(View v, int clickType) {
        NullMap params = new NullMap();
        params.put("clickType", clickType);
        WDUT.trackClickEvent("add_picture", params);

        // The picker limit is the number of free slots out of nine; with 3 images already chosen,
        // at most 6 more can be picked.
        int imageCount = imageAdapter.getImageCount();
        int maxCount = 9 - imageCount;
        imagePicker.setSelectLimit(maxCount);
        Intent intent = new Intent(this, ImageGridActivity.class);
        // The result arrives in onActivityResult under request code 1001.
        startActivityForResult(intent, 1001);
    }

    /**
     * 展示商品信息
     */
    private void showCommentInfo(EvaluateGetCommentResponse response) {
        // Fills the item header and puts the server hint text in the content box.
        itemTitle.setText(response.itemName);
        itemImage.load(response.imgHead);
        contentEdit.setHint(response.hitText);
    }

    /**
     * The flag and the row's selected state always change together, because submitEvaluate and
     * finishPublish each read a different one of the two.
     */
    private void toggleAnonymous() {
        if (anonymous) {
            anonymousLayout.setSelected(false);
            anonymousTips.setVisibility(View.GONE);
            anonymous = false;
        } else {
            anonymousLayout.setSelected(true);
            anonymousTips.setVisibility(View.VISIBLE);
            anonymous = true;
        }
    }

    /**
     * Does nothing until loadRewards has stored a non-empty link.
     */
    private void openRewardLink() {
        if (!TextUtils.isEmpty(rewardUrl)) {
            HybridClient.request(this, rewardUrl);
        }
    }

    /**
     * Handles picker results by appending them to the adapter through addImages; a null or empty
     * result shows the add-image layout instead.
     */
    private void showImages(List<FilterImageItem> images) {
        if (images == null || images.size() == 0) {
            addImageLayout.setVisibility(View.VISIBLE);
            imageRecycler.setVisibility(View.GONE);
            return;
        }
        addImageLayout.setVisibility(View.GONE);
        imageRecycler.setVisibility(View.VISIBLE);
        imageAdapter.addImages(images);
    }

    /**
     * Handles filter results by replacing the adapter's whole list through setImages, since the
     * filter screen returns every image, not just new ones.
     */
    private void addImages(List<FilterImageItem> images) {
        if (images == null || images.size() == 0) {
            addImageLayout.setVisibility(View.VISIBLE);
            imageRecycler.setVisibility(View.GONE);
            return;
        }
        addImageLayout.setVisibility(View.GONE);
        imageRecycler.setVisibility(View.VISIBLE);
        imageAdapter.setImages(images);
    }

    /**
     * Shows the message in the in-page toast area and posts a hide after 3000 ms on that view.
     */
    private void showToast(String message) {
        final View toastLayout = findViewById(R.id.toast_layout);
        TextView toastTv = findViewById(R.id.toast_text);
        toastLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                toastLayout.setVisibility(View.GONE);
            }
        }, 3000);
        toastTv.setText(message);
        toastLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 输入标题时联动监听键盘问题
     */
    private void watchKeyboard() {
        // Registers a layout listener that tells when the keyboard is open from the gap between
        // the screen height and the visible window frame.
        this.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        //获取到应用在当前界面的可视高度
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        // Example: on a 2000 px screen with a visible frame 1200 px tall, 800 px
                        // is hidden, which is more than 2000 / 3 = 666, so the keyboard counts as
                        // open.
                        int mainInvisibleHeight = AppUtil.getScreenHeight(EvaluateActivity.this) - (rect.bottom - rect.top);
                        //根据实际可视高度和没有键盘时的高度大小比较得出键盘弹出或是键盘收起的状态
                        boolean keyboardVisible = mainInvisibleHeight > AppUtil.getScreenHeight(EvaluateActivity.this) / 3;
                        if (keyboardVisible) {
                            scrollForKeyboard();
                            updateTitleWarning(titleEdit.getText().toString());
                        } else {
                            titleLimitWarning.setVisibility(View.GONE);
                            // After 100 ms the main view scrolls back to the top, undoing
                            // scrollForKeyboard.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.main).scrollTo(0, 0);
                                }
                            }, 100);
                            // The listener removes itself once the keyboard is closed; the method
                            // name differs below API 16, hence the version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });
    }

    /**
     * The title warning shows only for non-empty titles of 20 or more characters; at 19 it stays
     * hidden.
     */
    private void updateTitleWarning(String content) {
        if (TextUtils.isEmpty(content)) {
            titleLimitWarning.setVisibility(View.GONE);
        } else {
            if (content.length() >= 20) {
                titleLimitWarning.setVisibility(View.VISIBLE);
            } else {
                titleLimitWarning.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After 100 ms the main view is scrolled 500 px down so the title field sits above the
     * keyboard.
     */
    private void scrollForKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.main).scrollTo(0, 500);
            }
        }, 100);
    }


    @Override
    public void finish() {
        // Turns filtering off again on the shared picker, which readParams turned on, before the
        // screen closes.
        ImagePicker.getInstance().setNeedFilter(false);
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results count only for request 1001 with result code 1004; the chosen items are
        // read from the "extra_result_items" extra.
        if (resultCode == 1004 && requestCode == 1001) {
            ArrayList<FilterImageItem> list = (ArrayList<FilterImageItem>) data.getSerializableExtra("extra_result_items");
            showImages(list);
        }
        // Filter results count only for request 1002 with result code 2004; each FilterItemBean is
        // mapped back, originPath becoming path.
        if (resultCode == 2004 && requestCode == 1002) {
            List<FilterItemBean> selectedImages = (ArrayList<FilterItemBean>) data.getSerializableExtra("filter_result_items");
            List<FilterImageItem> dataList = new ArrayList<>();
            for (FilterItemBean image : selectedImages) {
                FilterImageItem item = new FilterImageItem();
                item.newLocalPath = image.newLocalPath;
                item.filterId = image.filterId;
                item.path = image.originPath;
                dataList.add(item);
            }

            addImages(dataList);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, a touch outside the focused EditText clears its focus and hides the
        // keyboard before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            if (clearFocusOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions skip super and go to the window first, then to onTouchEvent if the window
        // does not consume them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 根据点击的位置，监听事件是否在输入框外
     */
    public boolean clearFocusOutside(View view, MotionEvent ev) {
        // A touch counts as inside when x lies between the field's left edge and the screen width
        // and y lies within its height. Example: a field at top 400 and 100 px tall treats y = 550
        // as outside, so focus is cleared and true is returned.
        if (view != null && view instanceof EditText) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            //获取输入框当前的location位置
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int screenWidth = AppUtil.getScreenWidth(this);
            if (!(ev.getX() > left && ev.getX() < screenWidth && ev.getY() > top && ev.getY() < bottom)) {
                EditText editText = (EditText) view;
                editText.clearFocus();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The base context is wrapped by the plugin presenter before the base class attaches it.
        super.attachBaseContext(pluginPresenter.createContext(context));
    }

    @Override
    protected boolean isFullScreen() {
        // Returning true reports this screen as full-screen to the base activity.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is notified after the base class has finished its own teardown.
        pluginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // As with destroy, the presenter hears of the pause after the base class has handled it.
        pluginPresenter.onPause();
    }

    @Override
    public void setTheme(int resid) {
        int theme = pluginPresenter.getTheme(resid);
        // A theme of 0 from the presenter means it has none, so the requested theme is kept.
        super.setTheme(theme != 0 ? theme : resid);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // The next-start record is made after the activities have been launched.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees the intent before it is launched, and the two-argument form also
        // records the start in ActivityStore afterwards.
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        // This form passes the intent to the presenter and launches it, without an ActivityStore
        // record.
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // The start is recorded before the base class decides whether to launch.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
