package mergetool.util;

public class Utilities {

    /**
     * Returns the simple name of the class, e.g. "FileExit" for mergetool.action.FileExit.
     */
    public static String getClassNameWithoutPackage(Class c) {
        return c.getSimpleName();
    }

    /**
     * Returns the text with the characters that XML reserves in text and attribute values
     * replaced by their entities, e.g. "R&D" as "R&amp;D". Null stays null.
     */
    public static String escapeXML(String text) {
        return (text == null) ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
