/*
 * Drives the web app's request path end to end through WebApp.User: logging in, calling components
 * by name, the checks that run before a component, and logging out or closing a connection. Each
 * test makes its own User and logs in as supervisor or alice, so tests share no session. Answers
 * come back as JSON text and are parsed before checking. Several tests assert on fixed error
 * codes, and -50146 comes back whenever a call has no live session.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Log in, dispatch a component, the filters, log out. */
class RequestPathTest {

	@Test
	void loginAnswersTheSessionAndLandingPage() throws Exception {
		// Login answers a two-element array: element 0 is a status whose FlagForProcessing is "0"
		// on success, and element 1 holds the session details.
		JSONArray answer = new WebApp.User().login("supervisor", "supervisor351");
		assertEquals("0", answer.getJSONObject(0).getString("FlagForProcessing"));
		JSONObject session = answer.getJSONObject(1);
		assertEquals("supervisor", session.getString("userName"));
		assertEquals(1, session.getInt("UserIndex"));
		assertTrue(session.getBoolean("IsAdmin"));
		assertEquals("4", session.getString("UserInbox"));
		// The landing page configuration is held as JSON text, so it is compared as an exact
		// string.
		assertEquals("{\"selectedOptionPath\":{\"folderId\":\"2\"}}", session.getString("LandingPageConfigurationFolderData"));
	}

	@Test
	void wrongPasswordIsRefusedWithAttemptsLeft() throws Exception {
		// A wrong password gives only the status element, with flag "4" and the remaining attempts
		// as text, which is why it goes through parseInt.
		JSONObject answer = new WebApp.User().login("alice", "wrong").getJSONObject(0);
		assertEquals("Invalid_Login_Information", answer.getString("ErrorMessage"));
		assertEquals("4", answer.getString("FlagForProcessing"));
		assertTrue(Integer.parseInt(answer.getString("LeftLoginAttempts")) < 5);
	}

	@Test
	void sessionDetailsOfTheLoggedInUser() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("alice", "alice123");
		// The call answers JSON text, and element 1 of that array holds the details of the session
		// that login opened.
		JSONObject details = new JSONArray(user.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1);
		assertEquals("alice", details.getString("userName"));
		assertEquals(false, details.getBoolean("IsAdmin"));
		assertEquals(user.uid, details.getString("omnidocsUID"));
	}

	@Test
	void requestCallsThatAreNotComponentsAreRefused() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("alice", "alice123");
		// A requestCall with characters beyond a component name gets an empty body, while a
		// well-formed but unknown name is answered with a Status that echoes it.
		assertEquals("", user.call("Component.Session.GetSessionDetails();", "", "{}"));
		assertEquals("", user.call("<script>", "", "{}"));
		assertEquals("Component.NoSuchComponent", new JSONObject(user.call("Component.NoSuchComponent", "", "{}")).getString("Status"));
	}

	@Test
	void filtersStopWhatTheirCodeStops() throws Exception {
		WebApp.User user = new WebApp.User();
		// This call is made before login, so there is no session yet.
		JSONObject noSession = new JSONObject(user.call("Component.Session.GetSessionDetails", "", "{}"));
		assertEquals("-50146", noSession.getString("ErrorCode"));
		user.login("alice", "alice123");
		// A parameter value containing <script> is stopped with code 5001.
		assertEquals("5001", new JSONObject(user.call("Component.Session.GetSessionDetails", "", "{\"name\":\"<script>x\"}")).getString("ErrorCode"));
		// Posting directly lets OD_UID differ from the session's uid, and that is stopped with the
		// same code.
		String otherUid = user.post("ControllerServlet?requestCall=Component.Session.GetSessionDetails&OD_UID=other", "{}");
		assertEquals("5001", new JSONObject(otherUid).getString("ErrorCode"));
	}

	@Test
	void logoutEndsTheSessionOnTheServer() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("alice", "alice123");
		JSONObject logout = new JSONObject(user.call("Component.Logout.LogoutServlet", "", "{}"));
		assertEquals(user.uid, logout.getString("omnidocsUID"));
		// After logout the session is gone, so the next call gets the same code as a call made
		// before login.
		assertEquals("-50146", new JSONObject(user.call("Component.Session.GetSessionDetails", "", "{}")).getString("ErrorCode"));
	}

	@Test
	void closeConnectionDisconnectsOnlyConfiguredApplications() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("alice", "alice123");
		// The name Other gets status -1 and leaves the session alone, while OfficeAddIn is
		// disconnected with status 0.
		assertEquals("-1", new JSONObject(user.call("Component.Logout.CloseConnection", "", "{\"AppName\":\"Other\"}")).getString("status"));
		assertEquals("0", new JSONObject(user.call("Component.Logout.CloseConnection", "", "{\"AppName\":\"OfficeAddIn\"}")).getString("status"));
		// Disconnecting OfficeAddIn ended the session, so this later call gets the no-session
		// code.
		JSONObject after = new JSONObject(user.call("Component.omniProcessWizard.configDetailsOPWizard", "", "{\"FolderIndex\":\"5\"}"));
		assertEquals("-50146", after.getString("ErrorCode"));
	}

	@Test
	void configurationListAndDetailsFromTheSystemFolders() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		// Every listed configuration must have a non-empty FolderName, and MySearch must be among
		// them.
		JSONArray list = new JSONArray(user.call("Component.Configuration.GetConfigurationList", "", "{\"type\":\"SearchConfigurationAdmin\"}"));
		assertTrue(list.length() >= 1);
		for (int i = 0; i < list.length(); i++) {
			assertTrue(list.getJSONObject(i).getString("FolderName").length() > 0);
		}
		assertTrue(list.toString().contains("\"FolderName\":\"MySearch\""));
		// An unknown type lists nothing and does not fail.
		assertEquals("[]", user.call("Component.Configuration.GetConfigurationList", "", "{\"type\":\"NoSuchType\"}"));
		// FolderIndex 5 holds folderId 2, the same value as supervisor's landing page data.
		JSONObject details = new JSONObject(user.call("Component.omniProcessWizard.configDetailsOPWizard", "", "{\"FolderIndex\":\"5\"}"));
		assertEquals("2", details.getJSONObject("selectedOptionPath").getString("folderId"));
		// An unknown index is answered with -50017, given as a number and not as text.
		JSONObject unknown = new JSONObject(user.call("Component.omniProcessWizard.configDetailsOPWizard", "", "{\"FolderIndex\":\"999\"}"));
		assertEquals(-50017, unknown.getInt("ErrorCode"));
	}
}
