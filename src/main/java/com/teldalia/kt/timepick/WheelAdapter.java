package com.teldalia.kt.timepick;

/**
 * 选择器adapter
 *
 */
public interface WheelAdapter {

    /**
     * Gets number of item
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 根据对应额index获取item
     * @param index the item number
     * 
     * 返回每一个item内容 
     */
    String getItem(int index);

    /**
     * 返回item中最大位数
     * @return the maximum length
     */
    int getMaximumLength();
}
