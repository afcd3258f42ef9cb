/*
 * Shows text cut to maxLines with a bold "... 展开" tail, and expands or collapses it when the
 * layout is tapped. setText and setTextWithState store the plain text and the wanted state, then
 * register a pre-draw check of the rendered line count. If that count exceeds maxLines, the check
 * creates a toggle TextView below the content once and applies the state through setCollapsed. A
 * tap on the whole layout flips collapsed through setCollapsed, or calls showFullText when not
 * collapsible, and then reports the resulting state to the listener. The content view is held at
 * scroll position zero.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.text.HttpTextView;
import com.jalnelix.android.wdb.buyertip.R;

/**
 * 支持折叠 展开的文本控件 , 不允许包含文字外的其他元素的Span
 *
 */

public class ShrinkTextView extends LinearLayout {

    private int textColor;
    private int textSize;
    private String fullText;
    private int maxLines;
    /**
     * The state persists across setText calls, so new text keeps the last expand state.
     */
    private boolean collapsed = true;
    private float lineSpacing;
    private boolean collapsible;

    private String expandText;
    private int expandTextColor;
    private int expandTextSize;
    private String collapseText;

    private TextView contentView;
    /**
     * Stays null until some text first overflows maxLines.
     */
    private TextView expandView;

    private OnExpandStateChangeListener expandStateChangeListener;

    public ShrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public ShrinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public ShrinkTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // The content view is created before the attributes are read so the styling below can be
        // applied to it.
        contentView = new HttpTextView(context);
        setOrientation(VERTICAL);

        // 获取xml属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.wdb_buyer_tips_ShrinkText);

        // Attributes by position: 2 text color, 3 text size, 0 toggle color, 1 toggle size, 4
        // maxLines (default 6). The sizes are plain integers passed to setTextSize, which treats
        // them as sp.
        textColor = typedArray.getColor(2, Color.GRAY);
        textSize = typedArray.getInteger(3, 15);

        expandTextColor = typedArray.getColor(0, Color.BLACK);
        expandTextSize = typedArray.getInteger(1, 15);
        lineSpacing = 1.3f;
        collapsible = true;

        // Nothing has set these fields yet during construction, so the default labels apply here.
        if (TextUtils.isEmpty(this.expandText)) {
            this.expandText = "展开";
        }
        if (TextUtils.isEmpty(this.collapseText)) {
            this.collapseText = "收起";
        }
        maxLines = typedArray.getInteger(4, 6);
        typedArray.recycle();

        contentView.setTextSize(textSize);
        contentView.setTextColor(textColor);
        // This limit applies until the first line-count check decides whether to truncate.
        contentView.setMaxLines(maxLines);
        contentView.setLineSpacing(0, lineSpacing);
        contentView.setGravity(Gravity.TOP | Gravity.LEFT);


        //保持文本不滚动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any vertical scroll is undone so the text always shows from its first line.
            contentView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int x, int y, int oldX, int oldY) {
                    if (y > 0) {
                        contentView.scrollTo(0, 0);
                    }
                }
            });
        } else {
            // Below API 23 there is no per-view scroll listener, so a tree-wide callback is used.
            // It is added only while attached and removed on detach.
            final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (contentView.getScrollY() != 0) {
                        contentView.scrollTo(0, 0);
                    }
                }
            };
            contentView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    contentView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    contentView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                }
            });
        }
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The whole layout is clickable, not just the toggle text.
        setOnClickListener(expandClickListener);
    }

    public void setText(CharSequence text) {
        setTextWithState(text, collapsed);
    }

    public void setTextWithState(CharSequence text, boolean collapsed) {
        // toString drops any spans, and truncation later works on this plain copy.
        fullText = text.toString();
        this.collapsed = collapsed;
        // Registered before the new text is set, so the check runs on the next draw after the text
        // is laid out.
        observeLineCount();
        contentView.setText(text);
    }

    private boolean ellipsized = false;

    public boolean isEllipsized() {
        return ellipsized;
    }

    public void setCollapsed(boolean collapsed) {
        // Does nothing unless the current text overflows (the toggle view then exists).
        if (expandView != null && ellipsized) {
            this.collapsed = collapsed;
            // When collapsed is true, the text is cut to maxLines with a "... 展开" suffix and the
            // toggle is hidden. When false, every line is shown and the toggle is visible.
            if (this.collapsed) {
                contentView.setMaxLines(maxLines);
                String disMaxLineText = fullText;
                if (maxLines != -1) {
                    Layout layout = createLayout(disMaxLineText);
                    int lineCount = layout.getLineCount();
                    if (lineCount > maxLines) {
                        // getLineEnd(maxLines - 1) is the end offset of the last allowed line;
                        // with maxLines 6 the text is cut after line six.
                        String finalText = disMaxLineText.substring(0, layout.getLineEnd(maxLines - 1));
                        if (!TextUtils.isEmpty(finalText)) {

                            // The last five characters are dropped before the six-character suffix
                            // is added; Math.max prevents a negative index when the cut text is
                            // shorter than five.
                            finalText = finalText.substring(0, Math.max(0, finalText.length() - 5));
                        }
                        disMaxLineText = finalText + "... 展开";
                        ellipsized = true;
                    }
                }

                //自定义SpannableStringBuilder
                SpannableStringBuilder editableText = new SpannableStringBuilder();
                editableText.append(disMaxLineText);
                // The last two characters are 展开, so only that word gets the toggle color and bold
                // style.
                editableText.setSpan(new ForegroundColorSpan(expandTextColor), disMaxLineText.length() - 2, disMaxLineText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                editableText.setSpan(new StyleSpan(Typeface.BOLD), disMaxLineText.length() - 2, disMaxLineText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //展开文字
                contentView.setText(editableText);
                //隐藏展开按钮
                expandView.setVisibility(View.GONE);

            } else {
                contentView.setText(fullText);
                // Integer.MAX_VALUE lifts the line limit so every line shows.
                contentView.setMaxLines(Integer.MAX_VALUE);
                //显示更多按钮
                expandView.setVisibility(View.VISIBLE);
            }

            contentView.setGravity(Gravity.TOP | Gravity.LEFT);
            expandView.setPadding(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 10f), 0);
            expandView.setText(this.collapsed ? expandText : collapseText);
        }
    }

    private Layout createLayout(String text) {
        // Lines are measured against the current view width minus padding, so this depends on the
        // layout having already run.
        return new StaticLayout(text, contentView.getPaint(), getWidth() - getPaddingLeft()
                - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.5f, 0f, false);
    }

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view is disabled while the toggle runs and re-enabled right after.
            v.setEnabled(false);
            if (collapsible) {
                ShrinkTextView.this.setCollapsed(!collapsed);
            } else {
                showFullText();
            }
            v.setEnabled(true);
            if (expandStateChangeListener != null) {
                // The listener receives the state after the toggle; if setCollapsed ignored the
                // tap because the text does not overflow, the value is unchanged.
                expandStateChangeListener.onExpandStateChanged(collapsed);
            }
        }
    };

    private void showFullText() {
        // The line limit is removed and the toggle's click listener cleared, so the text stays
        // expanded.
        contentView.setMaxLines(Integer.MAX_VALUE);
        expandView.setOnClickListener(null);
        expandView.setVisibility(View.GONE);
    }

    private void observeLineCount() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The rendered line count of the content is compared with maxLines.
                int lineCount = contentView.getLineCount();

                // lineCount > maxLines 就折叠文字
                if (maxLines > 0 && maxLines < lineCount) {
                    ellipsized = true;
                    // 文字太长了 展开和收起文字

                    if (expandView == null) {
                        // Created once and reused for every later text that overflows.
                        expandView = new TextView(getContext());
                        expandView.setTextSize(expandTextSize);
                        expandView.setTextColor(expandTextColor);
                        expandView.setTypeface(expandView.getTypeface(), Typeface.BOLD);
                        expandView.setText(expandText);

                        LinearLayout.LayoutParams expandParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Places the toggle at the right of the vertical layout, below the
                        // content.
                        expandParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        expandView.setLayoutParams(expandParams);
                        addView(expandView, expandParams);
                    }
                    expandView.setText(expandText);
                    expandView.setVisibility(View.VISIBLE);
                    // Applies the stored state: collapsed shows the truncated text and hides the
                    // toggle, and expanded shows all lines with the 收起 label.
                    setCollapsed(collapsed);
                } else {
                    // 文字 没有溢出 把折叠文字 隐藏
                    ellipsized = false;
                    if (expandView != null) {
                        expandView.setVisibility(View.GONE);
                    }
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    public OnExpandStateChangeListener getOnExpandStateChangeListener() {
        return expandStateChangeListener;
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener onExpandStateChangeListener) {
        this.expandStateChangeListener = onExpandStateChangeListener;
    }

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(boolean collapsed);
    }
}
