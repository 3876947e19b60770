/*
 * Tests TranslatorComponent, LanguageSelectorComponent and LocalizationBean against a Mockito
 * FacesContext set as the current instance, with a real UIViewRoot whose locale starts as English.
 * Rows are written through the real LocalizationService; setUp clears neither the table nor the
 * cache, so each test works on keys of its own.
 */
package biz.fenrevo.localization.faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.LocalizationServiceException;
import biz.fenrevo.localization.faces.components.LanguageSelectorComponent;
import biz.fenrevo.localization.faces.components.translator.TranslatorComponent;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.el.ELContext;
import javax.faces.application.FacesMessage;
import javax.faces.component.UICommand;
import javax.faces.component.UIViewRoot;
import javax.faces.component.behavior.AjaxBehavior;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * The page bean and the components on a mocked FacesContext with a real view root, using the
 * service from core and the jsf LocalizationBean as they find them through ServiceLocatorUtil.
 */
public class FacesPartsTest {

  private static final Locale EN = Locale.ENGLISH;
  private static final Locale HU = new Locale("hu", "HU");

  private final LocalizationService service =
      ServiceLocatorUtil.getService(LocalizationService.class);

  private final FacesContext context = mock(FacesContext.class);

  private UIViewRoot viewRoot;

  /**
   * Reaches the protected setter of the current FacesContext.
   */
  private abstract static class CurrentContext extends FacesContext {
    /**
     * setCurrentInstance is a protected static of FacesContext, so a subclass can expose it; this
     * class is never instantiated.
     */
    static void set(final FacesContext context) {
      setCurrentInstance(context);
    }
  }

  @Before
  public void setUp() {
    CurrentContext.set(context);
    // Components asking the context for an ELContext get a mock rather than null.
    when(context.getELContext()).thenReturn(mock(ELContext.class));
    viewRoot = new UIViewRoot();
    viewRoot.setLocale(EN);
    when(context.getViewRoot()).thenReturn(viewRoot);
  }

  private void create(final String key) throws LocalizationServiceException {
    // English is the default and Hungarian is not, both at version 1.
    service.createLocalizedStringData(key, EN, "hello", true);
    service.createLocalizedStringData(key, HU, "szia", false);
  }

  private TranslatorComponent translator(final String key) throws LocalizationServiceException {
    create(key);
    TranslatorComponent translator = new TranslatorComponent();
    translator.getAttributes().put("key", key);
    return translator;
  }

  private static List<String> descriptions(final LanguageSelectorComponent selector) {
    List<String> descriptions = new ArrayList<>();
    for (SelectItem item : selector.getAvailableLanguages()) {
      descriptions.add(item.getDescription());
    }
    return descriptions;
  }

  @Test
  public void translatorSwitchKeepsTheTypedTextOfTheOldLocale() throws Exception {
    // The component first shows the default, English.
    TranslatorComponent translator = translator("switch");
    assertEquals("hello", translator.getTranslated());
    translator.setSelectedLocale("hu_HU");
    // The text is typed before changeLocale runs, so it is expected to belong to the locale shown
    // until then, English.
    translator.setTranslated("typed");
    translator.changeLocale(null);
    assertEquals("szia", translator.getTranslated());
    translator.setSelectedLocale("en");
    translator.setTranslated("szia");
    translator.changeLocale(null);
    // Switching back to English is expected to show the unsaved text typed earlier.
    assertEquals("typed", translator.getTranslated());
  }

  @Test
  public void translatorWithoutADefaultShowsTheFirstLocale() throws Exception {
    service.createLocalizedStringData("nodefault", EN, "hello", false);
    service.createLocalizedStringData("nodefault", HU, "szia", false);
    TranslatorComponent translator = new TranslatorComponent();
    translator.getAttributes().put("key", "nodefault");
    // With no default row, the test expects the first locale, English.
    assertEquals("hello", translator.getTranslated());
    translator.setSelectedLocale("hu_HU");
    translator.changeLocale(null);
    assertEquals("szia", translator.getTranslated());
  }

  @Test
  public void translatorSaveStoresTheTextAndTheDefault() throws Exception {
    TranslatorComponent translator = translator("save");
    translator.setSelectedLocale("en");
    translator.setTranslated("edited");
    translator.setSelectedDefaultLocale("hu_HU");
    // Saves the English text and moves the default to Hungarian.
    translator.update(null);
    assertEquals("edited", service.getLocalizedDataByKey("save", EN).getStringValue());
    assertTrue(service.getLocalizedDataByKey("save", HU).isDefaultLocale());
    assertEquals("hu_HU", translator.getSelectedDefaultLocale());
  }

  @Test
  public void translatorStaleSaveShowsTheErrorAndReloads() throws Exception {
    // A row keyed by the error code's name holds the text the test expects as the message summary.
    service.createLocalizedStringData("OPTIMISTIC_LOCKING_ERROR", EN, "Changed meanwhile", true);
    TranslatorComponent translator = translator("stale");
    // Loads the English row at version 1 into the component.
    translator.getTranslated();
    // Raises the English row to version 2 behind the component, so its save is stale.
    service.updateLocalizedStringData("stale", EN, "other", true, 1L);
    translator.setSelectedLocale("en");
    translator.setTranslated("mine");
    translator.setSelectedDefaultLocale("hu_HU");
    translator.update(null);
    ArgumentCaptor<FacesMessage> message = ArgumentCaptor.forClass(FacesMessage.class);
    // The message is expected with a null client id, meaning a global message.
    verify(context).addMessage(isNull(), message.capture());
    assertEquals("Changed meanwhile", message.getValue().getSummary());
    // After the failed save, the default choice and the text are expected to be reloaded from the
    // table.
    assertEquals("en", translator.getSelectedDefaultLocale());
    assertEquals("other", translator.getTranslated());
  }

  @Test
  public void languageSelectorLinkAndDropdownSwitchTheViewLocale() throws Exception {
    create("selector");
    LanguageSelectorComponent selector = new LanguageSelectorComponent();
    // Pins the item descriptions for an English view.
    assertEquals(Arrays.asList("", "hu_bw"), descriptions(selector));
    UICommand link = new UICommand();
    // The link passes the locale string through its selectedLanguage attribute.
    link.getAttributes().put("selectedLanguage", "hu_HU");
    selector.languageChangedByLink(new AjaxBehaviorEvent(link, new AjaxBehavior()));
    assertEquals(HU, viewRoot.getLocale());
    assertEquals(Arrays.asList("_bw", "hu"), descriptions(selector));
    selector.setSelectedLanguage("en");
    // The dropdown uses the value set through setSelectedLanguage instead of an event attribute.
    selector.languageChangedByDropdown(null);
    assertEquals(EN, viewRoot.getLocale());
    assertEquals(Arrays.asList("", "hu_bw"), descriptions(selector));
  }

  @Test
  public void pageBeanAnswersInTheViewLocaleOrWithTheKey() throws Exception {
    create("bean");
    viewRoot.setLocale(HU);
    LocalizationBean bean = new LocalizationBean();
    // The bean answers in the view's locale, here hu_HU.
    assertEquals("szia", bean.get("bean"));
    // A key with no row comes back as the key itself.
    assertEquals("missing", bean.get("missing"));
  }
}
