/*
 * A bean with setters for one grid cell: cover path, folder name, item count, total size, an id, a
 * type and a checked flag.
 */
package com.talletia.heartyservice.speedup.imageJunk;

/**
 * One grid cell of the picture and video junk pages: a folder (or a video) with its first file.
 */
public class ImageBean {
	private String topImagePath;
	private String folderName;
	/**
	 * The count and the size are longs, so large folders are not limited by the int range.
	 */
	private long imageCounts;
	private long imageFileSize;
	/**
	 * The getter and setter keep the field's underscored name, image_ids.
	 */
	private int image_ids;
	/**
	 * NativeImageLoader reads its type from AppFileInfo, not from this field.
	 */
	private int type;
	/**
	 * Every new bean starts unchecked until setChecked is called.
	 */
	private boolean isChecked = false;

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public long getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(long imageCounts) {
		this.imageCounts = imageCounts;
	}

	public long getImageFileSize() {
		return imageFileSize;
	}

	public void setImageFileSize(long imageFileSize) {
		this.imageFileSize = imageFileSize;
	}

	public int getImage_ids() {
		return image_ids;
	}

	public void setImage_ids(int image_ids) {
		this.image_ids = image_ids;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
