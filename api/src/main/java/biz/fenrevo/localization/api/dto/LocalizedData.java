package biz.fenrevo.localization.api.dto;

import java.util.Locale;

/**
 * A localized data as stored by the service.
 */
public class LocalizedData {

  /**
   * Type of the data, string or array of bytes.
   */
  private LocalizedDataType dataType;

  /**
   * Key of the dataset.
   */
  private String key;

  /**
   * Locale of the represented value.
   */
  private Locale locale;

  /**
   * State to indicate that the value belongs to the default locale.
   */
  private boolean defaultLocale;

  /**
   * Version of the update related to the dataset.
   */
  private Long version;

  /**
   * String value, for STRING data.
   */
  private String stringValue;

  /**
   * Binary value, for BINARY data.
   */
  private byte[] binaryValue;

  /**
   * Original file name of the binary value.
   */
  private String originalFileName;

  public LocalizedDataType getDataType() {
    return dataType;
  }

  public void setDataType(LocalizedDataType dataType) {
    this.dataType = dataType;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public boolean isDefaultLocale() {
    return defaultLocale;
  }

  public void setDefaultLocale(boolean defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  public Long getVersion() {
    return version;
  }

  public void setVersion(Long version) {
    this.version = version;
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }

  public byte[] getBinaryValue() {
    return binaryValue;
  }

  public void setBinaryValue(byte[] binaryValue) {
    this.binaryValue = binaryValue;
  }

  public String getOriginalFileName() {
    return originalFileName;
  }

  public void setOriginalFileName(String originalFileName) {
    this.originalFileName = originalFileName;
  }
}
