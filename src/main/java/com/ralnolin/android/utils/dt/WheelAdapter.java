package com.ralnolin.android.utils.dt;

/**
 * 滚轮适配器接口
 * 
 */
public interface WheelAdapter {
    /**
     * 获取指定项目的文本描述
     * @param index 指定项目的索引
     * @return 指定项目的文本
     */
    public String getItem(int index);
    
    /**
     * 获取需要显示的项目数
     * @return 项目数
     */
    public int getItemsCount();
    
    /**
     * 获取项目的最大长度
     * @return 项目的最大长度
     */
    public int getMaximumLength();
}
