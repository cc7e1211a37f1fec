/*
 * Tables the category grid reads by position: FragCate lays out one tile per title row, and the
 * tile at position p opens its screen with that row's title string and category number p + 1.
 */
package com.garnebex.chepin;

public interface CategoryConstants {
	/**
	 * Each row pairs a category id, 100 to 107, with its title string.
	 */
	int[][] categoryTitles = new int[][] {
			{ 100, R.string.si_cate_neishi },
			{ 101, R.string.si_cate_daohang },
			{ 102, R.string.si_cate_fuwu },
			{ 103, R.string.si_cate_dianzi },
			{ 104, R.string.si_cate_peijian },
			{ 105, R.string.si_cate_gaizhuang },
			{ 106, R.string.si_cate_meirong },
			{ 107, R.string.si_cate_waishi } };
	/**
	 * Eight icon file names, as many as category rows.
	 */
	String[] categoryIconFiles = new String[] { "ic_che_neishi.png",
			"ic_che_daohang.png", "ic_che_fuwu.png", "ic_che_dianzi.png",
			"ic_che_peijian.png", "ic_che_gaizhuang.png", "ic_che_meirong.png",
			"ic_che_zhuanghuang.png" };
}
