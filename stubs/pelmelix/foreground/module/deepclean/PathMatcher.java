// Stand-in for the security-engine SDK's path rules of the deep clean: rule matching and the storage folders a scan leaves alone.
package pelmelix.foreground.module.deepclean;

import java.io.File;
import java.util.List;
import java.util.regex.PatternSyntaxException;

final class PathMatcher {
    private PathMatcher() {
    }

    /** pattern: a regular expression over the lower-case path; a broken one matches nothing. */
    static boolean matches(String lowerPath, String pattern) {
        try {
            return lowerPath.matches(pattern);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /** The apps' own folder (Android) and hidden folders at a storage root are left alone. */
    static boolean shouldSkip(List<String> rootPaths, File dir) {
        String name = dir.getName();
        return rootPaths.contains(dir.getParent()) && (name.startsWith(".") || name.equalsIgnoreCase("android"));
    }
}
