package mergetool.util.resources;

import java.util.Enumeration;

/**
 * Provides some sort of cache for proper names (which are different in many languages)
 */
public interface ProperNameProvider {

    Enumeration getKeys();

    /**
     * Looks up the proper name for one of the keys listed by getKeys.
     */
    String getString(String key);
}
