/*
 * Binds one ExamChild to its expandable-list row by putting the child's title in the R.id.title
 * view, logging each bind.
 */
package com.talletia.heartyservice.examination;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.expandable.ChildViewHolder;

public class ExamChildViewHolder extends ChildViewHolder<ExamChild> {

    public ExamChildViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(ExamChild child) {
        TextView title = (TextView) getView(R.id.title);
        title.setText(child.getTitle());
        Log.i("test", "Morgan bind child");
    }
}
