/*
 * Keeps per-category junk totals for a deep clean and relays scan and clean events from the
 * registered tasks to an outside listener. onCreate must run first to build the default items,
 * then init to store the outside listener and register a CleanScanTask, then startScan and
 * startClean. Task events pass through a wrapper listener that updates the matching item's status
 * and sizes before forwarding, and the size getters sum those items.
 */
package pelmelix.fg.module.deepclean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.utils.LogUtil;
import pelmelix.fg.creator.BaseManagerF;
import pelmelix.fg.module.deepclean.rubbish.SdcardScanResultHolder;

import pelmelix.clean.CleanScanTask;
import pelmelix.clean.RubbishItem;
import pelmelix.clean.ScanTask;

final class DeepCleanManager extends BaseManagerF
{
	private final String TAG = "DeepcleanManagerImpl";
	private TaskProcessListener listener;
	private CleanScanTask scanTask;
	/**
	 * Each task here receives preLoad, startScan, startClean, cancelScan and onDestroy in list
	 * order; each init call appends one more CleanScanTask and points scanTask at the newest.
	 */
	private List<ScanTask> tasks = new ArrayList<ScanTask>();
	
	/**
	 * Null until onCreate; findItem and the getters iterate it, so onCreate must come before any
	 * event or query.
	 */
	private List<RubbishItem> rubbishList;
	
	// status: 0 not scanned, 1 scanning, 2 scanned, 3 cleaning, 4 cleaned
	private List<RubbishItem> createDefaultItems(){
		// Items get indices 0, 1, 2 and 4; no item has index 3, so events for index 3 change no
		// item and only reach the outside listener.
		List<RubbishItem> lists = new ArrayList<RubbishItem>();
		
		RubbishItem item = new RubbishItem();
		item.index = 0;
		item.status = 0;
		item.type = 0;
		lists.add(item);
		
		item = new RubbishItem();
		item.index = 1;
		item.status = 0;
		item.type = 2;
		lists.add(item);
		
		item = new RubbishItem();
		item.index = 2;
		item.status = 0;
		item.type = 0;
		lists.add(item);
		
		item = new RubbishItem();
		item.index = 4;
		item.status = 0;
		item.type = 3;
		lists.add(item);
		
		return lists;
	}
	
	private void reset(){
		
	}
	
	private void onScanTaskDone(){
		
	}

	private TaskProcessListener createProcessListener() {
		return new TaskProcessListener(){
			
			// The size helpers each overwrite totalSize and selectedSize of the matched item and
			// do nothing when no item has that index.
			private void setSizes(int index,long total,long selected){
				RubbishItem item = findItem(index);
				if(item != null){
					item.totalSize = total;
					item.selectedSize = selected;
				}
			}
			
			private void setSizesWithExtra(int index,long total,long selected,int type,long extra){
				RubbishItem item = findItem(index);
				if(item != null){
					item.totalSize = total;
					item.selectedSize = selected;
				}
			}
			
			private void addSizes(int index,long total,long selected){
				RubbishItem item = findItem(index);
				if(item != null){
					item.totalSize = total;
					item.selectedSize = selected;
				}
			}
			
			private void addSizesWithExtra(int index,long total,long selected,int type,long extra){
				RubbishItem item = findItem(index);
				if(item != null){
					item.totalSize = total;
					item.selectedSize = selected;
				}
			}
			
			private void replaceSizes(int index,long total,long selected)
			{
				RubbishItem item = findItem(index);
				if(item != null){
					item.totalSize = total;
					item.selectedSize = selected;
				}
			}
			
			private RubbishItem findItem(int index){
				RubbishItem ret = null;
				for(RubbishItem i : rubbishList){
					if(index == i.index){
						ret = i;
						break;
					}
				}
				
				return ret;
			}
			
			@Override
			public void onCleanCancel(int index) {
				if(listener != null){
					listener.onCleanCancel(index);
				}
			}

			@Override
			public void onCleanFinish() {
				if(listener != null){
					listener.onCleanFinish();
				}
			}

			// Marks the item cleaned and lowers selectedSize by cancelSize, clamped at zero, while
			// cleanedSize accumulates; selected 500 with cancel 200 leaves 300, and cancel 700
			// leaves 0. Forwarding happens only when the item exists.
			@Override
			public void onCleanFinish(int index,long totalSize,long cancelSize,long cleanedSize,Object extra) {
				RubbishItem item = findItem(index);
				if(item != null){
					item.status = 4;
					long tmpSize = item.selectedSize - cancelSize;
					if(tmpSize < 0){
						tmpSize = 0;
					}
					
					item.cleanedSize += cleanedSize;
					item.selectedSize = tmpSize;
					item.extra = extra;
					if(listener != null){
						listener.onCleanFinish(index, totalSize, cancelSize, cleanedSize, extra);
					}
				}
			}

			// Shrinks the item's totalSize by each reported cleanSize, clamped at zero, so
			// getAllRubbishSize falls during cleaning; forwarding happens even for an unknown
			// index.
			@Override
			public void onCleanProcessChange(int index, long cleanSize,int percent) {
				RubbishItem item = findItem(index);
				if(item != null){
					long tmpSize = item.totalSize - cleanSize;
					if(tmpSize < 0){
						tmpSize = 0;
					}
					
					item.totalSize = tmpSize;
				}
				if(listener != null){
					listener.onCleanProcessChange(index, cleanSize,percent);
				}
			}

			@Override
			public void onCleanStart(int index) {
				RubbishItem item = findItem(index);
				if(item != null){
					item.status = 3;
				}
				if(listener != null){
					listener.onCleanStart(index);
				}
			}

			@Override
			public void onScanCancel(int index) {
				if(listener != null){
					listener.onScanCancel(index);
				}
			}

			@Override
			public void onScanFinish(SdcardScanResultHolder content) {
				if(listener != null)
				{
				    listener.onScanFinish(content);
				}
			}

			// Routes each found size to a helper by index, then forwards for every index.
			@Override
			public void onScanFound(int index, long size, long selectedSize, int cnt, long extra) {
				switch (index){
				case 0:
					addSizes(index, size, selectedSize);
					break;
				case 1:
					addSizesWithExtra(index, size, selectedSize, cnt, extra);
					break;
				case 2:
					replaceSizes(index, size, selectedSize);
					break;
				case 4:
					setSizes(index, size, selectedSize);
					break;	
				case 3:
					setSizesWithExtra(index, size, selectedSize, cnt, extra);
					break;	
				}
				
				if(listener != null){
					listener.onScanFound(index, size, selectedSize, cnt, extra);
				}
			}

			// Once scanTask reports state 2, each progress event is forwarded as 99 percent for
			// any index; before that, only indices 1 and 2 are forwarded with their real percent.
			// scanTask is dereferenced here, so init must have run.
			@Override
			public void onScanProcessChange(int index,int percent,String pkgName) {
				if(2 == scanTask.getState())
				{
					if(listener != null){
						listener.onScanProcessChange(index,99,pkgName);
					}
				}
				else
				{
					if ((1 == index) || (2 == index) )
					{
						if(listener != null){
							listener.onScanProcessChange(index,percent,pkgName);
						}
					}
				}
			}

			// Setting status 1 here is what isScanning looks for.
			@Override
			public void onScanStart(int index) {
				DeepCleanManager.this.reset();//one more reset when scan start
				RubbishItem item = findItem(index);
				if(item != null){
					item.status = 1;
				}
				
				if(listener != null){
					listener.onScanStart(index);
				}
			}

			// Marks the item scanned and takes the final selectedSize; totalSize stays as
			// onScanFound left it, and extra is replaced only by non-null results.
			@Override
			public void onScanTaskFinish(int index, long totalSize,
					long selectedSize, Object scanResults) {
				RubbishItem item = findItem(index);
				if(item != null){
					item.status = 2;
					item.selectedSize = selectedSize;
				}
				
				if(item !=  null && scanResults != null)
				{
					item.extra = scanResults;
				}
				
				if(listener != null){
					listener.onScanTaskFinish(index,totalSize,selectedSize,scanResults);
				}
				
				DeepCleanManager.this.onScanTaskDone();
			}
			
		};
	}
	
	@Override
	public int getSingletonType() {
		return 2;
	}

	/**
	 * 释放各个扫描任务
	 */
	public void onDestory() {
		for(int i = 0;i < tasks.size();++i){
			tasks.get(i).onDestroy();
		}
	}

	/**
	 * 创建默认的垃圾项列表
	 */
	@Override
	public void onCreate(Context context) {
		rubbishList = createDefaultItems();
	}

	public void preLoad()
	{
		for(int i = 0;i < tasks.size();++i){
			tasks.get(i).preLoad();
		}
	}
	
	/**
	 * 初始化
	 * @param listener
	 * @return
	 */
	public boolean init(TaskProcessListener listener){
		this.listener = listener;
		
		scanTask = new CleanScanTask(-1);
		tasks.add(scanTask);
		
		
		return true;
	}

	public boolean isScanning(){
		boolean ret = false;
		// Returns true as soon as any item is in status 1.
		for(int i = 0;i < rubbishList.size();++i){
			if(1 == rubbishList.get(i).status){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns true only when every item is in status 3; one item in another status gives false,
	 * and an empty list gives true.
	 */
	public boolean isCleaning(){
		boolean ret = false;
		for(int i = 0;i < rubbishList.size();++i){
			if(3 != rubbishList.get(i).status){
				return ret;
			}
		}
		ret = true;
		return ret;
	}
	
	/**
	 * 开始扫描
	 */
	public void startScan(){
		// One fresh wrapper listener is built per scan and attached to each task after its reset
		// and before its scan starts.
		TaskProcessListener listener = createProcessListener();
		for(int i = 0;i < tasks.size();++i){
			tasks.get(i).reset();
			tasks.get(i).setListener(listener);
			tasks.get(i).startScan();
		}
	}
	
	/**
	 * 清理扫描结果
	 */
	public void startClean(){
		for(int i = 0;i < tasks.size();++i){
			tasks.get(i).startClean();
		}
		LogUtil.d("clean_test", "newscanservice starclean");
	}
	

	
	public void cancelScan(){
		for(int i = 0;i < tasks.size();++i){
			tasks.get(i).cancelScan();
		}
	}
	
	/**
	 * Sums the current totalSize values, which shrink as clean progress arrives.
	 */
	public long getAllRubbishSize(){
		long total = 0;
		for(int i = 0;i < rubbishList.size();++i){
			total += rubbishList.get(i).totalSize;
		}
		return total;
	}
	
	public long getSelectedRubbishSize(){
		long total = 0;
		for(int i = 0;i < rubbishList.size();++i){
			total += rubbishList.get(i).selectedSize;
		}
		return total;
	}
	
	/**
	 * Sums cleanedSize, which grows through the per-item onCleanFinish callback.
	 */
	public long getAllCleanRubbishSize(){
		long total = 0;
		for(int i = 0;i < rubbishList.size();++i){
			total += rubbishList.get(i).cleanedSize;
		}
		return total; 
	}
	
}
