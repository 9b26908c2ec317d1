package com.talletia.mifavor.widget;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class ListFragmentZTE extends ListFragment implements IBottomBar {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ListFragment looks up android.R.id.list after onCreateView returns, so the replacement
        // must carry that id. If the list or its parent is missing, the root is returned
        // unchanged.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        android.widget.ListView lv = (android.widget.ListView) root.findViewById(android.R.id.list);
        if (lv != null) {
            ViewGroup lvParent = (ViewGroup) lv.getParent();
            if (lvParent != null) {
                // Swap the default list for this package's ListView, keeping id and layout params
                android.widget.ListView springlv = new ListView(getContext());
                springlv.setId(android.R.id.list);
                springlv.setDrawSelectorOnTop(false);
                lvParent.removeView(lv);
                // addView appends, so the replacement becomes the parent's last child rather than
                // taking the old position.
                lvParent.addView(springlv, lv.getLayoutParams());
            }
        }
        return root;

    }

    /**
     * Gives a button the positive background of the current theme.
     */
    public void setButtonTheme(View btn) {
        HeartyServiceApp.getDefault().setButtonTheme(btn);
    }

    /**
     * Styles a shown dialog the way every screen of the app does (DialogActivity).
     */
    public void setCustomAlertDialogStyle(android.app.AlertDialog dialog) {
        DialogActivity.setCustomAlertDialogStyle(dialog);
    }
}
