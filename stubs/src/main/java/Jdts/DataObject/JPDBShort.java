// Stand-in for the image-server client's data objects (not available here): a short out-parameter.
package Jdts.DataObject;

/**
 * A short that a call fills in for its caller, read back through {@link #value}.
 */
public class JPDBShort {
	public short value;
}
