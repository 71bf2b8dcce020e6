package com.braviren.trueyoga.webservice.dto;

/**
 * The notify service's login answer, read through Gson from {"result": {"token": ...}}.
 */
public class ResponseDTO {

    private Result result;

    /**
     * Null when the answer has no "result", so check it before calling getToken().
     */
    public Result getResult() {
        return result;
    }

    public static class Result {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
