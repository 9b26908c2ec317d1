/*
 * Plain list entry holding a reference name, which AppSortComparator sorts by, and an arbitrary
 * tag object. Either may be null and both can be read and replaced at any time.
 */
package com.talletia.heartyservice.common.datatype;

/**
 * Item for CommonListAdapter
 */
public class CommonListItem {

  private String refName;
  private Object tag;

  public CommonListItem() {
  }

  public CommonListItem(String refName) {
    this.refName = refName;
  }

  public CommonListItem(String refName, Object tag) {
    this.refName = refName;
    this.tag = tag;
  }

  public String getRefName() {
    return refName;
  }

  public void setRefName(String refName) {
    this.refName = refName;
  }

  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  @Override
  public String toString() {
    return "CommonListItem{" + "refName='" + refName + '\'' + ", tag=" + tag + '}';
  }
}
