package com.renvodex.teenloveorless;

/**
 * The Class R.
 */
public final class R {
	
	/**
	 * The Class anim.
	 */
	public static final class anim {
		
		/** The fastfade. */
		public static final int fastfade=0x7f040000;
		
		/** The fastfadein. */
		public static final int fastfadein=0x7f040001;
	}
	
	/**
	 * The Class attr.
	 */
	public static final class attr {}
	
	/**
	 * The Class drawable.
	 */
	public static final class drawable {
		
		/** The icon. */
		public static final int icon=0x7f020000;
		
		/** The searching. */
		public static final int searching=0x7f020001;
		
		/** The splash. */
		public static final int splash=0x7f020002;
	}
	
	/**
	 * The Class id.
	 */
	public static final class id {
		
		/** The framelayout. */
		public static final int framelayout=0x7f070000;
		
		/** The layout table. */
		public static final int layoutTable=0x7f070001;
		
		/** The splashscreen. */
		public static final int splashscreen=0x7f070005;
		
		/** The wait layout. */
		public static final int waitLayout=0x7f070003;
		
		/** The wait view. */
		public static final int waitView=0x7f070004;
		
		/** The webview3. */
		public static final int webview3=0x7f070002;
	}
	
	/**
	 * The Class layout.
	 */
	public static final class layout {
		
		/** The main. */
		public static final int main=0x7f030000;
		
		/** The splash. */
		public static final int splash=0x7f030001;
	}
	
	/**
	 * The Class raw.
	 */
	public static final class raw {
		
		/** The chip. */
		public static final int chip=0x7f050000;
		
		/** The chips. */
		public static final int chips=0x7f050001;
		
		/** The click. */
		public static final int click=0x7f050002;
		
		/** The spin. */
		public static final int spin=0x7f050003;
		
		/** The timeup. */
		public static final int timeup=0x7f050004;
	}
	
	/**
	 * The Class string.
	 */
	public static final class string {
		
		/** The app name. */
		public static final int app_name=0x7f060000;
	}
}
