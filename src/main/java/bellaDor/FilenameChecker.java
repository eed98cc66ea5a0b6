package bellaDor;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end in one of the given extensions, in any case.
 */
class FilenameChecker implements FilenameFilter
{
    final String exts[];

    public boolean accept(File dir, String name)
    {
        String n = name.toLowerCase();
        for (int i = 0; i < exts.length; i++)
            if (n.endsWith(exts[i].toLowerCase()))
                return true;
        return false;
    }

    FilenameChecker(String exts[])
    {
        this.exts = exts;
    }
}
