package mergetool.util;

public class Utilities {

    /**
     * Returns the simple name of the class, e.g. "FileExit" for mergetool.action.FileExit.
     */
    public static String getClassNameWithoutPackage(Class c) {
        return c.getSimpleName();
    }
}
