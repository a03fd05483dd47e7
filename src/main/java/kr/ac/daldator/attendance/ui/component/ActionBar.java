/*
 * Shows a bar with a back button and a menu button, and passes their clicks to one registered
 * ActionBarListener. A single shared click handler tells the two buttons apart by view id. Clicks
 * are dropped until a listener is set, and the listener can be replaced at any time after
 * construction. The visibility setters hide a button with GONE, so the other views in the layout
 * take its space.
 */
package kr.ac.daldator.attendance.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import kr.ac.daldator.attendance.R;

/**
 * 액션바 정의
 * 1. 뒤로가기 버튼
 * 2. 메뉴 버튼
 */
public class ActionBar extends RelativeLayout {

    private ImageButton backButton;
    private ImageButton menuButton;
    private ActionBarListener listener;

    /**
     * One handler serves both buttons, and clicks from any other id are ignored.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ACTIONBAR_BACK) {
                if (listener != null) {
                    listener.onBackClick();
                }
            } else if (id == R.id.ACTIONBAR_MENU) {
                if (listener != null) {
                    listener.onMenuClick();
                }
            }
        }
    };


    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }


    /**
     * This must finish before the setters below are called, because they dereference the button
     * fields found here.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.actionbar, this);

        backButton = (ImageButton)findViewById(R.id.ACTIONBAR_BACK);
        menuButton = (ImageButton)findViewById(R.id.ACTIONBAR_MENU);

        backButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
    }


    public void setBackVisible(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }


    public void setMenuVisible(boolean visible) {
        menuButton.setVisibility(visible ? VISIBLE : GONE);
    }


    public void setEventListener(ActionBarListener l) {
        listener = l;
    }


    public interface ActionBarListener {
        void onBackClick();
        void onMenuClick();
    }
}
