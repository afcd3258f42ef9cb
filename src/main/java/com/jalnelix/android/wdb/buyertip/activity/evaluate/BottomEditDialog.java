/*
 * Bottom menu for one picked image. The host sets the position and the listener, then shows the
 * dialog, and gets the chosen action back with that position. Every row dismisses the dialog, and
 * cancel reports nothing.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.buyertip.R;

/**
 * 图片编辑菜单：底部弹出"编辑"、"删除"、"取消"。The position of the tapped image is set before
 * each show and handed back with the chosen menu.
 */
public class BottomEditDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Only two outcomes are reported; cancel has no member because it only dismisses.
     */
    public enum MENU {
        EDIT, DELETE
    }

    public interface OnMenuClickListener {
        void onMenuClick(View v, MENU menu, int position);
    }

    private OnMenuClickListener menuListener;
    /**
     * Defaults to 0; setPosition must run before each show, or the previous value is reported.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMenuListener(OnMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style gives the dialog its look; the content comes from onCreateView and the bottom
        // placement from onStart.
        return new Dialog(getActivity(), R.style.wdb_buyer_tips_ShareDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wdb_buyer_tips_evaluate_edit_dialog, container, false);
        rootView.findViewById(R.id.evaluate_edit).setOnClickListener(this);
        rootView.findViewById(R.id.evaluate_delete).setOnClickListener(this);
        rootView.findViewById(R.id.evaluate_cancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The menu spans the screen width at the bottom.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        // Edit and delete call menuListener without a null check, so it must be set before the
        // dialog is shown.
        dismiss();
        int id = v.getId();
        if (id == R.id.evaluate_edit) {
            menuListener.onMenuClick(v, MENU.EDIT, position);
        } else if (id == R.id.evaluate_delete) {
            menuListener.onMenuClick(v, MENU.DELETE, position);
        }
    }
}
