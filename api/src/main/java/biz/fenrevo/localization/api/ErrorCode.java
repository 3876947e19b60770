package biz.fenrevo.localization.api;

/**
 * Standard error codes of the {@link LocalizationService}.
 */
public enum ErrorCode {

  /**
   * Value already exist with the key and locale specified in the method argument.
   */
  EXISTING_RECORD,

  /**
   * Default setting is unsolvable.
   */
  DEFAULT_VALUE,

  /**
   * No localized data exist with the key and locale specified in the method argument.
   */
  LOCALIZED_DATA_NOT_FOUND,

  /**
   * The version specified in the service argument is not identical with the actual version of the
   * data in the database.
   */
  OPTIMISTIC_LOCKING_ERROR,

  /**
   * The default value of a data cannot be removed directly.
   */
  DEFAULT_LOCALE_CANNOT_BE_REMOVED;
}
