// Stand-in for the security-engine SDK's record of an audio or video file found by the storage scan, with its title and artist.
package pelmelix.fg.module.spacemanager;

public class FileMedia extends FileInfo {
    public String title;
    public String artist;
}
