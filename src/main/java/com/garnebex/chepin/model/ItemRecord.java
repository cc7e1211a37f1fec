package com.garnebex.chepin.model;

/**
 * 数据缓存数据结构
 */
public final class ItemRecord extends Resettable {
    /**
     * 状态
     */
    public int status = 0;
    /**
     * 索引号
     */
    public int index = 0;
    public int level = 1;
    /**
     * 目标url
     */
    public String url;
    /**
     * 标题
     */
    public String title;
    /**
     * 图像文件名
     */
    public String imagePath;
    public int count = 0;

    /**
     * Only status, title and imagePath are cleared; index, level, url and count keep their values
     * across a reset.
     */
    @Override
    public final void reset() {
        status = 0;
        title = null;
        imagePath = null;
    }
}
