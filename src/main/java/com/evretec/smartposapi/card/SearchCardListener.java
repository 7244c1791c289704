/*
 * Empty default handlers for swipe, IC and RF results; override only the ones needed.
 */
package com.evretec.smartposapi.card;

public class SearchCardListener {

    public void onSwipeCardFinish(int result) {

    }

    public void onFindICFinish(int result) {

    }

    public void onFindRFFinish(int result, int model, byte[] snr) {

    }

}
