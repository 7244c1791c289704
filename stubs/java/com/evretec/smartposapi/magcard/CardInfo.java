// Stands in for the SDK's magnetic card tracks holder.
package com.evretec.smartposapi.magcard;

public class CardInfo {
    private String tk1, tk2, tk3;

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }
}
