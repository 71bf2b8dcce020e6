package com.braviren.trueyoga.webservice.dto.login;

/**
 * The push API's poll answer, read through Gson from {"result": [message titles]}.
 */
public class MessageResponseDTO {

    private String[] result;

    /**
     * Null when the answer has no "result" key.
     */
    public String[] getResult() {
        return result;
    }
}
