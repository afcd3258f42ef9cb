/*
 * A FrameLayout that, once inflated from XML, appends a state layout to its own children and can
 * switch into a loading state. When inflation finishes it inflates the state views, makes the
 * retry text re-run load with the last listener, and records each direct child's visibility.
 * Calling load hides every direct child, shows the parent and loading views, hides the other state
 * panels, then calls the listener's onLoad.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class WDLoadingLayout extends FrameLayout{

    private FrameLayout layoutCustom;
    private View layoutLoading;
    private View layoutNoNetwork;
    private View layoutRetry;
    private View layoutText;
    private TextView tvTextTip,tvTextTip2;
    private View layoutImg;
    private ImageView imgTip;
    private TextView tvImgTip;
    private View layoutParent;

    private LoadListener listener;
    /**
     * Child index mapped to whether that child was VISIBLE right after inflation.
     */
    private SparseBooleanArray childVisibility = new SparseBooleanArray();

    private boolean loading = false;

    /**
     * The state views are found only in onFinishInflate, so this view must come from XML inflation
     * before load is called.
     */
    public WDLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The state layout is attached here first, so the loop below records its views along with
        // the original children.
        initViews(getContext());
        // remember which children were visible after inflation
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if(childView != null){
                childVisibility.put(i,childView.getVisibility() == View.VISIBLE);
            }
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wdb_layout_loading_layout, this,true);

        layoutParent = findViewById(R.id.parent);
        // Being clickable, the parent consumes taps instead of letting them fall through to views
        // behind it.
        layoutParent.setClickable(true);
        layoutLoading = findViewById(R.id.layout_loading);

        layoutNoNetwork = findViewById(R.id.layout_no_network);

        layoutRetry = findViewById(R.id.layout_retry);

        layoutText = findViewById(R.id.layout_text);
        tvTextTip = findViewById(R.id.tv_text_tip);
        tvTextTip2 = findViewById(R.id.tv_text_tip2);

        layoutCustom = findViewById(R.id.layout_custom);

        layoutImg = findViewById(R.id.layout_img);
        imgTip = findViewById(R.id.img_tip);
        tvImgTip = findViewById(R.id.tv_img_tip);


        TextView retry = findViewById(R.id.tv_retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the listener stored by the last load, so retry repeats the same onLoad
                // callback.
                load(listener);
            }
        });
    }

    public void load(LoadListener listener){
        // Every direct child is hidden first; the lines below then re-show only the parent and
        // loading views.
        hideAllChildren();
        this.listener = listener;
        layoutParent.setVisibility(VISIBLE);
        layoutLoading.setVisibility(VISIBLE);

        layoutNoNetwork.setVisibility(GONE);

        layoutRetry.setVisibility(GONE);

        layoutText.setVisibility(GONE);

        layoutCustom.setVisibility(GONE);

        layoutImg.setVisibility(GONE);
        // With a null listener, load only switches the display to the loading state.
        if(this.listener != null){
            this.listener.onLoad();
        }
    }


    private  void hideAllChildren(){
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if(childView != null){
                childView.setVisibility(GONE);
            }

        }
    }

    public interface LoadListener{
        void onLoad();
    }

}
