/*
 * A title bar view built from the title_bar layout, which holds a back ImageButton and a title
 * TextView. init inflates the layout and keeps references to its parts. The public setters restyle
 * those parts directly. A back-button tap is passed on to an optional listener.
 */
package me.yokeyword.imagepicker;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    public static final int CENTER = 1;
    public static final int LEFT = 0;
    private ImageButton mBtnBack;
    private LinearLayout mLlBarView;
    private TextView mTvTitle;
    private OnBarBackListener onBarBackListener;

    public interface OnBarBackListener {
        void onClick(View view);
    }

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The inflated root is cast to LinearLayout, so title_bar's root must be a LinearLayout.
     * Passing false and then calling addView attaches it to this FrameLayout exactly once.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.title_bar, this, false);
        addView(view);
        this.mBtnBack = (ImageButton) view.findViewById(R.id.btn_bar_back);
        this.mTvTitle = (TextView) view.findViewById(R.id.tv_bat_title);
        this.mLlBarView = (LinearLayout) view;
        // The listener field is read at tap time, so a listener set later still takes effect; with
        // none set, a tap does nothing.
        this.mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TitleBar.this.onBarBackListener != null) {
                    TitleBar.this.onBarBackListener.onClick(v);
                }
            }
        });
    }

    void setOnBarBackListener(OnBarBackListener onBarBackListener) {
        this.onBarBackListener = onBarBackListener;
    }

    void setTitle(@StringRes int titleRes) {
        setTitle(getContext().getString(titleRes));
    }

    public void setTitleColor(int color) {
        this.mTvTitle.setTextColor(color);
    }

    public void setTitleSize(float titleSize) {
        this.mTvTitle.setTextSize(titleSize);
    }

    public void setTitle(String title) {
        this.mTvTitle.setText(title);
    }

    /**
     * Applies the height on the next pre-draw, and the listener removes itself so it runs once.
     * Returning true lets that draw proceed, and requestLayout then lays out the new height.
     * Calling this twice registers two listeners.
     */
    public void setBarHeight(final int pxHeight) {
        this.mLlBarView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TitleBar.this.mLlBarView.getViewTreeObserver().removeOnPreDrawListener(this);
                TitleBar.this.mLlBarView.getLayoutParams().height = pxHeight;
                TitleBar.this.mLlBarView.requestLayout();
                return true;
            }
        });
    }

    public void setBarBackground(int mColor) {
        this.mLlBarView.setBackgroundColor(mColor);
    }

    public void setBtnBackBackground(@DrawableRes int res) {
        this.mBtnBack.setImageResource(res);
    }

    /**
     * The title's layout params are cast to RelativeLayout.LayoutParams, so its parent in
     * title_bar must be a RelativeLayout. Rules are only added, never removed: choosing LEFT after
     * CENTER keeps CENTER_IN_PARENT. Values other than 0 and 1 change nothing.
     */
    public void setTitleLocation(int location) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mTvTitle.getLayoutParams();
        if (location == LEFT) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (location == CENTER) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
}
