/*
 * Binds one recommendation card. The main picture is sized to half the screen width with its
 * aspect ratio clamped, and the title, description, author, praise state and an optional quality
 * label are filled from the bean. The bean from the latest bind is kept in recommend; both click
 * handlers read it at click time, and praise and unpraise change it in place. Tapping the praise
 * area toggles the praise after a login check, updating the bean and views first and then calling
 * the praise service. Tapping the card opens the detail page by URI and records a
 * relate_experience event.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.text.EllipsizeText;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsRecommendBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class RecommendViewHolder  extends BaseViewHolder {
    private WdImageView mainPic;
    private WdImageView userIcon;
    private EllipsizeText title;
    private EllipsizeText content;
    private TextView userName;
    private ImageView praiseIcon;
    private TextView praiseText;
    private LinearLayout praiseLayout;
    private TextView qualityLabel;
    /**
     * The bean of the latest bind; praise and unpraise change its isPraised and praiseCount
     * directly, so the change is seen on the next bind of the same bean.
     */
    private BuyerTipsRecommendBean recommend;
    private Context context;

    /**
     * Read once in the constructor and used to bound the picture height.
     */
    private int screenHeight;
    private int screenWidth;


    public RecommendViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        mainPic = itemView.findViewById(R.id.main_pic);
        userIcon = itemView.findViewById(R.id.user_icon);
        title = itemView.findViewById(R.id.title);
        content = itemView.findViewById(R.id.content);
        userName = itemView.findViewById(R.id.user_name);
        praiseIcon = itemView.findViewById(R.id.user_praise_icon);
        praiseText = itemView.findViewById(R.id.user_praise_txt);
        praiseLayout = itemView.findViewById(R.id.user_praise_layout);
        qualityLabel = itemView.findViewById(R.id.recommend_label);

        screenHeight = itemView.getContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;

        float radius = AppCommonUtil.DipConverter.dipToPx(context, 6);
        // Only the two top corners are rounded, by 6dp.
        mainPic.setCornersRadius(radius, radius, 0, 0);
    }


    public void bind(BuyerTipsRecommendBean bean, final int position) {
        recommend = bean;
        float aspectRegular = 1;
        // The ratio, width over height, comes from the picture URL path, with 1 passed as the
        // fallback.
        aspectRegular = WdImageUrl.from(recommend.pic).getRatioInPath(aspectRegular);
        //限制图长宽比
        if (aspectRegular > 1.34) {
            aspectRegular = 1.33f;
        } else if ((int) ((screenWidth/ 2) / aspectRegular) > (screenHeight / 2)) {
            aspectRegular = (screenWidth / 2) / (float) (screenHeight / 2);
        }
        LinearLayout.LayoutParams picParam = (LinearLayout.LayoutParams) mainPic.getLayoutParams();

        // The height is half of the screen width less 46dp, divided by the ratio; at density 3
        // that is (1080 - 138) / 2 = 471, and 471 / 0.5625 gives 837 pixels.
        picParam.height = (int) ((screenWidth - AppCommonUtil.DipConverter.dipToPx(itemView.getContext(), 38 + 8)) / 2 / aspectRegular);
        mainPic.setLayoutParams(picParam);
        mainPic.load(recommend.pic);
        // Without a title, the description moves into the title view and the content view is
        // emptied and hidden.
        if (TextUtils.isEmpty(recommend.title)) {
            if (recommend.description != null) {
                title.setText(recommend.description.trim());
            }
            content.setText("");
            content.setVisibility(View.GONE);
        } else {
            if (recommend.title != null) {
                title.setText(recommend.title.trim());
            }
            if (recommend.description != null) {
                content.setText(recommend.description.trim());
            }
            content.setVisibility(View.VISIBLE);
        }

        // With a null author, the avatar and name are cleared, so a recycled view shows no earlier
        // author.
        if(recommend.author != null) {
            userIcon.load(recommend.author.headUrl);
            userName.setText(recommend.author.nickName);
        } else {
            userIcon.load("");
            userName.setText("");
        }
        // These are the same icons and colours that praise and unpraise set, so a rebind matches
        // the state they left.
        if (recommend.isPraised) {
            praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_praise);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
            praiseText.setTextColor(Color.parseColor("#989CA8"));
        }

        // A zero or negative count hides the text instead of showing it.
        if (recommend.praiseCount <= 0) {
            praiseText.setVisibility(View.GONE);
        } else {
            praiseText.setVisibility(View.VISIBLE);
            praiseText.setText(AppCommonUtil.formatCountWithUnit(recommend.praiseCount));
        }

        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        int padding = AppCommonUtil.DipConverter.dipToPx(itemView.getContext(), 12);
        int innerGap = AppCommonUtil.DipConverter.dipToPx(itemView.getContext(), 6);
        // With a quality label above it, the title gets a 6dp top margin, otherwise 12dp; the side
        // margins stay 12dp either way.
        if (!TextUtils.isEmpty(recommend.qualityLabel)) {
            qualityLabel.setText(recommend.qualityLabel);
            qualityLabel.setVisibility(View.VISIBLE);
            titleParams.setMargins(padding, innerGap, padding, 0);
        } else {
            qualityLabel.setText("");
            qualityLabel.setVisibility(View.GONE);
            titleParams.setMargins(padding, padding, padding, 0);
        }
        title.setLayoutParams(titleParams);

        // Set again on each bind and reads recommend when clicked, so it acts on the bean bound
        // last; nothing happens unless ensureLogin returns true.
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean logined = AppCommonUtil.ensureLogin(context, null);
                if (logined) {
                    if (recommend.isPraised) {
                        unpraise();
                    } else {
                        praise();
                    }
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is joined into the query as plain text, and adsk is added through
                // appendQueryParameter only when non-empty, which encodes it: id 42 and adsk a b
                // give id=42&adsk=a%20b.
                Uri uri = Uri.parse("weidianbuyer://wdb/buyer_tips?id=" + recommend.id);
                String url = uri.toString();
                if (!TextUtils.isEmpty(recommend.adsk)) {
                    url = uri.buildUpon().appendQueryParameter("adsk", recommend.adsk).build().toString();
                }
                Nav.from(context).toUri(url);

                // experienceId is sent as a string; spoor is included only when non-empty, but
                // adsk always.
                NullMap param = new NullMap();
                param.put("experienceId", "" + recommend.id);
                param.put("itemId", recommend.itemId);
                if (!TextUtils.isEmpty(recommend.spoor)) {
                    param.put("spoor", recommend.spoor);
                }
                param.put("adsk", recommend.adsk);
                WDUT.trackClickEvent("relate_experience", param);

            }
        });
    }

    /**
     * Records a relate_zan event with type 0, marks the bean praised and raises its count, updates
     * the views, and only then sends the praise request; the callbacks leave the bean and views as
     * set here whatever the response.
     */
    private void praise() {
        NullMap param = new NullMap();
        param.put("experienceId", "" + recommend.id);
        param.put("itemId", recommend.itemId);
        param.put("type", "0");
        if (!TextUtils.isEmpty(recommend.spoor)) {
            param.put("spoor", recommend.spoor);
        }
        WDUT.commitClickEvent("relate_zan", param);

        recommend.isPraised = true;
        recommend.praiseCount++;
        praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_praise);
        praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        // The count text is shown without a check, since any count that was 0 or more is at least
        // 1 after the increment.
        praiseText.setVisibility(View.VISIBLE);
        praiseText.setText(AppCommonUtil.formatCountWithUnit(recommend.praiseCount));
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = recommend.id;
        ThorManager.getInstance().getService(BuyerTipsApi.class).praise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
                handleResponse(thorStatus, buyerTipsPraiseResponse);
            }

            public void handleResponse(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    /**
     * Mirrors praise with type 1: the bean is unmarked and its count lowered before cancelPraise
     * is sent, and a count that drops to 0 or below, for example 1 to 0, hides the text.
     */
    private void unpraise() {
        NullMap param = new NullMap();
        param.put("experienceId", "" + recommend.id);
        param.put("itemId", recommend.itemId);
        param.put("type", "1");
        if (!TextUtils.isEmpty(recommend.spoor)) {
            param.put("spoor", recommend.spoor);
        }
        WDUT.commitClickEvent("relate_zan", param);

        recommend.isPraised = false;
        recommend.praiseCount--;
        praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
        praiseText.setTextColor(Color.parseColor("#989CA8"));
        if (recommend.praiseCount <= 0) {
            praiseText.setVisibility(View.GONE);
        } else {
            praiseText.setVisibility(View.VISIBLE);
            praiseText.setText(AppCommonUtil.formatCountWithUnit(recommend.praiseCount));
        }
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = recommend.id;
        ThorManager.getInstance().getService(BuyerTipsApi.class).cancelPraise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
                handleResponse(thorStatus, buyerTipsPraiseResponse);
            }

            public void handleResponse(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }
}
