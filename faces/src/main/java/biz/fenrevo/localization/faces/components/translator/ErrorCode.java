/*
 * Error codes passed to the TranslatorComponentException constructors.
 */
package biz.fenrevo.localization.faces.components.translator;

public enum ErrorCode {
    LOCALE_NOT_AVAILABLE
}
