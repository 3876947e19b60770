package biz.fenrevo.localization.api.dto;

import java.util.Locale;

/**
 * Service specific object describing the accessor parameters used in the service to import the
 * selected .properties file.
 */
public class MetaLocalizationData {

  /**
   * Location of the properties file to import.
   */
  private String propertiesLocation = null;

  /**
   * Locale of the imported values.
   */
  private Locale locale = null;

  /**
   * State of the locale to be default in the data storage table.
   */
  private boolean defaultLocale = false;

  /**
   * State of the flag that allows overwriting the existing translations of the destination
   * locale.
   */
  private boolean forceUpdate = false;

  /**
   * String being glued before every key string to be uniqueness extension of the key.
   */
  private String keyPrefix = null;

  /**
   * Constructor to create the objects with all of the parameters.
   *
   * @param propertiesLocation
   *          Location of the properties resource.
   * @param locale
   *          Locale to set the values in the imported properties file.
   * @param defaultLocale
   *          Set the locale default value in the storage.
   * @param forceUpdateLocalizations
   *          State of the flag belonging to the overwrite mechanism of the values in persistent
   *          storage.
   * @param keyPrefix
   *          String to be placed before the keys defined in the imported resource.
   */
  public MetaLocalizationData(String propertiesLocation, Locale locale,
      boolean defaultLocale,
      boolean forceUpdateLocalizations, String keyPrefix) {
    super();
    this.propertiesLocation = propertiesLocation;
    this.locale = locale;
    this.defaultLocale = defaultLocale;
    // The parameter name differs from the field, so no this qualifier is needed. Fields are set
    // only in this constructor, which keeps equals and hashCode stable once the object is stored
    // in a hash set or map.
    forceUpdate = forceUpdateLocalizations;
    this.keyPrefix = keyPrefix;
  }

  /**
   * Equality covers all five fields and treats two nulls as equal. It must stay in step with
   * hashCode, which folds the same fields.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    MetaLocalizationData other = (MetaLocalizationData) obj;
    if (defaultLocale != other.defaultLocale) {
      return false;
    }
    if (forceUpdate != other.forceUpdate) {
      return false;
    }
    // A null prefix equals only another null, so a null prefix and an empty prefix describe
    // different imports.
    if (keyPrefix == null) {
      if (other.keyPrefix != null) {
        return false;
      }
    } else if (!keyPrefix.equals(other.keyPrefix)) {
      return false;
    }
    if (locale == null) {
      if (other.locale != null) {
        return false;
      }
    } else if (!locale.equals(other.locale)) {
      return false;
    }
    if (propertiesLocation == null) {
      if (other.propertiesLocation != null) {
        return false;
      }
    } else if (!propertiesLocation.equals(other.propertiesLocation)) {
      return false;
    }
    return true;
  }

  /**
   * Return the prefix of the keys defined in the properties file to import.
   *
   * @return Prefix of the keys.
   */
  public String getKeyPrefix() {
    return keyPrefix;
  }

  /**
   * Returns the locale of the imported values.
   *
   * @return The used locale.
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Returns the file location of the imported properties.
   *
   * @return String to access the needed properties.
   */
  public String getPropertiesLocation() {
    return propertiesLocation;
  }

  /**
   * Generates a hash code value for the object. This method is supported for the benefit of hash
   * tables such as those provided by HashMap.
   */
  @Override
  public int hashCode() {
    // A 31-based fold in which int overflow simply wraps. With both flags false and all references
    // null, the running result is 1, 1268, 40545, 1256895, 38963745, 1207876095.
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = prime * result + (defaultLocale ? 1231 : 1237);
    result = prime * result + (forceUpdate ? 1231 : 1237);
    result = prime * result + ((keyPrefix == null) ? 0 : keyPrefix.hashCode());
    result = prime * result + ((locale == null) ? 0 : locale.hashCode());
    result = prime * result
        + ((propertiesLocation == null) ? 0 : propertiesLocation.hashCode());
    return result;
  }

  /**
   * Returns the state of the default locale flag belonging to the imported .properties file.
   *
   * @return State of the flag.
   */
  public boolean isDefaultLocale() {
    return defaultLocale;
  }

  /**
   * Returns the state of the force update flag belonging to the imported .properties file.
   *
   * @return State of the flag.
   */
  public boolean isForceUpdate() {
    return forceUpdate;
  }

}
