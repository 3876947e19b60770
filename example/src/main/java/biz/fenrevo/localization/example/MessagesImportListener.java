/*
 * On application start, loads two bundled message files and imports each into the localization
 * service, English as the key's default and Hungarian not. The import is not forced, so rows
 * already in the table keep their values and a restart adds only missing keys.
 */
package biz.fenrevo.localization.example;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * Imports the example's messages into the localization table when the application starts.
 */
@WebListener
public class MessagesImportListener implements ServletContextListener {

  @Override
  public void contextInitialized(final ServletContextEvent event) {
    // English runs first as default; Hungarian passes false, so its import does not unset the
    // English default.
    importMessages("/messages_en.properties", Locale.ENGLISH, true);
    importMessages("/messages_hu_HU.properties", new Locale("hu", "HU"), false);
  }

  @Override
  public void contextDestroyed(final ServletContextEvent event) {
  }

  private void importMessages(final String resource, final Locale locale,
      final boolean defaultLocale) {
    Properties messages = new Properties();
    try (InputStream in = getClass().getResourceAsStream(resource)) {
      // Read through a UTF-8 reader, as Properties.load with a stream would read ISO-8859-1.
      messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    ServiceLocatorUtil.getService(LocalizationService.class)
        .importProperties(messages, locale, false, null, defaultLocale);
  }
}
