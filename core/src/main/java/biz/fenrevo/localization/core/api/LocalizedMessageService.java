package biz.fenrevo.localization.core.api;

import biz.fenrevo.util.service.api.exception.AbstractServiceException;

/**
 * Messages of the current view, in its locale.
 */
public interface LocalizedMessageService {

  /**
   * Returns the value of the key in the current view's locale, or the key itself if there is none.
   */
  String getLocalizedValue(String key);

  /**
   * Shows the localized message of the exception's error code to the user.
   */
  void showErrorMessage(AbstractServiceException e);
}
