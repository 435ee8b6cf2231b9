package it.weltevo.utility;

public final class R {

	private R() { }

	public static final class drawable {

		public static final int icon = 0x7f070061;
		
		private drawable() { }
	}
}
