package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Issue 13: records management over the records session that the log-in opens. */
class RecordsTest {
	private static final String RMS = "Component.rms.api.";

	private static WebApp.User supervisor() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		return user;
	}

	@Test
	void listsToPickFrom() throws Exception {
		WebApp.User user = supervisor();
		JSONObject reasons = new JSONObject(user.call(RMS + "GetListOfReasons", "", "{}"));
		assertEquals("[{\"ReasonName\":\"Damaged\",\"ReasonId\":1},{\"ReasonName\":\"Wrong item\",\"ReasonId\":2}]", reasons.getJSONArray("Reasons").toString());
		JSONObject levels = new JSONObject(user.call(RMS + "GetSecurityClassficationList", "", "{}"));
		assertEquals("3/Secret", levels.getInt("totalNumberOfItems") + "/" + levels.getJSONArray("searchResult").getJSONObject(0).getString("securityClassificationName"));
	}
}
