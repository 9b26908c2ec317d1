/*
 * Plain mutable holder for one file's name, kept as raw bytes, and its size as an int; the setter
 * keeps the caller's array itself rather than a copy.
 */
package android.app.zyitong.veb;

//file information of the selected application
public class ZytFileObject {
    private byte[] fileName;
    private int fileSize;

    public ZytFileObject() {
    }

    public byte[] getFileName() {
        return fileName;
    }

    public void setFileName(byte[] fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
