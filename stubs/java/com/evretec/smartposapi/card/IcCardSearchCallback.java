// Stands in for the SDK's IC card search callback.
package com.evretec.smartposapi.card;

public interface IcCardSearchCallback {
    void onSearchResult(int result);
}
