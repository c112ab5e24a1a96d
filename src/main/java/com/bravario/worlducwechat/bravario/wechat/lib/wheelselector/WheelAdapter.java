/*
 * Contract a wheel selector reads its entries through: count, display text, maximum length,
 * backing object and string id by position.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.wheelselector;

public interface WheelAdapter {
	public int getItemsCount();
    public String getItem(int index);
    public int getMaximumLength();
    public Object getCurrentObject(int index);
    public String getCurrentId(int index);
}
