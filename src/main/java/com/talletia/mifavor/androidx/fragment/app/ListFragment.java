/*
 * Replaces the stock ListView created by the androidx ListFragment with a
 * com.talletia.mifavor.widget.ListView. The replacement keeps the android.R.id.list id and the old
 * list's layout params, so base-class lookups by that id find it.
 */
package com.talletia.mifavor.androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListFragment extends androidx.fragment.app.ListFragment {
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ListView lv = root.findViewById(android.R.id.list);
        // If the root has no list or the list has no parent, the root is returned unchanged.
        if (lv != null) {
            ViewGroup lvParent = (ViewGroup) lv.getParent();
            if (lvParent != null) {
                ListView springlv = new com.talletia.mifavor.widget.ListView(requireContext());
                springlv.setId(android.R.id.list);
                springlv.setDrawSelectorOnTop(false);

                lvParent.removeView(lv);
                // addView without an index adds the new list as the parent's last child.
                lvParent.addView(springlv, lv.getLayoutParams());
            }
        }
        return root;
    }
}
