package com.sylavel.app.home.shake.theme_00006;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int apk_bg=0x7f020000;
		public static final int ico=0x7f020001;
	}
	public static final class id {
		public static final int img=0x7f050000;
	}
	public static final class layout {
		public static final int main=0x7f030000;
	}
	public static final class string {
		public static final int app_name=0x7f040000;
		public static final int low_version_message=0x7f040001;
		public static final int not_installed_message=0x7f040002;
		public static final int unmounted_message=0x7f040003;
		public static final int install_contents_message=0x7f040004;
		public static final int install_fail_message=0x7f040005;
	}
}
