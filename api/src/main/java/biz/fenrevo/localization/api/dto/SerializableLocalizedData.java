package biz.fenrevo.localization.api.dto;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable copy of a localized data with its string value, which can be sent through
 * network channels.
 */
public class SerializableLocalizedData implements Serializable {

  /**
   * Generated serial version UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Type of the data, string or array of bytes.
   */
  private LocalizedDataType dataType;

  /**
   * Key of the dataset.
   */
  private String key;

  /**
   * Locale of the represented value.
   */
  private Locale locale;

  /**
   * State to indicate that the value belongs to the default locale.
   */
  private boolean defaultLocale;

  /**
   * Version of the update related to the dataset.
   */
  private Long version;

  /**
   * String-representation of the described value.
   */
  private String stringValue;

  /**
   * Default constructor with initialization of the data fields.
   */
  public SerializableLocalizedData() {
    // These are the Java defaults anyway. A bean built this way has a null key, locale and version
    // until the setters are called.
    dataType = null;
    key = null;
    version = null;
    locale = null;
    defaultLocale = false;
    stringValue = null;
  }

  /**
   * Constructor to copy a localized data object into a serializable one.
   *
   * @param localizedData
   *          Source of the new object.
   */
  public SerializableLocalizedData(LocalizedData localizedData) {
    // A null source throws NullPointerException here. Only the string value is copied, so for
    // BINARY data the copy carries the metadata but no byte content.
    dataType = localizedData.getDataType();
    key = localizedData.getKey();
    // The version is kept so that an update sent back with this object can be checked against
    // storage. A stale version is rejected with OPTIMISTIC_LOCKING_ERROR.
    version = localizedData.getVersion();
    locale = localizedData.getLocale();
    defaultLocale = localizedData.isDefaultLocale();
    stringValue = localizedData.getStringValue();
  }

  /**
   * Returns the type of the represented value.
   *
   * @return Type of the value.
   */
  public LocalizedDataType getDataType() {
    return dataType;
  }

  /**
   * Returns key of the object.
   *
   * @return Key of the object.
   */
  public String getKey() {
    return key;
  }

  /**
   * Returns the locale of the represented value.
   *
   * @return The locale.
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Returns the string value of the represented object.
   *
   * @return The represented value in string.
   */
  public String getStringValue() {
    return stringValue;
  }

  /**
   * Returns the version of the update related to the dataset.
   *
   * @return The version.
   */
  public Long getVersion() {
    return version;
  }

  /**
   * Tells whether the value belongs to the default locale.
   *
   * @return State to indicate.
   */
  public boolean isDefaultLocale() {
    return defaultLocale;
  }

  /**
   * Sets the type of the represented value.
   *
   * @param dataType
   *          Type of the value.
   */
  public void setDataType(LocalizedDataType dataType) {
    this.dataType = dataType;
  }

  /**
   * Sets state to indicate that the value belongs to the default locale.
   *
   * @param defaultLocale
   *          State of the variable.
   */
  public void setDefaultLocale(boolean defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  /**
   * Sets a new value to the key shown by the object.
   *
   * @param key
   *          New key value.
   */
  public void setKey(String key) {
    // Objects left without a key or locale are ignored by updateLocalizedStringDataMap.
    this.key = key;
  }

  /**
   * Sets the locale of the represented value.
   *
   * @param locale
   *          the locale to set.
   */
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /**
   * Sets a new string value for the represented object.
   *
   * @param stringValue
   *          The new value in string.
   */
  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }

  /**
   * Sets the actual version number to show.
   *
   * @param version
   *          The version number to set.
   */
  public void setVersion(Long version) {
    // This value decides which stored version a later update is checked against.
    this.version = version;
  }
}
