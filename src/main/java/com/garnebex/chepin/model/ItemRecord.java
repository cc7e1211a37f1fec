package com.garnebex.chepin.model;

/**
 * 数据缓存数据结构
 */
public final class ItemRecord extends Resettable {
    /**
     * 编号
     */
    public int id = 0;
    /**
     * 图片高度
     */
    public int height = 0;
    public int level = 1;
    /**
     * 图片地址
     */
    public String imageUrl;
    /**
     * 标题
     */
    public String title;
    /**
     * 目标链接
     */
    public String link;
    public int width = 0;

    /**
     * Only id, title and link are cleared; height, level, imageUrl and width keep their values
     * across a reset.
     */
    @Override
    public final void reset() {
        id = 0;
        title = null;
        link = null;
    }
}
