package biz.fenrevo.localization.api;

import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.localization.api.dto.SerializableLocalizedData;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Service for storing localized data in a database table and providing
 * access to the data in locale-specific way.
 */
public interface LocalizationService {

  /**
   * Cleans up the internal data cache.
   */
  void clearCache();

  /**
   * Creates a localized data with binary type and corresponding to the specified
   * key and locale parameters. The version of the created data is 1.
   *
   * @param key
   *          Key (string id) of the created object.
   * @param locale
   *          Locale of the created object.
   * @param binaryValue
   *          Binary value of the object.
   * @param originalFileName
   *          Original name of the binary object.
   * @param defaultLocale
   *          Parameter to decide that this data is a default one or not. The service will unset a
   *          previous default either by key and locale or by just the key parameter.
   * @return The created object.
   * @throws LocalizationServiceException
   *           If the data cannot be created.
   */
  LocalizedData createLocalizedBinaryData(String key, Locale locale, byte[] binaryValue,
      String originalFileName, boolean defaultLocale) throws LocalizationServiceException;

  /**
   * Creates a localized data with string type and corresponding to the specified
   * key and locale parameters. The version of the created data is 1.
   *
   * @param key
   *          Key (string id) of the created object.
   * @param locale
   *          Locale of the created object.
   * @param stringValue
   *          String value of the object.
   * @param defaultLocale
   *          Parameter to decide that this data is a default one or not. The service will unset a
   *          previous default either by key and locale or by just the key parameter.
   * @return Object of the created data.
   * @throws LocalizationServiceException
   *           With {@link ErrorCode#EXISTING_RECORD} error code if data already exist with the
   *           specified key and locale.
   */
  LocalizedData createLocalizedStringData(final String key,
      final Locale locale, final String stringValue,
      final boolean defaultLocale) throws LocalizationServiceException;

  /**
   * Returns the distinct locales that exists in the localized data table or in the supplied
   * locale configuration.
   *
   * @return A collection of distinct locales that exist in the localized data table or in the
   *         available locale configuration.
   */
  List<Locale> getAvailableLocales();

  /**
   * Returns localized data by the specified key and locale. If a value does not exist with the
   * exact locale, it will be looked for with the same language + country part, but without variant
   * part. If there is no such value found, it will look for localized data with the same language
   * among the available default locales. If still no value found, it will be looked for the value
   * with the default locale.
   *
   * @param key
   *          Key (string id) of the selected object.
   * @param locale
   *          Locale of the selected object.
   * @return The selected object or null if the key and locale parameters are null.
   */
  LocalizedData getLocalizedDataByKey(String key, Locale locale);

  /**
   * Returns a map of the locales and their corresponding localization data belonging to the
   * key.
   *
   * @param key
   *          Key to specify the objects.
   * @return Returns the mapped objects in case the key parameter does not point any objects, the
   *         return value is an empty map.
   */
  Map<Locale, SerializableLocalizedData> getLocalizedDataMapClone(final String key);

  /**
   * Returns supported locales by the specified key.
   *
   * @param key
   *          Key (string id) to specify the objects.
   * @return A collection of the supported locales by the specified key.
   */
  Collection<Locale> getSupportedLocalesByKey(String key);

  /**
   * Imports (creates or updates) the key-locale-value pairs from the specified properties
   * according to the parameters.
   *
   * @param properties
   *          The properties to import.
   * @param propertiesLocale
   *          Locale of the imported values.
   * @param forceUpdate
   *          Flag to activate the update of the existing values in the table.
   * @param keyPrefix
   *          Continuing string for the keys of the existing properties.
   * @param defaultLocale
   *          Parameter to decide that the imported data is a default one or not.
   */
  void importProperties(final Properties properties, final Locale propertiesLocale,
      final boolean forceUpdate,
      final String keyPrefix, final boolean defaultLocale);

  /**
   * Removes data from the persistent storage that corresponds to the key and locale
   * parameters. Default values cannot be removed by this method, an error shows up instead with
   * the {@link ErrorCode#DEFAULT_LOCALE_CANNOT_BE_REMOVED} error code.
   *
   * @param key
   *          Key to specify the object.
   * @param locale
   *          Locale to specify the object.
   * @param version
   *          Version of the object to remove.
   *
   * @return Object with the removed data or null if the selected entity does not exist or the
   *         version is not actual.
   * @throws LocalizationServiceException
   *           With {@link ErrorCode#DEFAULT_VALUE} error code if a default value is pointed by the
   *           key parameter or in case of the selected entity has a version which differs from the
   *           parameter. With {@link ErrorCode#DEFAULT_LOCALE_CANNOT_BE_REMOVED} error code if
   *           trying to remove a default value via this method.
   */
  LocalizedData removeLocalizedData(String key, Locale locale, Long version)
      throws LocalizationServiceException;

  /**
   * Updates a localized data with binary type and corresponding to the specified key and
   * locale parameters.
   *
   * @param key
   *          Key (string id) of the updated object.
   * @param locale
   *          Locale of the updated object.
   * @param binaryValue
   *          New binary value of the updated value.
   * @param originalFileName
   *          New original name of the updated binary value.
   * @param defaultLocale
   *          Parameter to decide that this data is a default one or not. Setting it true while
   *          another one is true in the same key and locale combination it will result a
   *          {@link LocalizationServiceException} with error code of
   *          {@link ErrorCode#EXISTING_RECORD}.
   * @param dtoVersion
   *          Version of the updated object.
   * @return Object of the updated localized data.
   * @throws LocalizationServiceException
   *           With {@link ErrorCode#OPTIMISTIC_LOCKING_ERROR} error code if parameter dto version
   *           does not match with the version in the data storage.
   */
  LocalizedData updateLocalizedBinaryData(String key, Locale locale,
      byte[] binaryValue, String originalFileName, boolean defaultLocale, Long dtoVersion)
      throws LocalizationServiceException;

  /**
   * Updates a localized data which has string type and corresponding to the specified key and
   * locale parameters.
   *
   * @param key
   *          Key (string id) of the updated object.
   * @param locale
   *          Locale of the updated object.
   * @param stringValue
   *          New string value of the updated value.
   * @param defaultLocale
   *          Parameter to decide that this data is a default one or not. Setting it true while
   *          another one is true in the same key and locale combination it will result a
   *          {@link LocalizationServiceException} with error code of
   *          {@link ErrorCode#EXISTING_RECORD}.
   * @param dtoVersion
   *          Version of the updated object.
   * @return Returns a localizedData-described object.
   * @throws LocalizationServiceException
   *           With {@link ErrorCode#OPTIMISTIC_LOCKING_ERROR} error code if parameter dto version
   *           does not match with the version in the data storage.
   */
  LocalizedData updateLocalizedStringData(String key,
      Locale locale, String stringValue, boolean defaultLocale,
      Long dtoVersion) throws LocalizationServiceException;

  /**
   * Wrapper method with a map of {@link SerializableLocalizedData} objects.
   *
   * @param localizedDataMap
   *          Collects all the localized data which should be updated. Objects without locale
   *          information and key will be ignored.
   * @throws LocalizationServiceException
   *           With {@link ErrorCode#OPTIMISTIC_LOCKING_ERROR} error code if any of the parameter dto
   *           version does not match with a version in the data storage.
   */
  void updateLocalizedStringDataMap(
      Map<String, SerializableLocalizedData> localizedDataMap)
      throws LocalizationServiceException;
}
