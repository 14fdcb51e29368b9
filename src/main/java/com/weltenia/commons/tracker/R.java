package com.weltenia.commons.tracker;

public final class R {
	public static final class bool {
		public static final int ga_autoActivityTracking = 2131361798;
		public static final int ga_debug = 2131361799;
		public static final int ga_reportUncaughtExceptions = 2131361800;
	}

	public static final class integer {
		public static final int ga_dispatchPeriod = 2131492870;
		
	}

	public static final class string {
		public static final int ga_trackingId = 2131099800;
	}
}
