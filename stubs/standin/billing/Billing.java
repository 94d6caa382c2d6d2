// Stand-in for the app-store billing service, which is not rebuilt here. It answers unpaid:
// nothing in the app sets "bought"; only a test's own call may.
package standin.billing;

public class Billing {
	private static boolean bought;

	/** Whether the ads were bought away. */
	public static boolean isBought() {
		return bought;
	}

	/** For tests only. */
	public static void setBought(boolean value) {
		bought = value;
	}
}
