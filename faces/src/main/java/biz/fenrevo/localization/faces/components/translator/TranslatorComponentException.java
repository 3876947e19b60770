/*
 * Service exception for the translator component that carries an ErrorCode. Its constructors pass
 * optional parameters and a cause unchanged to AbstractServiceException.
 */
package biz.fenrevo.localization.faces.components.translator;

import biz.fenrevo.util.service.api.exception.AbstractServiceException;

public class TranslatorComponentException extends AbstractServiceException {

  private static final long serialVersionUID = 1L;

  public TranslatorComponentException(ErrorCode errorCode) {
    super(errorCode);
  }

  public TranslatorComponentException(final ErrorCode errorCode,
      final Object[] parameters) {
    super(errorCode, parameters);
  }

  public TranslatorComponentException(final ErrorCode errorCode,
      final Object[] parameters, final Throwable cause) {

    super(errorCode, parameters, cause);
  }

  public TranslatorComponentException(final ErrorCode errorCode, final Throwable cause) {

    super(errorCode, cause);
  }

}
