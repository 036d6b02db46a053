package mergetool.util.resources;

import java.util.EventObject;
import java.util.Locale;

/**
 * Tells a LocaleChangeListener which Locale is now in use.
 */
public class LocaleChangeEvent extends EventObject {

    protected Locale locale;

    public LocaleChangeEvent(Object source, Locale locale) {
        super(source);
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
