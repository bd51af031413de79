/*
 * Enumerates the error kinds that adapters report to mediation listener failure callbacks, each
 * pairing a fixed numeric code with a readable description.
 */
package com.fendabex.adiscope;

public enum AdiscopeError {

  INTERNAL_ERROR(0, "Internal error"),
  MEDIATION_ERROR(1, "3rd party mediation network error"),
  INITIALIZE_ERROR(2, "mediaId/mediaSecret must be valid"),
  SERVER_SETTING_ERROR(3, "Server settings are incorrect"),
  INVALID_REQUEST(4, "The request is invalid"),
  NETWORK_ERROR(5, "There is a network problem"),
  NO_FILL(6, "No more ads to show"),
  TIME_LIMIT(7, "It was time-limited"),
  NOT_EXIST_IDFA(8, "IDFA value is invalid"),
  GOOGLE_FAMILY_ERROR(9, "It is not available because of Google Family Policy"),
  INVALID_ADID(10, "ADID value is invalid");

  private final int code;
  private final String description;

  AdiscopeError(int code, String description) {
    this.code = code;
    this.description = description;
  }

  public int getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }


  @Override
  public String toString() {
    // Code and description are joined by a colon and two spaces, so NO_FILL prints as "6:  No more
    // ads to show".
    return code + ":  " + description;
  }
}
