package com.evberen.analytics.plugin;

public final class R {

	public static final class style {

		public static final int AppBaseTheme = 0x7f0c000b;
		public static final int AppTheme = 0x7f0c00ab;

		public style() {
		}
	}

	public static final class string {

		public static final int app_name = 0x7f0a005d;

		public string() {
		}
	}

	public R() {
	}
}
