/*
 * Fills one expandable parent row of the examination list from an ExamParent and its ExamListItem.
 * The check marker follows isShowCheck. The item then picks the row's look: a score deduction
 * (subScore above zero) shows the optimize title in the need-optimize color with the button, a
 * SELECT state without a deduction shows the ok title and ok icon, and any other state shows the
 * optimize title in the normal color with the button. The button's click runs doOptimize on the
 * item stored in its tag.
 */
package com.talletia.heartyservice.examination;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.StateType;
import com.talletia.heartyservice.common.ui.expandable.ParentViewHolder;
import com.talletia.mifavor.widget.ButtonZTE;

public class ExamParentViewHolder extends ParentViewHolder<ExamParent> {
	private static final String TAG = "ExamParentViewHolder";
    public ExamParentViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(ExamParent parent) {
		TextView title = (TextView) getView(R.id.title);
		title.setText(parent.getTitle());
		TextView description = (TextView) getView(R.id.description);
		ImageView ok = (ImageView) getView(R.id.ok);
		ExamListItem item = parent.getListItem();
		ButtonZTE btn = (ButtonZTE) getView(R.id.optimize);
		View check = getView(R.id.check);
        // INVISIBLE rather than GONE keeps the check marker's space, so the row layout does not
        // shift when it is hidden.
        if (check != null) {
            if (parent.isShowCheck()) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.INVISIBLE);
            }
        }
		if (item != null) {
			if (item.subScore() > 0) {
				Log.i(TAG, "Jason bind parent 00 title = " + item.optimizeTitle);
				if(ok!=null)
				ok.setVisibility(View.GONE);
				if(btn!=null)
				btn.setVisibility(View.VISIBLE);
				title.setText(item.optimizeTitle);
				title.setTextColor(itemView.getContext().getColor(R.color.need_optimize));
				if (description != null) {
					String descriptionStr = parent.getDescription();
					// The description row is shown only for a non-empty string; null and empty
					// both hide it.
					if (descriptionStr != null && descriptionStr.length() > 0) {
						description.setText(descriptionStr);
						description.setVisibility(View.VISIBLE);
					} else {
						description.setVisibility(View.GONE);
					}
				}
			} else {
				Log.i(TAG, "Jason bind parent 11 title = " + item.optimizeTitle);
				// With no deduction, only the SELECT state counts as done; any other state still
				// offers the optimize button.
				if (item.getStateType() == StateType.SELECT) {
					title.setText(item.okTitle);
					if(ok!=null)
					ok.setVisibility(View.VISIBLE);
					if(btn!=null)
					btn.setVisibility(View.GONE);
					title.setTextColor(itemView.getContext().getColor(R.color.black_90));
				} else {
					if(ok!=null)
					ok.setVisibility(View.GONE);
					if(btn!=null)
					btn.setVisibility(View.VISIBLE);
					title.setText(item.optimizeTitle);
					title.setTextColor(itemView.getContext().getColor(R.color.black_90));
					if (description != null) {
						String descriptionStr = parent.getDescription();
						if (descriptionStr != null && descriptionStr.length() > 0) {
							description.setText(descriptionStr);
							description.setVisibility(View.VISIBLE);
						} else {
							description.setVisibility(View.GONE);
						}
					}
				}
			}
			// The divider is set only when an item exists; without one it is left as it is.
			View divider = getView(R.id.divider);
			if (divider != null) {
				if (parent.isShowDivider()) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
			}
		}


		if(btn != null) {
			if (item != null) {
				// The click handler reads the item back from this tag, so it acts on whatever item
				// was bound last.
				btn.setTag(item);
				if(item.subScore() > 0) {
					btn.setText(item.layoutBtnTxt);
				}
				else {
					btn.setText(item.layoutBtnTxt);
				}
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ExamListItem item = (ExamListItem)v.getTag();
						if (item != null) {
							item.doOptimize();
						}
					}
				});
			}
			else {
				// Rows without an item get no button.
				btn.setVisibility(View.GONE);
			}
		}

		Log.i("test","Jason bind parent");
	}
}
