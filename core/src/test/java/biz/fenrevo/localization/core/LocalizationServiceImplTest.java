/*
 * Tests the localization service found through ServiceLocatorUtil on an in-memory H2 database that
 * the helper execute() can also change directly. Each test starts with an empty table and cache,
 * then reads its results back through getLocalizedDataByKey, so the fallback steps and the cache
 * are tested along the way. The tests cover creation, lookup fallback, cache clearing, locale
 * lists, property import, removal, versioned updates and the all-or-nothing batch update.
 */
package biz.fenrevo.localization.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import biz.fenrevo.localization.api.ErrorCode;
import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.LocalizationServiceException;
import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.localization.api.dto.LocalizedDataType;
import biz.fenrevo.localization.api.dto.SerializableLocalizedData;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class LocalizationServiceImplTest {

  private static final Locale EN = Locale.ENGLISH;
  private static final Locale HU = new Locale("hu", "HU");

  private final LocalizationService service =
      ServiceLocatorUtil.getService(LocalizationService.class);

  /**
   * Changes the table behind the service's back, as another application would.
   */
  private static void execute(final String sql) throws SQLException {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so its
    // data outlives the helper call.
    try (Connection connection =
        DriverManager.getConnection("jdbc:h2:mem:localization;DB_CLOSE_DELAY=-1", "sa", "");
        Statement statement = connection.createStatement()) {
      statement.executeUpdate(sql);
    }
  }

  private static void assertError(final ErrorCode errorCode, final ThrowingRunnable call) {
    // assertThrows returns the exception, so its error code can be compared as well.
    assertEquals(errorCode, assertThrows(LocalizationServiceException.class, call).getErrorCode());
  }

  private String value(final String key, final Locale locale) {
    // Fails with NullPointerException when no row matches, so it is only used where a row is
    // expected.
    return service.getLocalizedDataByKey(key, locale).getStringValue();
  }

  @Before
  public void emptyTable() throws SQLException {
    // The rows are removed behind the service's back, so its cache has to be cleared as well.
    execute("DELETE FROM LOCALIZED_DATA");
    service.clearCache();
  }

  @Test
  public void createStringRefusesAnExistingKeyAndLocaleAndMovesTheDefault() throws Exception {
    assertEquals(Long.valueOf(1), service.createLocalizedStringData("k", EN, "hi", true)
        .getVersion());
    // A second default for the same key takes the flag away from the English row.
    LocalizedData created = service.createLocalizedStringData("k", HU, "szia", true);
    assertEquals(LocalizedDataType.STRING, created.getDataType());
    assertEquals("szia", value("k", HU));
    assertFalse(service.getLocalizedDataByKey("k", EN).isDefaultLocale());
    // The same key and locale are refused whatever the value and default flag.
    assertError(ErrorCode.EXISTING_RECORD,
        () -> service.createLocalizedStringData("k", HU, "other", false));
  }

  @Test
  public void createBinaryKeepsBytesAndFileName() throws Exception {
    service.createLocalizedBinaryData("logo", HU, new byte[] {1, 2}, "logo.png", false);
    LocalizedData stored = service.getLocalizedDataByKey("logo", HU);
    assertEquals(LocalizedDataType.BINARY, stored.getDataType());
    assertArrayEquals(new byte[] {1, 2}, stored.getBinaryValue());
    assertEquals("logo.png", stored.getOriginalFileName());
  }

  @Test
  public void lookupFallsBackStepByStep() throws Exception {
    service.createLocalizedStringData("k", EN, "default", true);
    service.createLocalizedStringData("k", new Locale("hu"), "language", false);
    service.createLocalizedStringData("k", HU, "country", false);
    service.createLocalizedStringData("k", new Locale("de", "AT"), "austrian", false);
    assertEquals("country", value("k", HU));
    // The variant is dropped at the second step, giving the hu_HU row.
    assertEquals("country", value("k", new Locale("hu", "HU", "x")));
    // No hu_CH row, so the third step takes the language-only hu row.
    assertEquals("language", value("k", new Locale("hu", "CH")));
    // No de row or de_DE row, so the fourth step takes any German row, de_AT.
    assertEquals("austrian", value("k", Locale.GERMANY));
    // No French row at all, so the key's default answers.
    assertEquals("default", value("k", Locale.FRENCH));
    assertNull(service.getLocalizedDataByKey("unknown", HU));
    assertNull(service.getLocalizedDataByKey(null, HU));
    assertNull(service.getLocalizedDataByKey("k", null));
  }

  @Test
  public void clearCacheShowsChangesMadeOutsideTheService() throws Exception {
    service.createLocalizedStringData("k", HU, "old", false);
    assertEquals("old", value("k", HU));
    // Changes the row without the service, so the cached value stays.
    execute("UPDATE LOCALIZED_DATA SET STRING_VALUE = 'new'");
    assertEquals("old", value("k", HU));
    service.clearCache();
    assertEquals("new", value("k", HU));
  }

  @Test
  public void mapCloneAndSupportedLocalesListTheKeysRows() throws Exception {
    service.createLocalizedStringData("k", HU, "szia", false);
    service.createLocalizedStringData("k", EN, "hi", true);
    Map<Locale, SerializableLocalizedData> clone = service.getLocalizedDataMapClone("k");
    // English comes first because rows are sorted by their stored locale string.
    assertEquals(Arrays.asList(EN, HU), Arrays.asList(clone.keySet().toArray()));
    assertEquals("szia", clone.get(HU).getStringValue());
    assertTrue(clone.get(EN).isDefaultLocale());
    assertEquals(clone.keySet(), service.getSupportedLocalesByKey("k"));
    assertTrue(service.getLocalizedDataMapClone("unknown").isEmpty());
  }

  @Test
  public void availableLocalesJoinTheTableAndTheSettingsWithoutRepeats() throws Exception {
    service.createLocalizedStringData("a", HU, "a", false);
    service.createLocalizedStringData("b", EN, "b", false);
    service.createLocalizedStringData("c", HU, "c", false);
    // Table locales come first, each once, and the configured ones follow.
    assertEquals(Arrays.asList(EN, HU, Locale.GERMANY), service.getAvailableLocales());
  }

  @Test
  public void importCreatesAndUpdatesOnlyWhenForced() throws Exception {
    service.createLocalizedStringData("p.a", EN, "old", false);
    Properties properties = new Properties();
    properties.setProperty("a", "1");
    properties.setProperty("b", "2");
    // Not forced: p.a keeps its value and only p.b is created.
    service.importProperties(properties, EN, false, "p.", false);
    assertEquals("old", value("p.a", EN));
    assertEquals("2", value("p.b", EN));
    // Forced: both rows are rewritten at version 2 and the import marks them as default.
    service.importProperties(properties, EN, true, "p.", true);
    LocalizedData updated = service.getLocalizedDataByKey("p.a", EN);
    assertEquals("1", updated.getStringValue());
    assertEquals(Long.valueOf(2), updated.getVersion());
    assertTrue(updated.isDefaultLocale());
    // A null prefix gives the plain property names as keys.
    service.importProperties(properties, HU, false, null, false);
    assertEquals("1", value("a", HU));
  }

  @Test
  public void removeRefusesTheDefaultAndIgnoresAStaleVersion() throws Exception {
    service.createLocalizedStringData("k", EN, "hi", true);
    service.createLocalizedStringData("k", HU, "szia", false);
    // The row is at version 1, so version 2 returns null and removes nothing.
    assertNull(service.removeLocalizedData("k", HU, 2L));
    assertNull(service.removeLocalizedData("unknown", HU, 1L));
    // English is the key's default, so its removal is refused even with the right version.
    assertError(ErrorCode.DEFAULT_LOCALE_CANNOT_BE_REMOVED,
        () -> service.removeLocalizedData("k", EN, 1L));
    assertEquals("szia", service.removeLocalizedData("k", HU, 1L).getStringValue());
    // With the Hungarian row gone, the lookup for hu_HU falls through to the English default.
    assertEquals("hi", value("k", HU));
  }

  @Test
  public void updateStringChecksTheVersionAndMovesTheDefault() throws Exception {
    service.createLocalizedStringData("k", EN, "hi", true);
    service.createLocalizedStringData("k", HU, "szia", false);
    // Saving Hungarian as default moves the flag and raises its version from 1 to 2.
    assertEquals(Long.valueOf(2),
        service.updateLocalizedStringData("k", HU, "helló", true, 1L).getVersion());
    assertEquals("helló", value("k", HU));
    LocalizedData previousDefault = service.getLocalizedDataByKey("k", EN);
    assertFalse(previousDefault.isDefaultLocale());
    // Unsetting the old default does not raise its version.
    assertEquals(Long.valueOf(1), previousDefault.getVersion());
    // The Hungarian row is now at version 2, so version 1 is stale.
    assertError(ErrorCode.OPTIMISTIC_LOCKING_ERROR,
        () -> service.updateLocalizedStringData("k", HU, "stale", false, 1L));
    assertError(ErrorCode.LOCALIZED_DATA_NOT_FOUND,
        () -> service.updateLocalizedStringData("unknown", HU, "x", false, 1L));
  }

  @Test
  public void updateBinaryReplacesBytesAndFileName() throws Exception {
    service.createLocalizedBinaryData("logo", HU, new byte[] {1}, "old.png", false);
    service.updateLocalizedBinaryData("logo", HU, new byte[] {2, 3}, "new.png", false, 1L);
    LocalizedData stored = service.getLocalizedDataByKey("logo", HU);
    assertArrayEquals(new byte[] {2, 3}, stored.getBinaryValue());
    assertEquals("new.png", stored.getOriginalFileName());
    assertEquals(Long.valueOf(2), stored.getVersion());
  }

  @Test
  public void batchUpdateSavesAllOrNothing() throws Exception {
    service.createLocalizedStringData("k", EN, "hi", true);
    service.createLocalizedStringData("k", HU, "szia", false);
    Map<Locale, SerializableLocalizedData> clone = service.getLocalizedDataMapClone("k");
    clone.get(EN).setStringValue("hello");
    clone.get(EN).setDefaultLocale(false);
    clone.get(HU).setDefaultLocale(true);
    // The Hungarian row is at version 1, so 5 is stale, and it comes after the English entry.
    clone.get(HU).setVersion(5L);
    Map<String, SerializableLocalizedData> batch = new LinkedHashMap<>();
    clone.forEach((locale, data) -> batch.put(locale.toString(), data));
    // Its key and locale are null, so the service skips it.
    batch.put("ignored", new SerializableLocalizedData());
    // The English update ran before the Hungarian one failed, and the rollback undoes it, as the
    // next line checks.
    assertError(ErrorCode.OPTIMISTIC_LOCKING_ERROR,
        () -> service.updateLocalizedStringDataMap(batch));
    assertEquals("hi", value("k", EN));
    clone.get(HU).setVersion(1L);
    service.updateLocalizedStringDataMap(batch);
    assertEquals("hello", value("k", EN));
    assertTrue(service.getLocalizedDataByKey("k", HU).isDefaultLocale());
    assertFalse(service.getLocalizedDataByKey("k", EN).isDefaultLocale());
  }
}
