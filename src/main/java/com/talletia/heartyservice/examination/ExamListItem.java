/*
 * Abstract base for one exam check shown as a list row: subclasses implement check to test
 * something and doOptimize to fix it. ExamActivity reads the state type to pick between okTitle
 * and the action button with optimizeTitle and layoutBtnTxt. It uses mScore with
 * canBackgroudOptimize to mark items the user must fix. An item is set up through the
 * three-argument constructor, or the empty one followed by initListItem, and then initExamItem for
 * its texts.
 */
package com.talletia.heartyservice.examination;

import android.content.Intent;
import android.os.RemoteException;
import android.text.Spanned;

import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.StateType;

public abstract class ExamListItem extends CommonListItem {
    public static final int TYPE_SECURITY = 0;
    public static final int TYPE_PERFORMANCE = 2;
    public static final int TYPE_OTHERS = 1;
    private ExamType mExamType;
    private StateType stateType;
    public int mScore = 0;
    /**
     * When true, Sleep pauses the calling thread; false makes Sleep return at once.
     */
    public boolean doSleep = true;
    public boolean checkFinish = false; // 检测过程是否完成
    public boolean isExaming = false; // 是否在检测状态
    public String mainTitle;
    public String okTitle;
    public String optimizeTitle;
    public Spanned finshExamRefNameSpanned = null;
    public String finshExamRefName;
    public String layoutBtnTxt = "";
    public int category;
    /**
     * False marks an item that cannot be fixed without the user; with a positive mScore,
     * ExamActivity draws its title red.
     */
    public boolean canBackgroudOptimize = false;
    public String description;

    public abstract void check();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 检测到问题，扣分之后，使用本函数
     */
    public void subtractScore() {

    }

    /**
     * Default hooks: subScore reports no deduction and addScore reports mScore unchanged.
     */
    public int subScore() {

        return 0;
    }

    // 检测没有问题，加分之后，使用本函数
    public int addScore() {

        return mScore;
    }

    public ExamListItem(String refName, Object tag, StateType stateType) {
        super(refName, tag);
        this.stateType = stateType;
    }

    /**
     * Leaves refName, tag and stateType unset, so initListItem must be called before the item is
     * bound, because row binding reads getStateType.
     */
    public ExamListItem() {

    }

    public void initListItem(String refName, Object tag, StateType stateType) {
        setRefName(refName);
        setTag(tag);
        this.stateType = stateType;
    }

    abstract public void doOptimize();

    public void setExamType(ExamType type) {
        mExamType = type;
    }

    public ExamType getExamType() {
        return mExamType;
    }

    /**
     * Blocks the calling thread for 400 ms when doSleep is true, so it belongs on a worker thread;
     * an interruption is passed back to the caller.
     */
    public void Sleep() throws InterruptedException {
        if (doSleep) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                throw (e);
            }
        }
    }

    public void onActivityOnResume() {

    }

    @Override
    public String toString() {
        return "refName:: " + getRefName() + "  stateType::: " + stateType;
    }

    public void doSpeedUpServerCallBack(Object... obj) throws RemoteException {
    }

    public StateType getStateType() {
        return stateType;
    }

    public void setStateType(StateType stateType) {
        this.stateType = stateType;
    }

    public int getScore() {
        return mScore;
    }

    /**
     * Fills the display and behavior fields in one call; any of the strings may be null and are
     * stored as given.
     */
    public void initExamItem(int category, boolean canBackgroudOptimize, String mainTitle, String okTitle,
            String optimizeTitle, String layoutBtnTxt, String description) {
        this.category = category;

        this.canBackgroudOptimize = canBackgroudOptimize;

        this.mainTitle = mainTitle;
        this.okTitle = okTitle;
        this.optimizeTitle = optimizeTitle;
        this.layoutBtnTxt = layoutBtnTxt;
        this.description = description;
    }

    public void setScore(int mScore) {
        this.mScore = mScore;
    }

}
