package com.braviren.trueyoga.models.response;

/**
 * The message of a failed request.
 */
public class MessageResponse {

  private String message;

  /**
   * message may be null when the failed request's exception had none.
   */
  public MessageResponse(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

}
