/*
 * Callbacks a view implements to follow an exam: start, items found optimized or not, list
 * refreshes and completion.
 */
package com.talletia.heartyservice.examination;

public interface IExamView {
	public void onFoundUnOptimizedItem(ExamListItem item);
	public void onFoundOptimizedItem(ExamListItem item);
	public void onExamStart();
	public void onListViewUpdate();
	public void onExamAndOptimizeFinish();
	public void onBackgroundExamFinish(int ignoredCount);
}
