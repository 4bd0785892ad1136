package com.teldalia.kt.ble;

/**
 * Callback telling the caller that Bluetooth is not enabled.
 */
public interface IbleNotEnble {

    /**
     * 通知 外界 蓝牙没en
     */
    void notEnble();
}
