/*
 * Extends the androidx preference adapter to adjust each bound row after the base bind. Category
 * rows lose their bottom divider, and the first category also loses its top divider. Other rows
 * get an icon frame width chosen from an explicit size, an avatar check or a default. Rows using
 * the common layout get a minimum height for one line, two lines or avatar. Rows with a visible
 * arrow get adjusted padding. setIconSize stores the width and height that later binds read.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.talletia.extres.R;

public class PreferenceGroupAdapter extends androidx.preference.PreferenceGroupAdapter {
    private static final String TAG = "PreferenceGroupAdapter";
    /**
     * Explicit icon width; 0 or less means the width is derived from dimension resources.
     */
    private int mIconWidth;
    private int mIconHeight;

    public PreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        // The id is saved before the base bind and restored after it, so the common-layout check
        // in custom compares against the row's own id.
        int viewId = holder.itemView.getId();
        super.onBindViewHolder(holder, position);
        holder.itemView.setId(viewId);
        custom(holder, position);
    }

    /**
     * 设置icon大小。未选择的条目可以设置头像/开关的最大宽度
     * mIconWidth/mIconHeight=0代表使用默认大小
     *
     * @param w 头像/开关的最大宽度
     * @param h 头像/开关的最大高度
     */
    public void setIconSize(int w, int h) {
        mIconWidth = w;
        mIconHeight = h;
    }

    /**
     * @param holder   preference对应的holder
     * @param position preference在listview中的位置
     */
    private void custom(PreferenceViewHolder holder, int position) {
        // Read before the category check but used only for non-category rows.
        ImageView iconView = (ImageView) holder.findViewById(android.R.id.icon);
        int iconWidth = 0;
        int maxIconWidth;
        Resources res = holder.itemView.getContext().getResources();
        int largePadding = res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        boolean largeIcon = false;
        Preference pref = getItem(position);
        // Category rows only hide dividers; icon, height and padding handling below is skipped for
        // them.
        if (pref instanceof PreferenceCategory) {
            // 去掉分组下方的分割线
            View titleBottomDivider = holder.findViewById(R.id.title_bottom_divider);
            if (titleBottomDivider != null) {
                titleBottomDivider.setVisibility(View.GONE);
            }
            // 去掉第一个分组上方的分割线
            if (position == 0) {
                View titleTopDivider = holder.findViewById(R.id.group_divider);
                if (titleTopDivider != null) {
                    titleTopDivider.setVisibility(View.GONE);
                }
            }
        } else {
            if (iconView != null
                    && iconView.getVisibility() != View.GONE
                    && iconView.getDrawable() != null) {
                // 当icon的宽度不小于avatar_txt_left_padding减去两倍xlarge_padding时，使用avatar_txt_left_padding来计算icon宽度
                // 此时icon应为一个头像
                int titlePaddingWithAvatar = res.getDimensionPixelSize(R.dimen.mfvc_list_avatar_txt_left_padding);
                // A drawable counts as an avatar when its minimum width reaches avatar padding
                // minus two xlarge paddings, e.g. 72 - 2 × 16 = 40, so a 48 px drawable qualifies.
                if (iconView.getDrawable().getMinimumWidth() >= titlePaddingWithAvatar - largePadding * 2) {
                    largeIcon = true;
                } else {
                    largeIcon = false;
                }

                maxIconWidth = iconView.getMaxWidth();
                // The ImageView's max width must also reach that threshold, or the icon is treated
                // as small.
                largeIcon &= maxIconWidth >= titlePaddingWithAvatar - largePadding * 2;

                // Priority: explicit width, then avatar width (e.g. 72 - 16 = 56), then the plain
                // icon padding minus xlarge padding.
                if (mIconWidth > 0) {
                    iconWidth = mIconWidth;
                } else if (largeIcon) {
                    // iconWidth = avatarTextLeftPadding - largePadding
                    iconWidth = titlePaddingWithAvatar - largePadding;
                } else {
                    // iconWidth = nonAvatarTextLeftPadding - largePadding
                    iconWidth = res.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding) - largePadding;
                }
            }

            View iconFrame = holder.findViewById(android.R.id.icon_frame);
            if (iconFrame != null) {
                LinearLayout.LayoutParams iconLP =
                        (LinearLayout.LayoutParams) iconFrame.getLayoutParams();
                // iconWidth stays 0 when no visible icon with a drawable exists, so the frame
                // wraps its content.
                if (iconWidth <= 0) {
                    iconLP.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    iconLP.width = iconWidth;
                }
                iconFrame.setLayoutParams(iconLP);
            }

            // 设置不同高度
            if (holder.itemView.getId() == R.id.common_preference_layout) {
                // Two-line height wins when both title and summary are visible; otherwise avatar
                // height applies for large icons, else one-line height.
                int heightRes = R.dimen.mfvc_1line_list_height;
                View summaryView = holder.findViewById(android.R.id.summary);
                View titleView = holder.findViewById(android.R.id.title);
                if (summaryView != null && summaryView.getVisibility() != View.GONE
                        && titleView != null && titleView.getVisibility() != View.GONE) {
                    heightRes = R.dimen.mfvc_2line_list_height;
                } else if (largeIcon) {
                    heightRes = R.dimen.mfvc_1line_list_with_avatar_height;
                }
                holder.itemView.setMinimumHeight(holder.itemView.getContext()
                        .getResources().getDimensionPixelSize(heightRes));
            }

            // 如果存在箭头，调整条目的padding
            View indicator = holder.findViewById(R.id.indicator);
            // With a visible arrow, start padding becomes xlarge, end padding xlarge_02 and
            // vertical padding 0.
            if (indicator != null && indicator.getVisibility() != View.GONE) {
                holder.itemView.setPaddingRelative(res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding), 0,
                        res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding_02), 0);
            }
        }
    }
}
