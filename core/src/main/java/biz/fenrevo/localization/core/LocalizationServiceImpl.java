/*
 * Implements the localization service on the LOCALIZED_DATA table, running every call through
 * transaction(), which opens its own connection, commits or rolls back the whole Work and clears
 * the lookup cache after any write. Reads go through select(), which turns rows into LocalizedData
 * in locale order; writes go through store(), which unsets the key's previous default before
 * binding INSERT or UPDATE. insert() refuses an existing key and locale pair, while update()
 * checks the caller's version against the stored one and writes that version plus one.
 * getLocalizedDataByKey resolves a locale by fallback steps and caches the row it picks. The
 * constructor has to load the settings first, since every transaction reads its JDBC URL and
 * credentials from them.
 */
package biz.fenrevo.localization.core;

import biz.fenrevo.localization.api.ErrorCode;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.LocalizationServiceException;
import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.localization.api.dto.LocalizedDataType;
import biz.fenrevo.localization.api.dto.SerializableLocalizedData;
import biz.fenrevo.util.lang.LocalizationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * {@link LocalizationService} on the LOCALIZED_DATA table of the JDBC database that
 * localization.properties names. Lookups are cached until the next write or
 * {@link #clearCache()}.
 */
public class LocalizationServiceImpl implements LocalizationService {

  /**
   * The last two parameters are DATA_KEY and LOCALE, the same places UPDATE binds in its WHERE
   * clause, so store() can bind either statement with one parameter list.
   */
  private static final String INSERT = "INSERT INTO LOCALIZED_DATA (DATA_TYPE, STRING_VALUE,"
      + " BINARY_VALUE, ORIGINAL_FILE_NAME, DEFAULT_LOCALE, VERSION, DATA_KEY, LOCALE)"
      + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * Its parameter order has to stay in step with INSERT, since store() binds both the same way.
   */
  private static final String UPDATE = "UPDATE LOCALIZED_DATA SET DATA_TYPE = ?, STRING_VALUE = ?,"
      + " BINARY_VALUE = ?, ORIGINAL_FILE_NAME = ?, DEFAULT_LOCALE = ?, VERSION = ?"
      + " WHERE DATA_KEY = ? AND LOCALE = ?";

  /**
   * Holds localization.jdbc.url, user and password, read on each transaction, and the optional
   * comma-separated localization.availableLocales.
   */
  private final Properties settings = new Properties();

  /**
   * Keyed by the requested key and locale, not by the locale of the row found: a request for
   * French can map to the default English row. Only hits are stored, so a key with no match goes
   * to the database on each lookup. Changes made to the table outside this service stay hidden
   * until the next write through it or clearCache().
   */
  private final Map<Map.Entry<String, Locale>, LocalizedData> cache = new ConcurrentHashMap<>();

  /**
   * Work done on one connection, in one transaction.
   */
  private interface Work<T, E extends Exception> {
    /**
     * transaction() rethrows E as it is, while SQLException is turned into IllegalStateException
     * there.
     */
    T run(Connection connection) throws SQLException, E;
  }

  /**
   * Reads localization.properties and creates the table if it is missing.
   */
  public LocalizationServiceImpl() {
    // Both streams are closed by the try, and settings must be loaded before transaction() runs,
    // because it reads the connection settings from them.
    try (InputStream in = getClass().getResourceAsStream("/localization.properties");
        InputStream schema = getClass().getResourceAsStream("/localization-schema.sql")) {
      settings.load(in);
      // The \A delimiter makes Scanner return the whole stream as one token, so the script is run
      // as a single statement; an empty script makes next() throw NoSuchElementException.
      String sql = new Scanner(schema, "UTF-8").useDelimiter("\\A").next();
      // Passed as a read, so the lookup cache is left as it is.
      transaction(false, connection -> execute(connection, sql));
    } catch (IOException e) {
      // Only resource reading fails here; SQL failures already leave transaction() as
      // IllegalStateException.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void clearCache() {
    cache.clear();
  }

  @Override
  public LocalizedData createLocalizedBinaryData(final String key, final Locale locale,
      final byte[] binaryValue, final String originalFileName, final boolean defaultLocale)
      throws LocalizationServiceException {
    // New rows start at version 1; the existence check in insert() runs in the same transaction as
    // the write.
    LocalizedData data = newData(key, locale, LocalizedDataType.BINARY, null, binaryValue,
        originalFileName, defaultLocale, 1L);
    return transaction(true, connection -> insert(connection, data));
  }

  @Override
  public LocalizedData createLocalizedStringData(final String key, final Locale locale,
      final String stringValue, final boolean defaultLocale) throws LocalizationServiceException {
    LocalizedData data = newData(key, locale, LocalizedDataType.STRING, stringValue, null, null,
        defaultLocale, 1L);
    return transaction(true, connection -> insert(connection, data));
  }

  @Override
  public List<Locale> getAvailableLocales() {
    // LinkedHashSet keeps the table's locales first, in the query's order, then adds configured
    // locales not seen yet; the test expects en, hu_HU and then de_DE.
    Set<Locale> locales = new LinkedHashSet<>();
    transaction(false, connection -> {
      try (PreparedStatement statement = connection.prepareStatement(
          "SELECT DISTINCT LOCALE FROM LOCALIZED_DATA ORDER BY LOCALE");
          ResultSet resultSet = statement.executeQuery()) {
        while (resultSet.next()) {
          locales.add(LocalizationUtil.convertStringToLocale(resultSet.getString(1)));
        }
      }
      // Work must return a value; this one is ignored.
      return null;
    });
    for (String locale : settings.getProperty("localization.availableLocales", "").split(",")) {
      // Entries are trimmed, and blank ones, as between doubled commas, are skipped.
      if (!locale.trim().isEmpty()) {
        locales.add(LocalizationUtil.convertStringToLocale(locale.trim()));
      }
    }
    return new ArrayList<>(locales);
  }

  @Override
  public LocalizedData getLocalizedDataByKey(final String key, final Locale locale) {
    // Returns at once, without touching the database or the cache.
    if (key == null || locale == null) {
      return null;
    }
    // SimpleImmutableEntry compares by both key and value, so it serves as a composite map key.
    Map.Entry<String, Locale> cacheKey = new AbstractMap.SimpleImmutableEntry<>(key, locale);
    LocalizedData cached = cache.get(cacheKey);
    if (cached != null) {
      return cached;
    }
    // Every row of the key is loaded once, in locale order, and each step scans the whole list
    // before the next, looser step runs.
    List<LocalizedData> rows = transaction(false, connection -> select(connection, key, null));
    // The fallback steps, in order: exact locale, without variant, the language alone, any row of
    // the language, the key's default.
    List<Predicate<LocalizedData>> steps = Arrays.asList(
        data -> data.getLocale().equals(locale),
        data -> data.getLocale().equals(new Locale(locale.getLanguage(), locale.getCountry())),
        data -> data.getLocale().equals(new Locale(locale.getLanguage())),
        data -> data.getLocale().getLanguage().equals(locale.getLanguage()),
        LocalizedData::isDefaultLocale);
    // Example with rows en (default), hu, hu_HU and de_AT: hu_HU_x matches hu_HU at the second
    // step, hu_CH matches hu at the third, de_DE matches de_AT at the fourth, and fr gets en at
    // the last.
    for (Predicate<LocalizedData> step : steps) {
      for (LocalizedData data : rows) {
        if (step.test(data)) {
          // Within one step the first matching row in locale order wins, and it is cached under
          // the requested pair.
          cache.put(cacheKey, data);
          return data;
        }
      }
    }
    return null;
  }

  @Override
  public Map<Locale, SerializableLocalizedData> getLocalizedDataMapClone(final String key) {
    Map<Locale, SerializableLocalizedData> localizedDataMap = new LinkedHashMap<>();
    // Reads the table directly, bypassing the cache; LinkedHashMap keeps select's locale order,
    // and an unknown key gives an empty map.
    for (LocalizedData data : transaction(false, connection -> select(connection, key, null))) {
      localizedDataMap.put(data.getLocale(), new SerializableLocalizedData(data));
    }
    return localizedDataMap;
  }

  @Override
  public Collection<Locale> getSupportedLocalesByKey(final String key) {
    // The key set of a fresh map, in the same locale order.
    return getLocalizedDataMapClone(key).keySet();
  }

  @Override
  public void importProperties(final Properties properties, final Locale propertiesLocale,
      final boolean forceUpdate, final String keyPrefix,
      final boolean defaultLocale) {
    // All properties go into one transaction, so one failure rolls back every row of the import.
    transaction(true, connection -> {
      for (String name : properties.stringPropertyNames()) {
        // Example: prefix p. and name a give key p.a; a null prefix uses the name as it is.
        String key = (keyPrefix == null ? "" : keyPrefix) + name;
        LocalizedData stored = find(connection, key, propertiesLocale);
        // Existing rows are skipped unless forced; a forced update takes the stored version plus
        // one without checking any caller version, as 1 to 2.
        if (stored == null || forceUpdate) {
          store(connection, stored == null ? INSERT : UPDATE, newData(key, propertiesLocale,
              LocalizedDataType.STRING, properties.getProperty(name), null, null,
              defaultLocale, stored == null ? 1L : stored.getVersion() + 1));
        }
      }
      return null;
    });
  }

  @Override
  public LocalizedData removeLocalizedData(final String key, final Locale locale,
      final Long version) throws LocalizationServiceException {
    return transaction(true, connection -> {
      LocalizedData stored = find(connection, key, locale);
      // A missing row or any other version, null included, returns null instead of throwing, and
      // this check comes before the default check.
      if (stored == null || !stored.getVersion().equals(version)) {
        return null;
      }
      // The default row is refused only once its version has matched.
      if (stored.isDefaultLocale()) {
        throw new LocalizationServiceException(ErrorCode.DEFAULT_LOCALE_CANNOT_BE_REMOVED);
      }
      // locale.toString() gives the same string form that select() and store() bind for LOCALE.
      execute(connection, "DELETE FROM LOCALIZED_DATA WHERE DATA_KEY = ? AND LOCALE = ?", key,
          locale.toString());
      return stored;
    });
  }

  @Override
  public LocalizedData updateLocalizedBinaryData(final String key, final Locale locale,
      final byte[] binaryValue, final String originalFileName, final boolean defaultLocale,
      final Long dtoVersion) throws LocalizationServiceException {
    LocalizedData data = newData(key, locale, LocalizedDataType.BINARY, null, binaryValue,
        originalFileName, defaultLocale, null);
    return transaction(true, connection -> update(connection, data, dtoVersion));
  }

  @Override
  public LocalizedData updateLocalizedStringData(final String key, final Locale locale,
      final String stringValue, final boolean defaultLocale, final Long dtoVersion)
      throws LocalizationServiceException {
    LocalizedData data = newData(key, locale, LocalizedDataType.STRING, stringValue, null, null,
        defaultLocale, null);
    return transaction(true, connection -> update(connection, data, dtoVersion));
  }

  @Override
  public void updateLocalizedStringDataMap(
      final Map<String, SerializableLocalizedData> localizedDataMap)
      throws LocalizationServiceException {
    transaction(true, connection -> {
      // Only the values are used, and entries with a null key or locale are skipped. One stale
      // version throws OPTIMISTIC_LOCKING_ERROR and rolls back the updates already made in the
      // loop. If several values claim the default, the last one written keeps it, since each store
      // first unsets the key's defaults.
      for (SerializableLocalizedData data : localizedDataMap.values()) {
        if (data.getKey() != null && data.getLocale() != null) {
          update(connection, newData(data.getKey(), data.getLocale(), LocalizedDataType.STRING,
              data.getStringValue(), null, null, data.isDefaultLocale(), null), data.getVersion());
        }
      }
      return null;
    });
  }

  private int execute(final Connection connection, final String sql, final Object... parameters)
      throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < parameters.length; i++) {
        // JDBC parameters are 1-based; setObject leaves the SQL type to the driver.
        statement.setObject(i + 1, parameters[i]);
      }
      // The row count is returned, but every caller here ignores it.
      return statement.executeUpdate();
    }
  }

  private LocalizedData find(final Connection connection, final String key, final Locale locale)
      throws SQLException {
    List<LocalizedData> rows = select(connection, key, locale);
    // insert() refuses a second row for the same key and locale, so the first row is taken as the
    // one.
    return rows.isEmpty() ? null : rows.get(0);
  }

  private LocalizedData insert(final Connection connection, final LocalizedData data)
      throws SQLException, LocalizationServiceException {
    if (find(connection, data.getKey(), data.getLocale()) != null) {
      throw new LocalizationServiceException(ErrorCode.EXISTING_RECORD);
    }
    return store(connection, INSERT, data);
  }

  private LocalizedData newData(final String key, final Locale locale,
      final LocalizedDataType dataType, final String stringValue, final byte[] binaryValue,
      final String originalFileName, final boolean defaultLocale, final Long version) {
    LocalizedData data = new LocalizedData();
    data.setKey(key);
    data.setLocale(locale);
    data.setDataType(dataType);
    data.setStringValue(stringValue);
    data.setBinaryValue(binaryValue);
    data.setOriginalFileName(originalFileName);
    data.setDefaultLocale(defaultLocale);
    data.setVersion(version);
    return data;
  }

  /**
   * Rows of the key, of one locale or, with a null locale, of all, in locale order.
   */
  private List<LocalizedData> select(final Connection connection, final String key,
      final Locale locale) throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement("SELECT DATA_KEY, LOCALE,"
        + " DATA_TYPE, STRING_VALUE, BINARY_VALUE, ORIGINAL_FILE_NAME, DEFAULT_LOCALE, VERSION"
        + " FROM LOCALIZED_DATA WHERE DATA_KEY = ?" + (locale == null ? "" : " AND LOCALE = ?")
        + " ORDER BY LOCALE")) {
      statement.setString(1, key);
      if (locale != null) {
        statement.setString(2, locale.toString());
      }
      List<LocalizedData> rows = new ArrayList<>();
      try (ResultSet resultSet = statement.executeQuery()) {
        while (resultSet.next()) {
          // DATA_TYPE is read back by enum name, as store() writes it; getLong gives 0 for a NULL
          // version.
          rows.add(newData(resultSet.getString(1),
              LocalizationUtil.convertStringToLocale(resultSet.getString(2)),
              LocalizedDataType.valueOf(resultSet.getString(3)), resultSet.getString(4),
              resultSet.getBytes(5), resultSet.getString(6), resultSet.getBoolean(7),
              resultSet.getLong(8)));
        }
      }
      return rows;
    }
  }

  /**
   * Writes the data with the INSERT or UPDATE statement. A new default first unsets the key's
   * previous default, whose version stays.
   */
  private LocalizedData store(final Connection connection, final String sql,
      final LocalizedData data) throws SQLException {
    // Unsetting has to come first: run after the write, it would also clear the default flag of
    // the row just written. The other rows keep their versions.
    if (data.isDefaultLocale()) {
      execute(connection, "UPDATE LOCALIZED_DATA SET DEFAULT_LOCALE = FALSE WHERE DATA_KEY = ?",
          data.getKey());
    }
    // Bound in the order both INSERT and UPDATE expect, with key and locale last.
    execute(connection, sql, data.getDataType().name(), data.getStringValue(),
        data.getBinaryValue(), data.getOriginalFileName(), data.isDefaultLocale(),
        data.getVersion(), data.getKey(), data.getLocale().toString());
    return data;
  }

  /**
   * Runs the work in one transaction: all of it is committed, or on any failure none of it. A
   * write clears the lookup cache.
   */
  private <T, E extends Exception> T transaction(final boolean write, final Work<T, E> work)
      throws E {
    // A new connection for each call, closed when the work ends.
    try (Connection connection = DriverManager.getConnection(
        settings.getProperty("localization.jdbc.url"),
        settings.getProperty("localization.jdbc.user"),
        settings.getProperty("localization.jdbc.password"))) {
      // With autocommit off, all statements of the work commit together or not at all.
      connection.setAutoCommit(false);
      try {
        T result = work.run(connection);
        connection.commit();
        return result;
      } catch (Throwable e) {
        connection.rollback();
        throw e;
      } finally {
        // Runs in finally, so a write that failed and rolled back also clears the cache.
        if (write) {
          cache.clear();
        }
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  private LocalizedData update(final Connection connection, final LocalizedData data,
      final Long dtoVersion) throws SQLException, LocalizationServiceException {
    // Example: stored version 1 with dtoVersion 1 writes version 2; a second call still passing 1
    // fails with OPTIMISTIC_LOCKING_ERROR.
    LocalizedData stored = find(connection, data.getKey(), data.getLocale());
    if (stored == null) {
      throw new LocalizationServiceException(ErrorCode.LOCALIZED_DATA_NOT_FOUND);
    }
    // A null dtoVersion never equals the stored version, so it always fails the check.
    if (!stored.getVersion().equals(dtoVersion)) {
      throw new LocalizationServiceException(ErrorCode.OPTIMISTIC_LOCKING_ERROR);
    }
    data.setVersion(stored.getVersion() + 1);
    return store(connection, UPDATE, data);
  }
}
