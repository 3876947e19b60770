// Stand-in for the maker's util library, which no registry serves: only the members this project
// calls, written from its callers.
package biz.fenrevo.util.service.api.exception;

import java.util.Arrays;

/**
 * Base of the service exceptions: carries an error code, optional message parameters and a cause.
 */
public abstract class AbstractServiceException extends Exception {

  private static final long serialVersionUID = 1L;

  private final Enum<?> errorCode;

  protected AbstractServiceException(final Enum<?> errorCode) {
    this(errorCode, null, null);
  }

  protected AbstractServiceException(final Enum<?> errorCode, final Object[] parameters) {
    this(errorCode, parameters, null);
  }

  protected AbstractServiceException(final Enum<?> errorCode, final Throwable cause) {
    this(errorCode, null, cause);
  }

  protected AbstractServiceException(final Enum<?> errorCode, final Object[] parameters,
      final Throwable cause) {
    super(parameters == null ? errorCode.name() : errorCode.name() + Arrays.toString(parameters),
        cause);
    this.errorCode = errorCode;
  }

  public Enum<?> getErrorCode() {
    return errorCode;
  }
}
