/*
 * Renders the header of a buyer-tip detail screen from a BuyerTipsCardResponse. It shows an image
 * pager, the author's avatar, name, level badge and follow button, the article text with view
 * count and reader avatars, the linked goods card with its prices, and a list of the goods' other
 * tips. The constructor inflates the layout, looks up the child views and attaches the
 * follow-status listener. bindData then fills each part, shows or hides it, and wires click
 * handlers to goods detail, the author profile and follow. authorInfo and followClicked are shared
 * between bindData, the click handlers and the follow-status callbacks, and when more than one tip
 * exists bindData starts list polling that stopTipsPolling halts.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.LinearCircleLayout;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsCardResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsResponse;
import com.jalnelix.android.wdb.buyertip.widget.GoodsAdvertiseViewPager;
import com.jalnelix.android.wdb.buyertip.widget.WDBuyerEllipsizeText;
import com.jalnelix.android.wdb.buyertip.widget.advertise.AdvertiseItem;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import buyertip.adapter.BuyerTipsAdapter;
import buyertip.util.BuyerTipsCheckUtils;
import buyertip.util.BuyerTipsUtils;
import buyertip.util.PriceFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyerTipsHeadView extends LinearLayout {
    private GoodsAdvertiseViewPager slidingImage;
    private GoodsAdvertiseViewPager.GoodsAdapter pagerAdapter;
    private WdImageView userHeader;
    private WDBuyerEllipsizeText userName;
    private ImageView userTagView;
    private TextView articleTitle;
    private TextView articleContent;
    private TextView articleTime;
    private TextView articleRead;
    private WdImageView tipsImage;
    private TextView itemName;
    private TextView itemPrice;
    private TextView itemOriginPrice;
    private RelativeLayout userInfoLayout;
    private View tipsDetail;
    private View tipsListTitle;
    private TextView tipsCountText;
    private AutoPollRecyclerView tipsList;
    private View userItemArea;
    /**
     * Context given to the constructor; used for drawables, routing and dp conversion alongside
     * getContext().
     */
    private Context context;
    private View userItemTipsArea;
    /**
     * Creator of the most recently bound tip; null until bindData runs or when the tip has no
     * creator, and each handler that reads it checks for null first.
     */
    private BuyerTipsResponse.AuthorInfo authorInfo;
    private LinearCircleLayout userIcons;
    private View userReadArea;
    private CommonCollectBtn userFollowButton;
    private TextView writeTipsCountText;
    /**
     * Set when the follow button reports a UI-side change and cleared after the next accepted
     * server callback, so that callback can tell a follow that came after a UI callback from one
     * that did not.
     */
    private boolean followClicked=false;

    public BuyerTipsHeadView(Context context) {
        this(context,null);
    }

    public BuyerTipsHeadView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // initViews must run first: bindCollectListener uses userFollowButton, which is only
        // assigned there.
        initViews();
        bindCollectListener();
    }

    private void initViews() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflate(getContext(), R.layout.wdb_buyer_tips_head_layout, this);
        userHeader= (WdImageView) findViewById(R.id.user_header);
        tipsImage= (WdImageView) findViewById(R.id.tips_img);
        userName= (WDBuyerEllipsizeText) findViewById(R.id.user_name);
        userTagView= (ImageView) findViewById(R.id.user_tag);
        writeTipsCountText= (TextView) findViewById(R.id.user_write_tips_count_tv);
        articleTitle= (TextView) findViewById(R.id.article_title);
        articleContent= (TextView) findViewById(R.id.article_content);
        articleRead= (TextView) findViewById(R.id.article_read);
        articleTime= (TextView) findViewById(R.id.article_time);
        itemName= (TextView) findViewById(R.id.tips_detail_item_name);
        aboutLayout= (LinearLayout) findViewById(R.id.about_layout);
        itemPrice= (TextView) findViewById(R.id.tips_detail_item_price);
        itemOriginPrice= (TextView) findViewById(R.id.tips_detail_item_origin_price);
        slidingImage= (GoodsAdvertiseViewPager) findViewById(R.id.sliding_img);
        userInfoLayout= (RelativeLayout) findViewById(R.id.user_info_layout);
        tipsDetail=findViewById(R.id.tips_detail);
        userItemArea=findViewById(R.id.user_item_area);
        userItemTipsArea=findViewById(R.id.user_item_tips_area);
        tipsListTitle=findViewById(R.id.tips_detail_tips_list_title);
        tipsCountText= (TextView) findViewById(R.id.tips_detail_tips_count);
        tipsList= (AutoPollRecyclerView) findViewById(R.id.tips_detail_tips_list);
        userIcons= (LinearCircleLayout) findViewById(R.id.user_icons);
        userReadArea=findViewById(R.id.user_read_area);
        userFollowButton= (CommonCollectBtn) findViewById(R.id.user_follow);
        slidingImage.setCircleViewPagerLayout(2);
        // The pager is set to neither recycle nor auto-play its pages.
        slidingImage.setRecyclePlay(false);
        slidingImage.setAutoPlay(false);
    }

    private void bindCollectListener(){
        userFollowButton.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String userId, boolean status) {
                // Marks the change as UI-driven before the server result arrives, and tracks
                // followType 1 for a follow and 0 for an unfollow.
                followClicked=true;
                Map<String,Object> params=new NullMap();
                params.put("followType",status?1:0);
                WDUT.trackClickEvent("usercard_follow",params);
            }

            @Override
            public void onServerCallback(String userId, boolean status) {
                // Results are ignored when no author is bound or either user id is empty; in that
                // case followClicked also stays set.
                if(authorInfo!=null&&!TextUtils.isEmpty(authorInfo.userId)&&!TextUtils.isEmpty(userId)){
                    // A confirmed follow keeps the button visible only if a UI callback came first
                    // and hides it otherwise; an unfollow shows it again.
                    if(status){
                        if(followClicked){
                            userFollowButton.setVisibility(VISIBLE);
                        }else{
                            userFollowButton.setVisibility(GONE);
                        }
                    }else{
                        userFollowButton.setVisibility(VISIBLE);
                    }
                    followClicked=false;
                }
            }
        });
    }
    /**
     * Assigned in initViews, so setAboutVisible works as soon as the constructor has returned.
     */
    private LinearLayout aboutLayout;
    public void setAboutVisible(boolean visible){
        aboutLayout.setVisibility(visible?VISIBLE:GONE);
    }
    /**
     * Binds one response; responseCard.currentExperience must be non-null because its fields are
     * read without checks. The click handlers capture this call's tipDetail, so a later bindData
     * replaces them.
     */
    public void bindData(BuyerTipsCardResponse responseCard,boolean autoFollow){
        final BuyerTipsResponse tipDetail=responseCard.currentExperience;
        authorInfo=tipDetail.creator;
        // There is no creator, or the creator is the logged-in user. In that case the author count
        // and follow button are hidden.
        boolean isSelf=tipDetail.creator==null||WdLogin.getInstance().isLogin()&&WdLogin.getInstance().getUserId().equals(tipDetail.creator.userId);
        // && binds tighter than ||, so a null creator makes isSelf true without calling getUserId,
        // and the else branch below only runs with a non-null creator.
        if(isSelf){
            writeTipsCountText.setVisibility(GONE);
            userFollowButton.setVisibility(GONE);
        }else{
            // A count of 0 hides the text, a count above 999 is capped (1500 shows 999+), and any
            // other count is shown as is (42 shows 42).
            if(tipDetail.authorLastTopicCount==0){
                writeTipsCountText.setVisibility(GONE);
            }else if(tipDetail.authorLastTopicCount>999){
                writeTipsCountText.setVisibility(VISIBLE);
                SpannableStringBuilder text=new SpannableStringBuilder();
                text.append("Ta还有999+篇心得");
                writeTipsCountText.setText(text);
            }else{
                writeTipsCountText.setVisibility(VISIBLE);
                SpannableStringBuilder text=new SpannableStringBuilder();
                text.append( String.format("Ta还有%s篇心得", String.valueOf(tipDetail.authorLastTopicCount)));
                writeTipsCountText.setText(text);
            }
            // The follow state seeds the button; an author already followed gets no button.
            userFollowButton.setStatus(tipDetail.follow);
            userFollowButton.setUserId(tipDetail.creator.userId);
            if(tipDetail.follow)
                userFollowButton.setVisibility(GONE);
            else userFollowButton.setVisibility(VISIBLE);
            // autoFollow calls handleFollow directly, without the login check that followAuthor
            // performs.
            if(!tipDetail.follow&&autoFollow) userFollowButton.handleFollow();
        }
        // With no other tips, the list and its title are hidden and the goods card is restyled:
        // white background, margins of -5dp above and 10dp below, and a 9dp top margin on the item
        // area. The LayoutParams objects are edited in place.
        if (responseCard.totalCount==0){
            tipsListTitle.setVisibility(GONE);
            tipsList.setVisibility(GONE);
            tipsDetail.setBackgroundColor(Color.WHITE);
            LayoutParams detailLayParams= (LayoutParams) tipsDetail.getLayoutParams();
            detailLayParams.setMargins(0,-BuyerTipsUtils.DensityUtils.dp2px(getContext(),5.0F),0,BuyerTipsUtils.DensityUtils.dp2px(getContext(),10.0F));
            userItemArea.setBackgroundResource(R.drawable.wdb_buyer_tips_detail_card_goods_bg_normal);
            LayoutParams areaParams= (LayoutParams) userItemArea.getLayoutParams();
            areaParams.topMargin= BuyerTipsUtils.DensityUtils.dp2px(getContext(),9.0F);
        }
        // A negative totalCount matches neither branch and leaves both views as they were.
        if(responseCard.totalCount>0){
            tipsListTitle.setVisibility(VISIBLE);
            tipsList.setVisibility(VISIBLE);
            String tipsCount=String.valueOf(responseCard.totalCount);
            // Caps the displayed count, e.g. 1200 becomes 999+.
            if(responseCard.totalCount>999){
                tipsCount="999+";
            }
            tipsCountText.setText(String.format("这个商品还有%s篇买家心得",tipsCount));
            BuyerTipsAdapter tipsAdapter=new BuyerTipsAdapter();
            tipsAdapter.setData(responseCard.experienceList);
            ScrollSpeedLinearLayoutManager manager = new ScrollSpeedLinearLayoutManager(getContext());
            tipsList.setLayoutManager(manager);
            tipsList.setAdapter(tipsAdapter);
            // One tip gets a 40dp collapsed row with no polling; two or more get a 70dp expanded
            // list that starts auto-scrolling.
            if(responseCard.totalCount==1){
                tipsList.getLayoutParams().height= AppUtil.DensityUtil.dip2px(getContext(),40.0F);
                tipsAdapter.setExpanded(false);
            }else{
                tipsList.getLayoutParams().height= AppUtil.DensityUtil.dip2px(getContext(),70.0F);
                tipsAdapter.setExpanded(true);
                tipsList.startPolling();
            }
        }


        // Each picture URL serves both as the image and as the item's link; a negative ratio is
        // replaced by 1.
        if(tipDetail.pics!=null&&tipDetail.pics.size()>0){
            List<AdvertiseItem> imgList=new ArrayList<>();
            for(String url:tipDetail.pics){
                AdvertiseItem item=new AdvertiseItem();
                item.imageUrl=url;
                item.url=url;
                if(item.ratio<0) item.ratio=1f;
                imgList.add(item);
            }
            pagerAdapter=new GoodsAdvertiseViewPager.GoodsAdapter(getContext(),slidingImage,3,imgList);
            slidingImage.setPagerAdapter(pagerAdapter);
            slidingImage.setupPager();
        }else{
            // Without pictures the pager is left unset and the user info block is pushed down 75dp
            // instead.
            LayoutParams layoutParams= (LayoutParams) userInfoLayout.getLayoutParams();
            layoutParams.setMargins(0, BuyerTipsUtils.DensityUtils.dp2px(context,75.0F),0,0);
            userInfoLayout.setLayoutParams(layoutParams);
        }
        if(tipDetail.creator!=null){
            userHeader.load(tipDetail.creator.headUrl);
            userName.setText(tipDetail.creator.nickName);
        }
        // Levels 0 to 3 each pick a badge drawable; any other level hides the badge.
        switch (tipDetail.creatorLevel){
            case 0:
                userTagView.setVisibility(VISIBLE);
                userTagView.setImageDrawable(context.getResources().getDrawable(R.drawable.wdb_buyer_tips_label_normal));
                break;
            case 1:
                userTagView.setVisibility(VISIBLE);
                userTagView.setImageDrawable(context.getResources().getDrawable(R.drawable.wdb_buyer_tips_label_silver));
                break;
            case 2:
                userTagView.setVisibility(VISIBLE);
                userTagView.setImageDrawable(context.getResources().getDrawable(R.drawable.wdb_buyer_tips_label_gold));
                break;
            case 3:
                userTagView.setVisibility(VISIBLE);
                userTagView.setImageDrawable(context.getResources().getDrawable(R.drawable.wdb_buyer_tips_label_black));
                break;
            default:
                userTagView.setVisibility(GONE);
                break;
        }
        if(TextUtils.isEmpty(tipDetail.title)){
            articleTitle.setVisibility(GONE);
        }else{
            articleTitle.setText(tipDetail.title);
            articleTitle.setVisibility(VISIBLE);
        }
        articleContent.setText(tipDetail.description);
        // Private tips prefix the time with the only-visible-to-self label, hide the reader area
        // and leave articleRead unset.
        if(tipDetail.privacy){
            articleTime.setText("仅自己可见 · "+tipDetail.createTime);
            userReadArea.setVisibility(GONE);
        }else{
            articleTime.setText(tipDetail.createTime);
            // counts of 10000 and more are shown in units of ten thousand ("w")
            String read="";
            // For example, 12345 is not a multiple of 10000, so 1.2345 is printed with one decimal
            // as 1.2w; 20000 prints as 2w; 9999 stays 9999.
            if(tipDetail.popularCount>=10000){
                if(tipDetail.popularCount%10000!=0){
                    read=String.format("%.1f",tipDetail.popularCount/10000.0)+"w";
                }else{
                    read=""+tipDetail.popularCount/10000+"w";
                }
            }else{
                read=""+tipDetail.popularCount;
            }
            articleRead.setText("浏览"+read);
            // Reader avatars appear only when at least six readers are listed; each reader's
            // headUrl goes to userIcons in list order.
            if(tipDetail.popularUserList==null||tipDetail.popularUserList.size()<6){
                userReadArea.setVisibility(GONE);
            }else{
                List<String> imgs=new ArrayList<>();
                for(BuyerTipsResponse.AuthorInfo user:tipDetail.popularUserList){
                    imgs.add(user.headUrl);
                }
                userIcons.setData(imgs);
                userReadArea.setVisibility(VISIBLE);
            }
        }
        // Without item info the goods card is hidden and no price text is set.
        if(tipDetail.buyerExperienceItemInfo!=null){
            if(tipDetail.buyerExperienceItemInfo.itemMainPic!=null){
                tipsImage.load(tipDetail.buyerExperienceItemInfo.itemMainPic);
            }
            if(tipDetail.buyerExperienceItemInfo.itemName!=null) itemName.setText(tipDetail.buyerExperienceItemInfo.itemName);

            // Each stored price is divided by 100.0 before formatting, e.g. 1999 becomes 19.99.
            String itemOriPrice=PriceFormatUtils.formatPrice(Double.valueOf(tipDetail.buyerExperienceItemInfo.itemOriginPrice)/100.0);
            String itemPrices=PriceFormatUtils.formatPrice(Double.valueOf(tipDetail.buyerExperienceItemInfo.itemPrice)/100.0);
            String discountPrice=PriceFormatUtils.formatPrice(Double.valueOf(tipDetail.buyerExperienceItemInfo.itemDiscountPrice)/100.0);
            // There are four cases. A points item with a discount shows itemPrice plus points over
            // the discount price. A points item without a discount shows it over the original
            // price. A discounted normal item shows the discount over a struck-through original.
            // Any other item shows only the original price.
            if(tipDetail.buyerExperienceItemInfo.pointItem&&tipDetail.buyerExperienceItemInfo.hasDiscountPrice){
                itemPrice.setText("￥"+itemPrices+"+"+tipDetail.buyerExperienceItemInfo.itemPoint+"积分");
                itemOriginPrice.setText("￥"+discountPrice);
            }else if(tipDetail.buyerExperienceItemInfo.pointItem){
                itemPrice.setText("￥"+itemPrices+"+"+tipDetail.buyerExperienceItemInfo.itemPoint+"积分");
                itemOriginPrice.setText("￥"+itemOriPrice);
            }else{
                if(tipDetail.buyerExperienceItemInfo.hasDiscountPrice){
                    itemPrice.setText("￥"+discountPrice);
                    itemOriginPrice.setText("￥"+itemOriPrice);
                    itemOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else{
                    itemPrice.setText("￥"+itemOriPrice);
                    itemOriginPrice.setVisibility(GONE);
                }
            }
            tipsDetail.setVisibility(VISIBLE);
        }else{
            tipsDetail.setVisibility(GONE);
        }
        // Both goods areas open goods detail at tab index 1 when the item passes isItemValid and
        // show an item-deleted toast otherwise; they differ only in the event they track.
        userItemTipsArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BuyerTipsCheckUtils.isItemValid(tipDetail.buyerExperienceItemInfo)){
                    Map<String,String> params=new HashMap<>();
                    params.put("product_id",tipDetail.buyerExperienceItemInfo.itemId);
                    params.put("tabIndex",String.valueOf(1));
                    WDBRoute.goodsDetail(context,params);
                    WDUT.trackClickEvent("more_experience");
                }else{
                    Toast.makeText(v.getContext(),"商品已被删除",Toast.LENGTH_SHORT).show();
                }
            }
        });
        userItemArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BuyerTipsCheckUtils.isItemValid(tipDetail.buyerExperienceItemInfo)){
                    Map<String,String> params=new HashMap<>();
                    params.put("product_id",tipDetail.buyerExperienceItemInfo.itemId);
                    params.put("tabIndex",String.valueOf(1));
                    WDBRoute.goodsDetail(context,params);
                    Map<String,Object> uts=new NullMap();
                    uts.put("itemId",tipDetail.buyerExperienceItemInfo.itemId);
                    WDUT.trackClickEvent("itemcard_item",uts);
                }else{
                    Toast.makeText(v.getContext(),"商品已被删除",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Opens the author's profile route with sourceType 3 and tracks the tap; authorInfo is
        // read at tap time, so it reflects the latest bindData.
        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(authorInfo!=null){
                    Nav.from(v.getContext()).toUri("weidianbuyer://wdb/person_profile?userId="+authorInfo.userId+"&sourceType=3");
                    Map<String,Object> params=new NullMap();
                    params.put("userId",authorInfo.userId);
                    WDUT.trackClickEvent("usercard_icon",params);
                }
            }
        });
        // Taps on the follow button go through followAuthor.
        userFollowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                followAuthor();
            }
        });
    }


    /**
     * Follows only when an author with a non-empty id is bound and checkLogin returns true; the
     * follow itself is left to the button's handleFollow.
     */
    public void followAuthor(){
        if(authorInfo!=null&&!TextUtils.isEmpty(authorInfo.userId)&&BuyerTipsCheckUtils.checkLogin(getContext(), 1002)){
            userFollowButton.handleFollow();
        }
    }

    /**
     * Returns the pager's laid-out height, which is 0 before the first layout pass.
     */
    public int getImageHeight(){
        return slidingImage.getHeight();
    }

    /**
     * Stops the auto-scroll that bindData starts for lists of two or more tips.
     */
    public void stopTipsPolling(){
        if(tipsList!=null) tipsList.stopPolling();
    }
}
