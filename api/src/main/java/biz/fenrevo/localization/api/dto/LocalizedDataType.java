package biz.fenrevo.localization.api.dto;

/**
 * The possible values of the localized data type.
 */
public enum LocalizedDataType {
  /**
   * The value was stored as a string.
   */
  STRING,

  /**
   * The value was stored as an array of bytes.
   */
  BINARY;
}
