package com.braviren.trueyoga.webservice.dto;

/**
 * Body of the push API's device registration, sent through Gson as {"token", "type"}.
 */
public class RegisterRequestDTO {

    /**
     * The field names are the JSON keys Gson writes; renaming them changes the request.
     */
    private String token;
    private String type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }
}
