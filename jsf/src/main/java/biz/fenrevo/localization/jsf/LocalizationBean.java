package biz.fenrevo.localization.jsf;

import biz.fenrevo.localization.api.LocalizationService;
import biz.fenrevo.localization.api.dto.LocalizedData;
import biz.fenrevo.localization.core.api.LocalizedMessageService;
import biz.fenrevo.util.service.api.exception.AbstractServiceException;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.AbstractMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Localization bean for JSF pages.
 */
public class LocalizationBean extends AbstractMap<String, String>
    implements LocalizedMessageService {

  /**
   * Not supported; the map only answers lookups by key.
   */
  @Override
  public Set<Map.Entry<String, String>> entrySet() {
    // AbstractMap builds size, containsKey, equals and iteration on entrySet, so those throw too.
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the localized value for the key in the current view's locale, or the key itself if
   * there is none.
   */
  @Override
  public String get(final Object key) {
    // A null key becomes the string "null".
    String keyString = String.valueOf(key);
    // Needs an active JSF request with a view root.
    Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
    LocalizationService localizationService =
        ServiceLocatorUtil.getService(LocalizationService.class);
    LocalizedData localizedData = localizationService.getLocalizedDataByKey(keyString, locale);
    if (localizedData == null) {
      // A missing key is shown as itself rather than blank.
      return keyString;
    }
    return localizedData.getStringValue();
  }

  @Override
  public String getLocalizedValue(final String key) {
    return get(key);
  }

  /**
   * Adds an error message, for no client id, whose text is the value of the error code's name.
   */
  @Override
  public void showErrorMessage(final AbstractServiceException e) {
    FacesContext.getCurrentInstance().addMessage(null,
        new FacesMessage(FacesMessage.SEVERITY_ERROR, get(e.getErrorCode().name()), null));
  }

}
