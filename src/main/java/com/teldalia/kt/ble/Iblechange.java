package com.teldalia.kt.ble;

/**
 * Result callbacks from BleSearch for the searched device.
 */
public interface Iblechange {
    /**
     * 搜索到需要的蓝牙
     * @param rssicount
     */
    void change(int rssicount);

    /**
     * 未搜到需要的蓝牙
     */
    void hasNoFindBle();
}
