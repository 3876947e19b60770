/*
 * Backs a JSF naming container that edits one key's localized texts one locale at a time, keeping
 * all its state in the component StateHelper so that it survives between requests. The first read
 * loads the locale-to-data map for the key attribute from LocalizationService, re-keys it by
 * locale string and caches it. The locale list, the default locale and the shown text are derived
 * from that map and cached under separate *DefaultValue keys. Switching locale through
 * setSelectedLocale and then changeLocale writes the edited text back into the previous locale's
 * entry and shows the new one. update saves the edited map, reports failures through
 * LocalizedMessageService, and then resets every cached value so the next read reloads from the
 * service.
 */
package biz.fenrevo.localization.faces.components.translator;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.LocalizationServiceException;
import biz.fenrevo.localization.api.dto.SerializableLocalizedData;
import biz.fenrevo.localization.core.api.LocalizedMessageService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UINamingContainer;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

public class TranslatorComponent extends UINamingContainer {

  /**
   * Each *DefaultValue key caches a value derived from the data map, while the matching plain key
   * holds an explicit value that eval prefers over that default. The key entry names the tag
   * attribute read by getKey rather than a state entry.
   */
  private enum PropertyKeys {
    key,
    translated,
    translatedDefaultValue,
    previousLocale,
    selectedLocale,
    locales,
    localesDefaultValue,
    selectedDefaultLocale,
    selectedDefaultLocaleDefaultValue,
    localizedDataMap
  }

  /**
   * By the time this runs, setSelectedLocale has already stored the old selection as
   * previousLocale, so the text moves from the old locale to the new one.
   */
  public void changeLocale(final AjaxBehaviorEvent event) {
    updateLocalizedData(getPreviousLocale(), getSelectedLocale());
  }

  private Map<String, SerializableLocalizedData> convert(
      final Map<Locale, SerializableLocalizedData> localizedDataMapWithLocale) {

    // LinkedHashMap keeps the service map's iteration order, which fixes the order of the locale
    // list and which locale is the first-key fallback.
    Map<String, SerializableLocalizedData> localizedDataMap = new LinkedHashMap<>();

    Iterator<Map.Entry<Locale, SerializableLocalizedData>> localizedDataMapWithLocaleIterator =
        localizedDataMapWithLocale.entrySet().iterator();
    while (localizedDataMapWithLocaleIterator.hasNext()) {
      Map.Entry<Locale, SerializableLocalizedData> localizedDataMapWithLocaleEntry =
          localizedDataMapWithLocaleIterator.next();
      localizedDataMap.put(localizedDataMapWithLocaleEntry.getKey().toString(),
          localizedDataMapWithLocaleEntry.getValue());
    }
    return localizedDataMap;
  }

  private String getKey() {
    // Read from the component attributes rather than the StateHelper, and only used when the data
    // map is loaded.
    return (String) getAttributes().get(PropertyKeys.key.toString());
  }

  public List<SelectItem> getLocales() {
    List<SelectItem> defaultValue = getLocalesDefaultValue();
    return (List<SelectItem>) getStateHelper().eval(PropertyKeys.locales, defaultValue);
  }

  private List<SelectItem> getLocalesDefaultValue() {
    List<SelectItem> localesDefaultValue = (List<SelectItem>) getStateHelper().eval(
        PropertyKeys.localesDefaultValue, null);

    // The value and the label of each item are both the locale string, such as "en_US", and the
    // list is cached until reset clears it.
    if (localesDefaultValue == null) {
      localesDefaultValue = new ArrayList<>();
      Set<String> locales = getLocalizedDataMap().keySet();

      for (String locale : locales) {
        localesDefaultValue.add(new SelectItem(locale, locale));
      }
      setLocalesDefaultValue(localesDefaultValue);
    }
    return localesDefaultValue;
  }

  private Map<String, SerializableLocalizedData> getLocalizedDataMap() {
    Map<String, SerializableLocalizedData> localizedDataMap = (Map<String, SerializableLocalizedData>) getStateHelper()
        .eval(PropertyKeys.localizedDataMap, null);
    // The loaded map is cached in state, so edits made through setStringValue and setDefaultLocale
    // accumulate in it until update sends it back to the service.
    if (localizedDataMap == null) {
      LocalizationService localizationService =
          ServiceLocatorUtil.getService(LocalizationService.class);

      localizedDataMap = convert(localizationService.getLocalizedDataMapClone(getKey()));
      setLocalizedDataMap(localizedDataMap);
    }
    return localizedDataMap;
  }

  private String getPreviousLocale() {
    return (String) getStateHelper().eval(PropertyKeys.previousLocale, null);
  }

  public String getSelectedDefaultLocale() {
    String defaultValue = getSelectedDefaultLocaleDefaultValue();
    return (String) getStateHelper().eval(PropertyKeys.selectedDefaultLocale, defaultValue);
  }

  private String getSelectedDefaultLocaleDefaultValue() {

    String selectedDefaultLocaleDefaultValue = (String) getStateHelper().eval(
        PropertyKeys.selectedDefaultLocaleDefaultValue, null);
    if (selectedDefaultLocaleDefaultValue == null) {

      // The loop does not stop at the first match, so if several entries are flagged as default,
      // the last one in map order wins. If none is flagged, null is returned and not cached, so
      // every call scans the map again.
      for (SerializableLocalizedData localizedData : getLocalizedDataMap().values()) {
        if (localizedData.isDefaultLocale()) {
          selectedDefaultLocaleDefaultValue = localizedData.getLocale().toString();
          setSelectedDefaultLocaleDefaultValue(selectedDefaultLocaleDefaultValue);
        }
      }
    }

    return selectedDefaultLocaleDefaultValue;
  }

  public String getSelectedLocale() {
    // Fallback order: explicit selection, then selected default, then the entry flagged default,
    // then the first locale of the data map.
    String defaultValue = getSelectedDefaultLocale();
    // This first-key fallback is not cached and is recomputed on each call while no default
    // exists.
    if (defaultValue == null && !getLocalizedDataMap().isEmpty()) {
      defaultValue = getLocalizedDataMap().keySet().iterator().next();
    }
    return (String) getStateHelper().eval(PropertyKeys.selectedLocale, defaultValue);
  }

  public String getTranslated() {
    String defaultValue = getTranslatedDefaultValue();
    return (String) getStateHelper().eval(PropertyKeys.translated, defaultValue);
  }

  private String getTranslatedDefaultValue() {
    String translatedDefaultValue = (String) getStateHelper().eval(
        PropertyKeys.translatedDefaultValue, null);
    if (translatedDefaultValue == null) {
      // Caches the stored text of whichever locale getSelectedLocale resolves, so later edits go
      // to translated and leave this default unchanged.
      translatedDefaultValue = getLocalizedDataMap().get(getSelectedLocale()).getStringValue();
      setTranslatedDefaultValue(translatedDefaultValue);
    }
    return translatedDefaultValue;
  }

  public void reset(final AjaxBehaviorEvent event) {
    // First, as this setter reads getSelectedLocale, which caches the old map's default again.
    setSelectedLocale(null);
    setLocales(null);
    setSelectedDefaultLocale(null);
    setSelectedDefaultLocaleDefaultValue(null);
    setTranslated(null);
    setTranslatedDefaultValue(null);
    setLocalesDefaultValue(null);
    setLocalizedDataMap(null);
    // Cleared last because setSelectedLocale(null) above stored a previousLocale value again.
    setPreviousLocale(null);
  }

  private void setLocales(final List<SelectItem> locales) {
    getStateHelper().put(PropertyKeys.locales, locales);
  }

  private void setLocalesDefaultValue(final List<SelectItem> localesDefaultValue) {
    getStateHelper().put(PropertyKeys.localesDefaultValue, localesDefaultValue);
  }

  private void setLocalizedDataMap(
      final Map<String, SerializableLocalizedData> localizedDataMap) {
    getStateHelper().put(PropertyKeys.localizedDataMap, localizedDataMap);
  }

  private void setPreviousLocale(final String previousLocale) {
    getStateHelper().put(PropertyKeys.previousLocale, previousLocale);
  }

  public void setSelectedDefaultLocale(final String selectedDefaultLocale) {
    getStateHelper().put(PropertyKeys.selectedDefaultLocale, selectedDefaultLocale);
  }

  private void setSelectedDefaultLocaleDefaultValue(final String selectedDefaultLocaleDefaultValue) {
    getStateHelper().put(PropertyKeys.selectedDefaultLocaleDefaultValue,
        selectedDefaultLocaleDefaultValue);
  }

  public void setSelectedLocale(final String selectedLocale) {
    // The current selection is captured before it is overwritten, and changeLocale then uses it as
    // the locale whose entry receives the edited text.
    String previousSelectedLocale = getSelectedLocale();
    getStateHelper().put(PropertyKeys.previousLocale, previousSelectedLocale);
    getStateHelper().put(PropertyKeys.selectedLocale, selectedLocale);
  }

  public void setTranslated(final String translated) {
    getStateHelper().put(PropertyKeys.translated, translated);
  }

  private void setTranslatedDefaultValue(final String translatedDefaultValue) {
    getStateHelper().put(PropertyKeys.translatedDefaultValue, translatedDefaultValue);
  }

  public void update(final AjaxBehaviorEvent event) {

    String selectedLocale = getSelectedLocale();
    // With the same locale on both sides, this copies the edited text into the selected locale's
    // entry before saving.
    updateLocalizedData(selectedLocale, selectedLocale);
    updateDefaultLocale();
    Map<String, SerializableLocalizedData> localizedDataMap = getLocalizedDataMap();

    LocalizationService localizationService =
        ServiceLocatorUtil.getService(LocalizationService.class);

    try {
      // Sends the whole cached map, including the default-locale flags just set.
      localizationService.updateLocalizedStringDataMap(localizedDataMap);
    } catch (LocalizationServiceException e) {
      LocalizedMessageService localizedMessageService =
          ServiceLocatorUtil.getService(LocalizedMessageService.class);

      localizedMessageService.showErrorMessage(e);
    }

    // Runs even after a failed save, so unsaved edits are dropped and the next read reloads from
    // the service.
    reset(event);
  }

  private void updateDefaultLocale() {

    String selectedDefaultLocale = getSelectedDefaultLocale();

    // Each entry's flag is cleared before the match check, so the matching entry ends true and all
    // others end false. If selectedDefaultLocale matches no entry, for example when it is null, no
    // entry stays flagged.
    for (SerializableLocalizedData localizedData : getLocalizedDataMap().values()) {

      if (localizedData.isDefaultLocale()) {
        localizedData.setDefaultLocale(false);
      }

      if (localizedData.getLocale().toString().equals(selectedDefaultLocale)) {
        localizedData.setDefaultLocale(true);
      }

    }
  }

  private void updateLocalizedData(final String previousLocale, final String selectedLocale) {

    Map<String, SerializableLocalizedData> localizedDataMap = getLocalizedDataMap();

    SerializableLocalizedData previousLocalizedData = localizedDataMap.get(previousLocale);
    SerializableLocalizedData selectedLocalizedData = localizedDataMap.get(selectedLocale);

    // The edited text must be read before setTranslated replaces it. For example, moving from "en"
    // to "de" with "Hello" typed and "Hallo" stored gives en the text "Hello" and shows "Hallo".
    String previousTranslated = getTranslated();
    String selectedTranslated = selectedLocalizedData.getStringValue();

    setTranslated(selectedTranslated);
    previousLocalizedData.setStringValue(previousTranslated);
  }

}
