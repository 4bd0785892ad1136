package com.teldalia.kt.timepick;

/**
 * The items of a WheelView from an array.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An index out of range gives null rather than throwing.
		return index >= 0 && index < items.length ? items[index].toString() : null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		// Every item must be non-null, because toString() is called on each one.
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
