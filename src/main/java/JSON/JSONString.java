package JSON;

/**
 * The <code>JSONString</code> interface allows a <code>toJSONString()</code>
 * method so that a class can change the behavior of 
 * <code>JSONObject.toString()</code>, <code>JSONArray.toString()</code>,
 * and <code>JSONWriter.value</code>(Object). The
 * <code>toJSONString</code> method will be used instead of the default behavior 
 * of using the Object's <code>toString()</code> method and quoting the result.
 */
public interface JSONString
{

	/**
	 * Conversion to string method for JSON components.
	 * 
	 * @return A string valid JSON encoded string representation of the object.
	 */
	public String toJSONString();

}
