// Stands in for the SDK's magnetic card search callback.
package com.evretec.smartposapi.card;

public interface MagCardSearchCallback {
    void onSearchResult(int result);
}
