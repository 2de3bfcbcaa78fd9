/*
 * Maps category ids given as text to a long id and to an operation stat page name. convertToLongId
 * uses a fixed switch table and returns 0 for unknown, non-numeric or null input.
 * getOperationCategoryName checks three fixed id sets, and isOperationCategory is true only when
 * that lookup finds a name. The table and the sets are separate, so an id can be in a set yet
 * convert to 0.
 */
package com.qq.reader.common.utils;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CategoryIdConverter {
	/**
	 * 获取字段名称
	 */
	public static String getCategoryIdKey() {
		return "cids";
	}

	/**
	 * 分类id LongID转换
	 */
	public static long convertToLongId(String thirdId) {
		try {
			// parseInt throws for null, non-numeric or out-of-int-range text; the catch logs it
			// and 0 is returned. E.g. "20010" gives 10487, while "abc" gives 0.
			int newId = Integer.parseInt(thirdId);
			// Stays 0 when no case matches, e.g. "99999", or "20076", which is in the boy set but
			// has no case.
			long longId = 0;
			switch (newId) {
			case 20010: {
				longId = 10487l;
			}
				break;
			case 20065: {
				longId = 10550l;
			}
				break;
			case 20014: {
				longId = 10494l;
			}
				break;
			case 20032: {
				longId = 10523l;
			}
				break;
			case 20001: {
				longId = 10472l;
			}
				break;
			case 20028: {
				longId = 10515l;
			}
				break;
			case 20050: {
				longId = 10558l;
			}
				break;
			case 20059: {
				longId = 10501l;
			}
				break;
			case 20019: {
				longId = 10507l;
			}
				break;
			case 20054: {
				longId = 10529l;
			}
				break;
			case 20005: {
				longId = 10480l;
			}
				break;
			case 20037: {
				longId = 10534l;
			}
				break;
			case 20042: {
				longId = 10542l;
			}
				break;
			case 30031: {
				longId = 10444l;
			}
				break;
			case 30013: {
				longId = 10423l;
			}
				break;
			case 30001: {
				longId = 10430l;
			}
				break;
			case 30050: {
				longId = 10451l;
			}
				break;
			case 30036: {
				longId = 10465l;
			}
				break;
			case 30020: {
				longId = 10416l;
			}
				break;
			case 30008: {
				longId = 10437l;
			}
				break;
			case 30042: {
				longId = 10458l;
			}
				break;
			case 14300: {
				longId = 10388l;
			}
				break;
			case 14400: {
				longId = 10408l;
			}
				break;
			case 13400: {
				longId = 10392l;
			}
				break;
			case 14100: {
				longId = 10400l;
			}
				break;
			case 14500: {
				longId = 10412l;
			}
				break;
			case 13200: {
				longId = 10396l;
			}
				break;
			case 13700: {
				longId = 10404l;
			}
				break;
			case 13100: {
				longId = 10384l;
			}
				break;
			default:
				break;
			}
			return longId;
		} catch(Exception e) {
			Logger.e("Error", e.getMessage());
		}
		return 0;
	}

	// 运营统计分类id集合
	private static Set<String> boyCategoryIds = new HashSet<String>(
			Arrays.asList("20010", "20065", "20014", "20032", "20001", "20028", "20050", "20076", "20059", "20019", "20054", "20005", "20037", "20042"));
	private static Set<String> pubCategoryIds = new HashSet<String>(Arrays.asList("13400", "13700", "14500", "30001", "14400", "14300", "13113", "13108", "13100", "13200", "14100"));
	/**
	 * "30001" is in both this set and pubCategoryIds; the girl set is tested first, so it is
	 * reported as girl.
	 */
	private static Set<String> girlCategoryIds = new HashSet<String>(Arrays.asList("30031", "30013", "30001", "30050", "30036", "30020", "30008", "30042", "30078", "30083", "30120"));

	/**
	 * 分类id 运营统计code转换
	 */
	public static String getOperationCategoryName(String thirdId) {
		try {
			// Sets are checked boy, girl, pub in that order, and null input matches none; with no
			// match the method returns null.
			if(boyCategoryIds.contains(thirdId)) {
				return "pn_operation_category_boy";
			} else if(girlCategoryIds.contains(thirdId)) {
				return  "pn_operation_category_girl";
			} else if(pubCategoryIds.contains(thirdId)) {
				return  "pn_operation_category_pub";
			}
		} catch(Exception e) {
			Logger.e("Error", e.getMessage());
		}
		return null;
	}

	/**
	 * 是否为运营thirdId分类
	 *
	 * @param thirdId thirdId分类id
	 */
	public static boolean isOperationCategory(String thirdId) {
		// True only when a name was found, since every returned name is non-empty and no match
		// gives null.
		return !TextUtils.isEmpty(getOperationCategoryName(thirdId));
	}
}
