/*
 * Shows a question-and-answer screen as an animated expandable list, where each group is a
 * category title and its children are question and answer pairs. onCreate inflates the layout,
 * init builds the groups from string-array resources and binds them through QAGroupAdapter, and
 * the action bar's home button acts as back. Group taps are handled here by expanding or
 * collapsing with animation. The adapter remembers each group's last drawn state so that it
 * animates the arrow icon only when that state changes. onDestroy detaches the listeners and drops
 * the group list.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.AnimatedExpandableListView;
import com.talletia.heartyservice.speedup.SpeedUpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QAActivity extends ZTEMiFavorActivity implements
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	private AnimatedExpandableListView mList;
	private QAGroupAdapter mAdapter = null;
	private List<QAGroup> mGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_activity_layout);
		init();
		initActionBar(getString(R.string.instruction_qa_title),null);
	}

	private void initActionBar(String title, Drawable logo) {
		ActionBar  actionbar = getActionBar();
		actionbar.setTitle(title);
		actionbar.setIcon(null);
		// The single-argument call replaces all options with title only; the masked call then
		// changes just the home-as-up bit, so both options end up set.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in initActionBar.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void init() {
		initGroups();
		mList = (AnimatedExpandableListView) findViewById(R.id.qa_list);
		// The default indicator is removed because getGroupView draws its own expand icon.
		mList.setGroupIndicator(null);
		mAdapter = new QAGroupAdapter(this, mGroups);
		mList.setAdapter(mAdapter);
		mList.setOnChildClickListener(this);
		mList.setOnGroupClickListener(this);
	}

	/**
	 * For each index i of qa_category_title, the questions and answers come from arrays named
	 * qa_content_q<i> and qa_content_a<i>, looked up by name. Skipping a title does not shift i;
	 * for example, if title 0 equals qa_category1_title, q0/a0 are never read and the first group
	 * shown uses q1/a1.
	 */
	private void initGroups() {
		mGroups = new ArrayList<QAGroup>();
		Resources res = getResources();
		String categoryTitles[] = res.getStringArray(R.array.qa_category_title);
		QAGroup group = null;
		String question[];
		String answer[];

		int categorySize = categoryTitles.length;
		for (int i = 0; i < categorySize; i++) {
			if (res.getString(R.string.qa_category1_title).equalsIgnoreCase(
					categoryTitles[i])) {
				continue;
			}
			group = new QAGroup();
			group.title = categoryTitles[i];
			group.children = new ArrayList<QAItem>();

			// getIdentifier returns 0 for a missing name and getStringArray then throws
			// Resources.NotFoundException, so every index that is not skipped needs both arrays.
			question = res
					.getStringArray(res.getIdentifier("qa_content_q" + i,
							"array", getPackageName()));
			answer = res.getStringArray(res.getIdentifier("qa_content_a" + i,
					"array", getPackageName()));
			// The shorter array sets the count; for example, 5 questions and 4 answers give at
			// most 4 items, and the fifth question is dropped.
			int realQALength = Math.min(question.length, answer.length);
			for (int j = 0; j < realQALength; j++) {
				String currentQuestion = question[j];
				// Questions are matched by their text, ignoring case, not by position:
				// qa_item_q_5_2 is hidden only when hasMindsyncFeature is true, and qa_item_q_1_1
				// is hidden always.
				if (SpeedUpService.hasMindsyncFeature()
						&& currentQuestion.equalsIgnoreCase(res
								.getString(R.string.qa_item_q_5_2))) {
					continue;
				}

				if (currentQuestion.equalsIgnoreCase(res
						.getString(R.string.qa_item_q_1_1))) {
					continue;
				}

				QAItem item = new QAItem();
				item.question = question[j];
				item.answer = answer[j];
				group.children.add(item);
			}
			// Added even if every item was skipped, so a group can appear with no children.
			mGroups.add(group);
		}
	}

	public static class QAGroupAdapter extends
			AnimatedExpandableListView.AbstractAnimatedExpandableListAdapter {
		private Context mContext;
		private LayoutInflater mGroupInflater;
		private LayoutInflater mChildInflater;
		private List<QAGroup> mQAGroups;
		/**
		 * Maps a group position to whether that group was expanded the last time getGroupView drew
		 * it; comparing this with the current state decides whether the arrow animates. Entries
		 * are keyed by position and never removed.
		 */
		private HashMap<Integer, Boolean> expandHashMap = new HashMap<Integer, Boolean>();

		public QAGroupAdapter(Context context, List<QAGroup> qaGroups) {
			mContext = context;
			mQAGroups = qaGroups;
			mChildInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return this.mQAGroups.get(groupPosition).children.get(childPosition);
		}

		/**
		 * Ids are plain positions, matching hasStableIds returning false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public Object getGroup(int groupPosition) {
			return this.mQAGroups.get(groupPosition);
		}

		public int getGroupCount() {
			return this.mQAGroups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return this.mQAGroups.get(groupPosition).children.size();
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (convertView == null) {
				convertView = mChildInflater.inflate(R.layout.qa_child_item,
						null);
				holder = new ChildHolder();
				holder.question = (TextView) convertView
						.findViewById(R.id.question_txt);
				holder.answer = (TextView) convertView
						.findViewById(R.id.answer_txt);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			QAItem item = (QAItem) getChild(groupPosition, childPosition);
			holder.question.setText(item.question);
			holder.answer.setText(item.answer);
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.qa_group_item,
						null);
				holder = new GroupHolder();
				holder.sequence = (TextView) convertView
						.findViewById(R.id.sequence_txt);
				holder.category = (TextView) convertView
						.findViewById(R.id.category_txt);
				holder.expandIcon = (ImageView) convertView
						.findViewById(R.id.expand_icon);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			// Shows the 1-based position, so group 0 shows "1"; numbering follows the filtered
			// list, not the resource index.
			holder.sequence.setText((getGroupId(groupPosition) + 1) + "");
			final QAGroup group = (QAGroup) getGroup(groupPosition);
			holder.category.setText(group.title);
			if (getParent() != null && getParent().isExpand(groupPosition)) {
				// Expanded now: if the group was last drawn collapsed, the icon's current drawable
				// animates and is then replaced by expandless_more. If it was already expanded or
				// never drawn, the static image is set directly.
				if (expandHashMap.containsKey(groupPosition)) {
					boolean isExpand = expandHashMap.get(groupPosition);
					if (isExpand) {
						holder.expandIcon
								.setImageResource(R.drawable.expandless_more);
					} else {
						// The cast requires the icon to currently hold an AnimatedVectorDrawable,
						// left there when the group was last drawn.
						final AnimatedVectorDrawable avd = (AnimatedVectorDrawable) holder.expandIcon
								.getDrawable();
						final ImageView expandIconView = holder.expandIcon;
						avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
							@Override
							public void onAnimationEnd(Drawable drawable) {
								expandIconView
										.setImageResource(R.drawable.expandless_more);
								// Clearing the callback after it fires stops a reused drawable
								// from running it again on a later animation.
								avd.clearAnimationCallbacks();
							}
						});
						avd.start();
					}
				} else {
					holder.expandIcon
							.setImageResource(R.drawable.expandless_more);
				}
				// Recorded after drawing, so the next bind treats this as the previous state.
				expandHashMap.put(groupPosition, true);
			} else {
				// Collapsed now, mirroring the branch above: the icon animates to expandmore_less
				// only on an expanded-to-collapsed change.
				if (expandHashMap.containsKey(groupPosition)) {
					boolean isExpand = expandHashMap.get(groupPosition);
					if (isExpand) {
						final AnimatedVectorDrawable avd = (AnimatedVectorDrawable) holder.expandIcon
								.getDrawable();
						final ImageView expandIconView = holder.expandIcon;
						avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
							@Override
							public void onAnimationEnd(Drawable drawable) {
								expandIconView
										.setImageResource(R.drawable.expandmore_less);
								avd.clearAnimationCallbacks();
							}
						});
						avd.start();
					} else {
						holder.expandIcon
								.setImageResource(R.drawable.expandmore_less);
					}
				} else {
					holder.expandIcon
							.setImageResource(R.drawable.expandmore_less);
				}
				expandHashMap.put(groupPosition, false);
			}
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Items are not selectable; the answer is shown inline, and onChildClick returns
			// false.
			return false;
		}

		class ChildHolder {
			TextView question;
			TextView answer;
		}

		class GroupHolder {
			TextView sequence;
			TextView category;
			ImageView expandIcon;
		}
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true below keeps the list's default expand handling from also running, so
		// these animated calls are the only toggle.
		if (mList != null) {
			if (mList.isGroupExpanded(groupPosition)) {
				mList.collapseGroupWithAnimation(groupPosition);
			} else {
				mList.expandGroupWithAnimation(groupPosition);
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Clears the listeners and groups before super.onDestroy, so the list no longer refers
		// back to this activity.
		if (mList != null) {
			mList.setOnChildClickListener(null);
			mList.setOnGroupClickListener(null);
			mList = null;
		}
		if (mGroups != null) {
			mGroups.clear();
			mGroups = null;
		}
		super.onDestroy();
	}
}
