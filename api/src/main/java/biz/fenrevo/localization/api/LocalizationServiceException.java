package biz.fenrevo.localization.api;

import biz.fenrevo.util.service.api.exception.AbstractServiceException;

/**
 * Localization service exception thrown by service methods.
 */
public class LocalizationServiceException extends AbstractServiceException {

  /**
   * Default serial version UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor with only the {@link ErrorCode} value as parameter.
   *
   * @param errorCode
   *          Code of the error.
   */
  public LocalizationServiceException(final ErrorCode errorCode) {
    // Only ErrorCode constants are accepted, so every exception of this service carries one of the
    // codes listed there. Callers tell failures apart by that code, not by the exception type.
    super(errorCode);
  }

  /**
   * Constructor with the {@link ErrorCode} value and an array of the details.
   *
   * @param errorCode
   *          Code of the error.
   * @param details
   *          Array of the error details.
   */
  public LocalizationServiceException(final ErrorCode errorCode, final Object[] details) {
    super(errorCode, details);
  }

  /**
   * Constructor with the {@link ErrorCode} value, an array of the details and the throwable
   * parameter.
   *
   * @param errorCode
   *          Code of the error.
   * @param details
   *          Array of the error details.
   * @param cause
   *          Cause for the exception.
   */
  public LocalizationServiceException(final ErrorCode errorCode, final Object[] details,
      final Throwable cause) {
    // Pass the cause here when wrapping a lower-level failure, so it travels together with the
    // error code.
    super(errorCode, details, cause);
  }

  /**
   * Constructor with the {@link ErrorCode} value and a throwable parameter.
   *
   * @param errorCode
   *          Code of the error.
   * @param cause
   *          Cause of the exception.
   */
  public LocalizationServiceException(final ErrorCode errorCode, final Throwable cause) {
    super(errorCode, cause);
  }
}
