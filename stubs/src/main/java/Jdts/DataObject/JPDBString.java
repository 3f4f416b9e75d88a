// Stand-in for the image-server client's data objects (not available here): a string out-parameter.
package Jdts.DataObject;

/**
 * A string that a call fills in for its caller, read back through {@link #value}.
 */
public class JPDBString {
	public String value;

	public JPDBString() {
		value = "";
	}

	public JPDBString(String value) {
		this.value = value;
	}
}
