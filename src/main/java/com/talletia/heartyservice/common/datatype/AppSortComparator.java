/*
 * Orders list items by reference name with the default locale's Collator, after passing each name
 * through StringUtils.trimHead. A null name compares as an empty string.
 */
package com.talletia.heartyservice.common.datatype;

import com.talletia.heartyservice.common.utils.StringUtils;

import java.text.Collator;
import java.util.Comparator;

public class AppSortComparator implements Comparator<CommonListItem> {

    @Override
    public int compare(CommonListItem lhs, CommonListItem rhs) {
      String lhsPinyin = "";
      String rhsPinyin = "";

      if (lhs.getRefName() != null) {
        lhsPinyin = StringUtils.trimHead(lhs.getRefName());
      }

      if (rhs.getRefName() != null) {
        rhsPinyin = StringUtils.trimHead(rhs.getRefName());
      }

      return Collator.getInstance().compare(lhsPinyin, rhsPinyin);
    }
  }
