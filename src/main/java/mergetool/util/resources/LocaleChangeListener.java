package mergetool.util.resources;

/**
 * Provides a specialized event notification interface for receiving notification about
 * <code>Locale</code> related changes.
 */
public interface LocaleChangeListener {
  /**
   * Called when the <code>Locale</code> is changed.
   */
  public void localeChanged( LocaleChangeEvent ev );
}
