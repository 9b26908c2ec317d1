/*
 * Flattens a list of titled subjects into one ListView sequence in which each subject takes a
 * header row followed by one row per item, so the row count is the total item count plus the
 * number of subjects. getView decides per position whether a row is a header, built here or by a
 * PrivacySmsListViewCallBacks, or an item, which getItemAtIndex locates and ListViewCallBacks
 * renders. The field groupNumber is shared scratch state: getItemAtIndex and getView both
 * overwrite it, and removeItem reads the value its own lookup just left. notifyDataSetChanged
 * recounts listSize from subjects before refreshing the view.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.permission.refactor.PermUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSubListAdapter extends BaseAdapter {
    private final String TAG = "MultiSubListAdapter";
    private List<Subject> subjects = new ArrayList<>();
    private Context context;
    /**
     * Total number of items across all subjects, header rows excluded; getListSize adds one row
     * per subject for the headers.
     */
    private int listSize = 0;
    private ListViewCallBacks listViewCallBacks;
    private ListView listView;
    /**
     * Index of the subject most recently resolved by getItemAtIndex or getView; removeItem relies
     * on it being set by its own lookup just before.
     */
    private int groupNumber = 1;
    /**
     * The value -1 marks a title color as unset, so getGroupView keeps the layout's own color; a
     * color int equal to -1 is therefore never applied.
     */
    private int subjectTitleTextColor = -1;
    private int subjectTitleBackgroundColor = -1;
    /**
     * Affects only the extend divider above the first header; later headers always show it.
     */
    protected boolean showFirstGroupDivider = true;

    public MultiSubListAdapter(Context context, List<Subject> subjects) {
        this.context = context;
        // The given list is kept by reference only when StringUtils.hasChildren accepts it;
        // otherwise the adapter keeps its own empty list, so later add calls have a list to append
        // to.
        if (StringUtils.hasChildren(subjects)) {
            this.subjects = subjects;
        }
        initListSize();
        mInflater = LayoutInflater.from(context);
    }

    public MultiSubListAdapter(Context context, List<Subject> subjects, boolean showFirstGroupDivider) {
        this(context, subjects);
        this.showFirstGroupDivider = showFirstGroupDivider;
    }

    /**
     * Recounts from scratch, so earlier increments cannot drift from the real contents; every
     * subject needs a non-null item list here.
     */
    public void initListSize() {
        this.listSize = 0;
        if (subjects != null) {
            for (Subject subject : subjects) {
                this.listSize = this.listSize + subject.getCommonListItems().size();
            }
        }

        Log.d(TAG, "initListSize listSize-----------------===" + listSize);

    }

    public void setSubjectTitleStyle(int textColor, int backgroundColor) {
        subjectTitleTextColor = textColor;
        subjectTitleBackgroundColor = backgroundColor;
    }

    /**
     * Adds without refreshing the view; the caller must call notifyDataSetChanged for the list to
     * show the new subject.
     */
    public void addSubject(String title, List<CommonListItem> commonListItems) {
        Subject subject = new Subject(title, commonListItems);
        this.subjects.add(subject);
        this.listSize = this.listSize + commonListItems.size();
    }

    /**
     * Takes the given list by reference rather than copying it, so later edits to that list change
     * what the adapter shows; it does not notify the view.
     */
    public void addSubjects(List<Subject> subjects) {
        this.subjects = subjects;
        this.listSize = 0;
        for (Subject subject : subjects) {
            this.listSize = this.listSize + subject.getCommonListItems().size();
        }

    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    /**
     * Refreshes right away; the recount inside notifyDataSetChanged supersedes the increment
     * above.
     */
    public void addSubjectDynamic(String title, List<CommonListItem> commonListItems) {
        Subject subject = new Subject(title, commonListItems);
        this.subjects.add(subject);
        this.listSize = this.listSize + commonListItems.size();
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the first subject whose title matches ignoring case, or adds a new single-item
     * subject at the end; adding under "Calls" when "CALLS" exists joins that group.
     */
    public void addSubjectDynamic(String title, CommonListItem commonListItem) {
        boolean is_find = false;
        if (subjects.size() > 0) {
            for (Subject subject : subjects) {

                if (subject.getTitle().equalsIgnoreCase(title)) {
                    subject.addCommonListItem(commonListItem);
                    is_find = true;
                    break;
                }
            }
        }
        if (!is_find) {

            List<CommonListItem> commonListItems = new ArrayList<CommonListItem>();
            commonListItems.add(commonListItem);
            Subject subject = new Subject(title, commonListItems);
            this.subjects.add(subject);
        }
        this.listSize++;
        this.notifyDataSetChanged();
    }

    public void clearSuject() {
        this.subjects.clear();
        this.listSize = 0;

        this.notifyDataSetChanged();
    }

    public int getListSize() {

        // Items plus one header row per subject; subjects with 2 and 3 items give 5 + 2 = 7 rows.
        return this.listSize + (this.subjects.size());

    }

    @Override
    public int getCount() {

        return this.getListSize();
    }

    @Override
    public Object getItem(int position) {

        return getItemAtIndex(position);
    }

    /**
     * Walks the subjects, subtracting each one's row span (items plus header) until the offset
     * fits, which leaves a 1-based item index within groupNumber. With subjects of 2 and 3 items,
     * position 5 becomes 5 - 3 = 2 in group 1, giving index 1 of the second subject. A header
     * position resolves to the first item of the following group, and position 0 to the first item
     * overall through the clamp to 1.
     */
    public Object getItemAtIndex(int position) {
        int thisPosition = position;
        this.groupNumber = 0;
        for (Subject oSubject : subjects) {
            int listSize = oSubject.getCommonListItems().size();
            if (thisPosition > listSize) {

                thisPosition = thisPosition - oSubject.getListSize();
                groupNumber++;
            } else {
                break;
            }
        }
        // Clamps to the last group and to its last item, so positions past the end still return an
        // item.
        if (groupNumber >= subjects.size()){
            groupNumber = subjects.size() - 1;
        }
        if (thisPosition > subjects.get(groupNumber).getCommonListItems().size()){
            thisPosition = subjects.get(groupNumber).getCommonListItems().size();
        }
        if (thisPosition < 1){
            thisPosition = 1;
        }
        CommonListItem mCommonListItem = null;
        try {
            mCommonListItem = subjects.get(groupNumber).getCommonListItems().get(thisPosition - 1);
        } catch (Exception e) {
            e.printStackTrace();
            if (subjects.get(0).getCommonListItems().size() - 1 >= 0){
                mCommonListItem = subjects.get(0).getCommonListItems().get(subjects.get(0).getCommonListItems().size() - 1);
            }
        }
        return mCommonListItem;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Resolves the item and its group through getItemAtIndex, which sets groupNumber. A span of 2
     * means the item is the group's only one, so the whole subject, header included, is removed
     * instead of leaving an empty header.
     */
    public void removeItem(int position) {
        Log.i(TAG, "delete postion:: " + position);
        CommonListItem object = (CommonListItem) getItemAtIndex(position);
        if (this.subjects.get(this.groupNumber).getListSize() == 2) {
            this.subjects.remove(this.groupNumber);

        } else {
            this.subjects.get(this.groupNumber).removeCommonListItem(object);
        }
        // notifyDataSetChanged recounts listSize from the subjects, so this decrement is replaced
        // right away.
        this.listSize--;
        this.notifyDataSetChanged();


    }

    /**
     * Gives the flat position of group groupNum's header by summing the spans of the groups before
     * it; with groups of 2 and 3 items, group 1 starts at 3.
     */
    public int getTxtViewPlace(int groupNum) {
        int place = 0;
        for (int cusor = 0; cusor < groupNum; cusor++) {
            place += this.subjects.get(cusor).getListSize();

        }
        return place;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Position 0 is always the first subject's header.
        if (position == 0) {
            this.groupNumber = 0;
            return this.getGroupView(0);
        }

        {
            this.groupNumber = 0;
            int tmpItemCount = 0;
            // tmpItemCount is the flat position of group i+1's header. An exact match returns that
            // header, a larger position moves on, and a smaller one means the row is an item of
            // the current group. With groups of 2 and 3 items, position 3 returns header 1 and
            // position 5 stops in group 1.
            for (int i = 0; i < this.subjects.size(); i++) {
                tmpItemCount = tmpItemCount + this.subjects.get(i).getListSize();
                if (position == tmpItemCount) {
                    return this.groupNumber > 0 ? this.getGroupView(++this.groupNumber) : this
                            .getGroupView(++this.groupNumber);
                } else if (position > tmpItemCount) {
                    this.groupNumber = i + 1;
                } else {

                    break;
                }
            }
            if (this.groupNumber > subjects.size() - 1) {
                this.groupNumber = subjects.size() - 1;
            }
            // getItem recomputes the group and overwrites groupNumber again; a null item yields a
            // blank View so the list still gets a row.
            CommonListItem mCommonListItem = (CommonListItem) this.getItem(position);
            if(null == mCommonListItem){
                return new View(context);
            }
            // Item rows need listViewCallBacks set beforehand; the callback gets the flat position
            // and the recycled view.
            View methodView = listViewCallBacks.updateViewInfo(mCommonListItem, position, convertView, parent);
            return methodView;

        }

    }

    public LayoutInflater mInflater;

    public View getGroupView(int subPlace) {
        View groupViewInfo;
        // A PrivacySmsListViewCallBacks supplies every header itself, skipping the default title
        // layout and styling below.
        if (listViewCallBacks instanceof PrivacySmsListViewCallBacks) {
            groupViewInfo = ((PrivacySmsListViewCallBacks) listViewCallBacks).updateGroupViewInfo(subPlace);
        } else {
            MultiSubLayout layout = new MultiSubLayout(context);
            TextView textView = layout.getTitleView();
            ThemeUtils.setFontMediumTypeface(textView);
            String title = subjects.get(subPlace).getTitle();
            textView.setText(title);
            View extendDivider = layout.getExtendHorizontalDivider();
            if (subPlace == 0) {
                extendDivider.setVisibility(showFirstGroupDivider ? View.VISIBLE : View.GONE);
            } else {
                extendDivider.setVisibility(View.VISIBLE);
            }
            // An empty title keeps an invisible one-pixel row, so the header still holds its slot
            // and the dividers stay in place.
            if (!StringUtils.hasText(title)) {
                textView.setVisibility(View.INVISIBLE);
                textView.setHeight(1);

            } else if ((PermUtils.supportCtaV2()) && "zte.permission-group.EXTEND".equals(title)) {
                textView.setVisibility(View.GONE);
                View listDivider = layout.getListHorizontalDivider();
                listDivider.setVisibility(View.GONE);
                extendDivider.setVisibility(View.VISIBLE);
            }
            if (subjectTitleBackgroundColor != -1) {
                textView.setBackgroundColor(subjectTitleBackgroundColor);
            }
            if (subjectTitleTextColor != -1) {
                textView.setTextColor(subjectTitleTextColor);
            }

            groupViewInfo = layout;
        }

        return groupViewInfo;
    }

    public ListView getListView() {
        return this.listView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recounting here keeps listSize in step with subjects whichever path changed them,
        // including direct edits to the list returned by getSubjects.
        initListSize();
        super.notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setListViewCallBacks(ListViewCallBacks listViewCallBacks) {
        this.listViewCallBacks = listViewCallBacks;
    }

    public interface ListViewCallBacks {
        /**
         * groupPlace receives the flat list position passed in by getView.
         */
        View updateViewInfo(CommonListItem commonListItem, int groupPlace, View convertView, ViewGroup parent);
    }

    public interface PrivacySmsListViewCallBacks extends ListViewCallBacks {
        View updateGroupViewInfo(int groupPlace);
    }

    /**
     * One titled group, shown as a header row followed by its items.
     */
    public static class Subject {
        private String title = "";
        private List<CommonListItem> commonListItems = null;

        public Subject(String title, List<CommonListItem> commonListItems) {
            this.title = title;
            this.commonListItems = commonListItems;

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<CommonListItem> getCommonListItems() {
            return commonListItems;
        }

        public void setCommonListItems(List<CommonListItem> commonListItems) {
            this.commonListItems = commonListItems;
        }

        public void addCommonListItem(CommonListItem commonListItem) {
            // Creates the item list lazily when StringUtils.isObjNotNull rejects it, so a subject
            // built with a null list can still take items.
            if (!StringUtils.isObjNotNull(this.commonListItems)) {
                this.commonListItems = new ArrayList<CommonListItem>();
            }
            this.commonListItems.add(commonListItem);
        }

        public int getListSize() {
            // Counts the header row as well; the item list must not be null here.
            return this.commonListItems.size() + 1;
        }

        public void removeCommonListItem(CommonListItem commonListItem) {
            this.commonListItems.remove(commonListItem);
        }
    }
}
