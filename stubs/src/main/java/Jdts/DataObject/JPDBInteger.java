// Stand-in for the image-server client's data objects (not available here): an integer out-parameter.
package Jdts.DataObject;

/**
 * An integer that a call fills in for its caller, read back through {@link #value}.
 */
public class JPDBInteger {
	public int value;

	public JPDBInteger() {
		value = 0;
	}

	/** The holder of a decimal number; throws NumberFormatException as Integer.parseInt does. */
	public static JPDBInteger parseInt(String text) {
		JPDBInteger result = new JPDBInteger();
		result.value = Integer.parseInt(text.trim());
		return result;
	}
}
