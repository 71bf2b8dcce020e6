package com.braviren.trueyoga.base;

import com.braviren.trueyoga.models.response.MessageResponse;

/**
 * Result of a request made through BaseFragment.requestAPI, delivered on the main thread.
 */
public interface ResponseListener<T> {

    /**
     * Called once for each item the request emits.
     */
    void onSuccess(T result);

    /**
     * Called instead of onSuccess when the request fails; the message may be null.
     */
    void onError(MessageResponse messageResponse);
}
