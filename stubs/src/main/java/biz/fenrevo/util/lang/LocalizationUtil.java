// Stand-in for the maker's util library, which no registry serves: only the members this project
// calls, written from its callers.
package biz.fenrevo.util.lang;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Locale helpers.
 */
public final class LocalizationUtil {

  private LocalizationUtil() {
  }

  /**
   * Turns the Locale.toString() form, such as "en_US" or "hu", back into a Locale.
   */
  public static Locale convertStringToLocale(final String locale) {
    return LocaleUtils.toLocale(locale);
  }
}
