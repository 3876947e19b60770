/*
 * Backs a JSF language selector: construction reads the view root's locale as the selected
 * language and builds one select item per locale offered by the localization service. Both
 * listeners update the selection, rebuild the items, then apply the selection to the view root.
 * The rebuild must follow the selection change, since the item descriptions depend on it.
 */
package biz.fenrevo.localization.faces.components;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.util.lang.LocalizationUtil;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

public class LanguageSelectorComponent extends UINamingContainer {

  private List<SelectItem> availableLanguages = null;
  /**
   * Holds a Locale.toString() form such as "de_DE", matched exactly against each available
   * locale's toString().
   */
  private String selectedLanguage = null;

  public LanguageSelectorComponent() {
    // Needs a current FacesContext with a view root, and must run before initAvailableLanguages,
    // whose loop compares against this value.
    selectedLanguage = FacesContext.getCurrentInstance().getViewRoot().getLocale().toString();
    initAvailableLanguages();
  }

  public List<SelectItem> getAvailableLanguages() {
    return availableLanguages;
  }

  private LocalizationService getLocalizationService() {
    return ServiceLocatorUtil.getService(LocalizationService.class);
  }

  public String getSelectedLanguage() {
    return selectedLanguage;
  }

  /**
   * Builds the select items; the selected language gets the plain country code as description,
   * the others the code with a "_bw" suffix.
   */
  private void initAvailableLanguages() {
    // Replaces the list instead of clearing it, so a list passed through setAvailableLanguages is
    // never modified.
    availableLanguages = new ArrayList<SelectItem>();
    List<Locale> availableLocales = getLocalizationService().getAvailableLocales();
    for (Locale locale : availableLocales) {
      // Example: with "de_DE" selected, locale de_DE gets label "Deutsch(DE)" and description
      // "de", while en_US gets "us_bw".
      if (locale.toString().equals(selectedLanguage)) {
        availableLanguages.add(new SelectItem(locale.toString(),
            locale.getDisplayLanguage(locale) + "(" + locale.getCountry() + ")",
            locale.getCountry().toLowerCase()));
      } else {
        availableLanguages.add(new SelectItem(locale.toString(),
            locale.getDisplayLanguage(locale) + "(" + locale.getCountry() + ")",
            locale.getCountry().toLowerCase() + "_bw"));
      }
    }
  }

  /**
   * Listener method for language changed by dropdown.
   */
  public void languageChangedByDropdown(AjaxBehaviorEvent event) {
    // The dropdown has already set selectedLanguage; rebuild so the descriptions mark it.
    initAvailableLanguages();
    // Converts the selection back to a Locale and sets it on the view root, so the rest of the
    // view renders in the chosen language.
    FacesContext.getCurrentInstance().getViewRoot()
        .setLocale(LocalizationUtil.convertStringToLocale(selectedLanguage));
  }

  /**
   * Listener method for language changed by linking.
   */
  public void languageChangedByLink(AjaxBehaviorEvent event) {
    // The target language comes from the firing component's "selectedLanguage" attribute, which
    // must hold a String or the cast fails.
    String paramValue = (String) event.getComponent().getAttributes().get("selectedLanguage");
    setSelectedLanguage(paramValue);
    initAvailableLanguages();
    FacesContext.getCurrentInstance().getViewRoot()
        .setLocale(LocalizationUtil.convertStringToLocale(selectedLanguage));
  }

  public void setAvailableLanguages(List<SelectItem> availableLanguages) {
    this.availableLanguages = availableLanguages;
  }

  public void setSelectedLanguage(String selectedLanguage) {
    this.selectedLanguage = selectedLanguage;
  }
}
