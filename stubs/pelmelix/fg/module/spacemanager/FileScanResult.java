// Stand-in for the security-engine SDK's result of a big-file scan: audio, video and other big files.
package pelmelix.fg.module.spacemanager;

import java.util.ArrayList;
import java.util.List;

public class FileScanResult {
    public List<FileInfo> mRadioFiles = new ArrayList<FileInfo>();
    public List<FileInfo> mVideoFiles = new ArrayList<FileInfo>();
    public List<FileInfo> mBigFiles = new ArrayList<FileInfo>();
}
