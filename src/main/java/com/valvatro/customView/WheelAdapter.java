package com.valvatro.customView;

/**
 * Wheel adapter interface.
 *
 */
@Deprecated
public interface WheelAdapter {

	/**
	 * 获取数据对应的标签
	 * 
	 * @param index
	 *            数据所在 position
	 * 
	 * @return 文本内容
	 */
	public String getItem(int index);

	/**
	 * 获取 item 数据总数
	 * 
	 * @return 返回 item 长度
	 */
	public int getItemsCount();

	/**
	 * Layout 布局 text view 的最大长度
	 * 
	 * @return 最大长度
	 */
	public int getMaximumLength();
}
