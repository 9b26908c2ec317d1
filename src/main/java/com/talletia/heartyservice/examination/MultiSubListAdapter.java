/*
 * Flattens a list of titled subjects into one ListView sequence in which each subject takes a
 * header row followed by its items. Subjects of 2 and 3 items yield row 0 (header), rows 1–2
 * (items), row 3 (header) and rows 4–6 (items), seven rows in all. listSize counts items only, and
 * getCount adds one row per subject for the headers. getView decides whether a position is a
 * header, built here or through PrivacySmsListViewCallBacks, or an item row, delegated to
 * ListViewCallBacks. The groupNumber field is shared scratch state: getItemAtIndex and getView
 * overwrite it on every call, and removeItem reads it right after getItemAtIndex.
 */
package com.talletia.heartyservice.examination;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSubListAdapter extends BaseAdapter {
    /**
     * The list passed in is kept by reference, so outside changes to it show here, but listSize is
     * not recounted for them.
     */
    private List<Subject> subjects = new ArrayList<Subject>();
    /**
     * Number of item rows across all subjects, headers excluded; each add and remove method
     * updates it by hand.
     */
    private int listSize;
    /**
     * Index of the subject that the last lookup landed in.
     */
    private int groupNumber = 1;
    private LayoutInflater mInflater;
    private ListViewCallBacks listViewCallBacks;
    private ListView listView;
    private int subjectTitleTextColor = -1;// 标题文本颜色
    private int subjectTitleBackgroundColor = -1;// 标题背景
    private Context context;
    private final String TAG = "MultiSubListAdapter";

    public MultiSubListAdapter(Context context, List<Subject> subjectCollections) {
        this.context = context;
        // A null collection keeps the empty default list and a count of zero.
        if (null != subjectCollections) {
            subjects = subjectCollections;
            for (int i = 0; i < subjectCollections.size(); i++) {
                listSize = listSize + subjectCollections.get(i).getCommonListItems().size();
            }
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Any value other than -1 is stored; -1 means unset and leaves the layout's own styling.
     */
    public void setSubjectTitleStyle(int subjectTitleTextColor, int subjectTitleBackgroundColor) {
        if (subjectTitleTextColor != -1) {
            this.subjectTitleTextColor = subjectTitleTextColor;
        }
        if (subjectTitleBackgroundColor != -1) {
            this.subjectTitleBackgroundColor = subjectTitleBackgroundColor;
        }
    }

    /**
     * Unlike addSubjectDynamic, this does not call notifyDataSetChanged, so it suits building the
     * list before it is shown.
     */
    public void addSubject(String subjectTitle, List<CommonListItem> commonListItems) {
        Subject subject = new Subject(subjectTitle, commonListItems);
        subjects.add(subject);
        listSize += commonListItems.size();
    }

    /**
     * Replaces the subjects wholesale and recounts listSize from scratch; the caller must notify
     * the view itself.
     */
    public void addSubjects(List<Subject> subjectCollections) {
        subjects = subjectCollections;
        listSize = 0;
        for (Subject item : subjectCollections) {
            listSize += item.getCommonListItems().size();
        }
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void addSubjectDynamic(String subjectTitle, List<CommonListItem> commonListItems) {
        Subject subject = new Subject(subjectTitle, commonListItems);
        subjects.add(subject);
        listSize += commonListItems.size();
        notifyDataSetChanged();
    }

    /**
     * 将一个commonItem添加到标题相同（忽略大小写）的主题下；没有该主题时新建一个。
     *
     * @param subjectTitle   主题标题
     * @param commonListItem
     */
    public void addSubjectDynamic(String subjectTitle, CommonListItem commonListItem) {
        boolean is_find = false;
        if (subjects.size() > 0) {
            for (Subject subjectItem : subjects) {
                if (subjectItem.getTitle().equalsIgnoreCase(subjectTitle)) {
                    subjectItem.addCommonListItem(commonListItem);
                    is_find = true;
                    break;
                }
            }
        }

        if (!is_find) {
            List<CommonListItem> commonListItems = new ArrayList<CommonListItem>();
            commonListItems.add(commonListItem);
            Subject subject = new Subject(subjectTitle, commonListItems);
            subjects.add(subject);
        }

        // Either branch adds exactly one item, so the count grows by one whether or not a new
        // subject was created.
        listSize++;
        notifyDataSetChanged();
    }

    public void clearSuject() {
        subjects.clear();
        listSize = 0;
        notifyDataSetChanged();
    }

    public int getListSize() {
        return listSize + subjects.size();
    }

    @Override
    public int getCount() {
        return getListSize();
    }

    @Override
    public Object getItem(int position) {
        return getItemAtIndex(position);
    }

    /**
     * Walks the subjects, subtracting each one's row span (items plus header) until the remaining
     * index falls inside a subject. The index then counts from that subject's header, hence the
     * minus one. For subjects of 2 and 3 items, position 5 passes the first (5 > 2, so index
     * becomes 5 − 3 = 2), stops in the second and returns its item 1. Only item positions are
     * valid: a header position leaves index at 0, and the final get fails.
     */
    public Object getItemAtIndex(int position) {
        int index = position;
        groupNumber = 0;
        for (Subject subject : subjects) {
            if (index <= subject.getCommonListItems().size()) {
                break;
            }
            index -= subject.getListSize();
            groupNumber++;
        }
        return subjects.get(groupNumber).getCommonListItems().get(index - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeItem(int position) {
        Log.i(TAG, "delete postion:: " + position);

        // getItemAtIndex 同时更新 groupNumber
        CommonListItem commonListItem = (CommonListItem) getItemAtIndex(position);

        // A row span of 2 means the subject holds only this item, so the whole subject goes,
        // header included, instead of leaving an empty header.
        if (subjects.get(groupNumber).getListSize() == 2) {
            subjects.remove(groupNumber);
        } else {
            subjects.get(groupNumber).removeCommonListItem(commonListItem);
        }

        // Only the item count drops here; a removed subject's header drops out through
        // subjects.size() in getListSize.
        listSize--;
        notifyDataSetChanged();
    }

    /**
     * Sums the row spans of the subjects before g, which gives the position of subject g's header;
     * for spans 3 and 4, g = 1 gives 3.
     */
    public int getTxtViewPlace(int g) {
        int returnForGroupBlankSum = 0;
        for (int cusor = 0; cusor < g; cusor++) {
            returnForGroupBlankSum += subjects.get(cusor).getListSize();
        }
        return returnForGroupBlankSum;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is always the first subject's header.
        if (position != 0) {
            View view;
            int tmpSum = 0;
            groupNumber = 0;
            // Each running total of row spans is the position of the next subject's header. An
            // equal position is a header, a greater one moves groupNumber past this subject, and a
            // smaller one is an item of the current subject.
            for (int i = 0; i < subjects.size(); i++) {
                tmpSum += subjects.get(i).getListSize();
                if (position == tmpSum) {
                    // groupNumber equals i at this point, so the header belongs to subject i + 1.
                    int subjectPlace = 0;
                    if (groupNumber > 0) {
                        subjectPlace = ++groupNumber;
                    } else {
                        subjectPlace = ++groupNumber;//为什么是++？因为groupNum是自己本身的，而subjectPlace是下一个开始的位置，需要＋1
                    }
                    view = getGroupView(subjectPlace);
                    return view;
                } else if (position > tmpSum) {
                    groupNumber = i + 1;
                } else {
                    break;
                }
            }
            // Clamps groupNumber to the last subject so that it stays a valid index.
            if (groupNumber > subjects.size() - 1) {
                groupNumber = subjects.size() - 1;
            }
            // getItem walks the subjects again and recomputes groupNumber itself. A callback must
            // be set before any item row is drawn.
            CommonListItem abstractListItem = (CommonListItem) getItem(position);
            return listViewCallBacks.updateViewInfo(abstractListItem, position, convertView, parent);
        } else {
            groupNumber = 0;
            return getGroupView(groupNumber);
        }
    }

    private View getGroupView(int gNum) {
        View groupView;

        // A PrivacySmsListViewCallBacks supplies header views itself and skips the inflated layout
        // and title styling below.
        if (listViewCallBacks instanceof PrivacySmsListViewCallBacks) {
            groupView = ((PrivacySmsListViewCallBacks)listViewCallBacks).updateGroupViewInfo(gNum);
            return groupView;
        }
        LayoutInflater inflater = mInflater;
        // A fresh header view is inflated on every call; headers do not reuse convertView.
        groupView = (LinearLayout) inflater.inflate(R.layout.clear_app_group_no_check, null);
        TextView txtView = (TextView) groupView.findViewById(R.id.grounname);
        View dividerView = groupView.findViewById(R.id.divider);
        txtView.setText(subjects.get(gNum).getTitle());
        if (!StringUtils.hasText(subjects.get(gNum).getTitle())) {
            // 无标题时用零高度的占位视图
            TextView emptyView = new TextView(context);
            groupView = emptyView;
            emptyView.setHeight(0);
        } else {
            txtView.setVisibility(View.VISIBLE);
            if (subjectTitleTextColor != -1) {
                txtView.setTextColor(subjectTitleTextColor);
            }
            if (subjectTitleBackgroundColor != -1) {
                txtView.setBackgroundColor(subjectTitleBackgroundColor);
            }
            // The divider separates subjects, so the first header never shows one.
            if (gNum > 0){
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }

        return groupView;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public static class Subject {
        private String title = null;
        private List<CommonListItem> commonListItems = null;

        public Subject(String subjectTitle, List<CommonListItem> commonListItems) {
            this.title = subjectTitle;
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
            if (!StringUtils.isObjNotNull(commonListItems)) {
                commonListItems = new ArrayList<CommonListItem>();
            }
            commonListItems.add(commonListItem);
        }

        /**
         * Row span of the subject: its items plus one header row.
         */
        public int getListSize() {
            return commonListItems.size() + 1;
        }

        public void removeCommonListItem(CommonListItem commonListItem) {
            commonListItems.remove(commonListItem);
        }
    }

    /**
     * Builds each item row; position is the flattened list position, with headers counted.
     */
    public interface ListViewCallBacks {
        View updateViewInfo(CommonListItem abstractListItem, int position, View convertView,
                            ViewGroup parent);
    }

    public void setListViewCallBacks(ListViewCallBacks listViewCallBacks) {
        this.listViewCallBacks = listViewCallBacks;
    }
    /**
     * Adds header creation by subject index to the row callback; getGroupView detects it with
     * instanceof.
     */
    public interface PrivacySmsListViewCallBacks extends ListViewCallBacks {
        View updateGroupViewInfo(int gNum);
    }
}
