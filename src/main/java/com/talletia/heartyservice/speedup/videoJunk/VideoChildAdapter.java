package com.talletia.heartyservice.speedup.videoJunk;

import android.content.Context;
import android.widget.GridView;

import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.speedup.imageJunk.ChildAdapter;

import java.util.List;

/**
 * The video grid: the picture grid's adapter, whose cells mark videos with the play sign.
 */
public class VideoChildAdapter extends ChildAdapter {

	public VideoChildAdapter(Context context, List<AppFileInfo> videoList,
			GridView gridView, String parentName) {
		super(context, videoList, gridView, parentName);
	}
}
