/*
 * Shared array of seven category event id strings, kept in a fixed order.
 */
package com.garnebex.chepin.thirds;

public interface EventIds {
    public static String[] categoryEvents = {
            "ed_cate_nvzhuang",
            "ed_cate_nanzhuang",
            "ed_cate_xiebao",
            "ed_cate_muying",
            "ed_cate_jujia",
            "ed_cate_meizhuang",
            "ed_cate_qita",
    };
}
