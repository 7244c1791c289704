/*
 * Receives RF search results; on timeout or error, cardType is 0 and both arrays are null.
 */
package com.evretec.smartposapi.card;

public interface RfSearchCallback {

    int RESULT_SUCCESS = 0;
    int RESULT_TIMEOUT = 1;
    int RESULT_OTHER_ERROR = -1;

    void onSearchResult(int result, int cardType, byte[] SNR, byte[] ATQA);
}
