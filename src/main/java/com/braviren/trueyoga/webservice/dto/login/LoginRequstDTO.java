package com.braviren.trueyoga.webservice.dto.login;

/**
 * Body of the notify service's login, sent through Gson as {"barcodeId"}.
 */
public class LoginRequstDTO {

    /**
     * The field name is the JSON key; renaming it changes the request body.
     */
    private String barcodeId;

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }
}
