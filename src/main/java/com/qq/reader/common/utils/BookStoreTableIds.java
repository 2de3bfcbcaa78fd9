package com.qq.reader.common.utils;

public class BookStoreTableIds {

	public static class BookStack {
		/**
		 * final fixes only the array reference; its elements stay writable.
		 */
		public static final String[] bookStackIds = new String[] { "200001", "200002", "200003", "200004", "200005" };
	}

	public static class FeedJingxuan {
	}

	public static class Free {
		/**
		 * These are not final, so they can be reassigned at runtime.
		 */
		public static String freeTableId1 = "500001";
		public static String freeTableId2 = "500002";
		public static String freeTableId3 = "500003";
		public static String freeTableId4 = "500004";
		public static String freeTableId5 = "500005";
	}

	public static class BookShelf {

	}

	public static class MainTab {
		public static String mainTabId1 = "400001";
		public static String mainTabId2 = "400002";
		public static String mainTabId3 = "400003";
		/**
		 * The values are not in field order: id4 is "400006" and id5 is "400005".
		 */
		public static String mainTabId4 = "400006";
		public static String mainTabId5 = "400005";
		/** The free tab's id: the main tab of tab type -1 (TodayStartManager pairs mainTabId4 with it). */
		public static final String FREE = "400006";
		/** The book stack tab's id: the main tab of tab type -2 (mainTabId3). */
		public static final String STACK = "400003";
	}

	public static class Mine {

	}
}
