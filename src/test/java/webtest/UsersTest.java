/*
 * Integration tests that drive the web application over HTTP with WebApp.User sessions, each with
 * its own cookies and OD_UID. Each test logs in seed accounts, posts JSON to components through
 * the ControllerServlet or straight to servlets, and asserts reply fields, error codes, status
 * codes and redirect targets. WebApp starts the server once per run, so changes made here (a
 * user's mail, preferences, the cabinet colour, a password, group members) stay visible to tests
 * that run later. The password test also opens a loopback SMTP listener on a background thread to
 * catch the reset mail and follow its link.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Users, groups, roles, rights, preferences, passwords and the other log-ins. */
class UsersTest {

	/**
	 * Logs a fresh session in and drops the log-in reply, returning the session for later calls
	 * that carry its uid as OD_UID.
	 */
	private static WebApp.User login(String name, String password) throws Exception {
		WebApp.User user = new WebApp.User();
		user.login(name, password);
		return user;
	}

	/**
	 * Only for components that answer with a JSON object; calls whose success reply is an array
	 * (SetRole, GetFoldDocRights, GetSessionDetails) build a JSONArray from User.call themselves,
	 * while their error replies are still read as objects.
	 */
	private static JSONObject call(WebApp.User user, String component, String json) throws Exception {
		return new JSONObject(user.call(component, "", json));
	}

	/**
	 * Prefix of the Common components; joined with a component name it forms the requestCall value
	 * that User.call URL-encodes.
	 */
	private static final String COMMON = "Component.OmniDocsWeb.Common.";

	/**
	 * Edits the session's own name and mail, then reads them back; the new mail stays in the
	 * shared server for the rest of the run. Naming another existing user in ChangeUserProperty is
	 * answered with ErrorCode -50173.
	 */
	@Test
	void userPropertiesAreReadAndChanged() throws Exception {
		WebApp.User bob = login("bob", "bob123");
		JSONObject props = call(bob, COMMON + "GetUserProperty", "{}");
		assertEquals("bob", props.getString("Name"));
		assertEquals("bob@example.com", props.getString("MailId"));
		assertEquals("No", props.getString("DomainUser"));
		// ChangeUserProperty answers with Status "0" and gives FirstName back as PersonalName.
		JSONObject changed = call(bob, COMMON + "ChangeUserProperty",
				"{\"userName\":\"bob\",\"FirstName\":\"Robert\",\"LastName\":\"Stone\",\"Email\":\"rob@example.com\"}");
		assertEquals("0", changed.getString("Status"));
		assertEquals("Robert", changed.getString("PersonalName"));
		assertEquals("rob@example.com", call(bob, COMMON + "GetUserProperty", "{}").getString("MailId"));
		JSONObject taken = call(bob, COMMON + "ChangeUserProperty",
				"{\"userName\":\"alice\",\"FirstName\":\"x\",\"LastName\":\"y\",\"Email\":\"z\"}");
		assertEquals(-50173, taken.getInt("ErrorCode"));
	}

	/**
	 * An admin session adds user 4 to group 3 and removes them again; the roles SetRole reports
	 * for user 4 follow the membership, going from one role to three and back to one.
	 */
	@Test
	void groupMembersAreAddedAndRemovedAndTheirRolesFollow() throws Exception {
		WebApp.User admin = login("supervisor", "supervisor351");
		// GetRights request for user (type U) index 4; the only "4" in this string is the
		// objectId, so replacing "4" with "99" below changes just that field.
		String carolRoles = "{\"GetRights\":{\"objectType\":\"U\",\"objectId\":\"4\"}}";
		JSONObject reviewer = new JSONArray(admin.call("Component.OmniDocsWeb.Rights.SetRole", "", carolRoles)).getJSONObject(0);
		assertEquals("Reviewer", reviewer.getString("RoleName"));
		assertEquals("3", reviewer.getString("GroupRoleId"));
		JSONObject added = call(admin, COMMON + "AddMemberToGroup", "{\"groupIndex\":\"3\",\"userIndexList\":\"4#1\"}");
		assertEquals("4", added.getString("UserIndex"));
		JSONArray roles = new JSONArray(admin.call("Component.OmniDocsWeb.Rights.SetRole", "", carolRoles));
		// names keeps array order, so this also pins the order SetRole returns, which differs from
		// the GetRoleList order checked further down.
		assertEquals("Approver,Auditor,Reviewer", names(roles, "RoleName"));
		JSONObject removed = call(admin, COMMON + "DisAssociateUserFromGroup", "{\"groupIndex\":\"3\",\"userIndexList\":\"4#1\"}");
		// The add reply carries UserIndex "4" and the removal reply "1"; both are pinned as the
		// server returns them.
		assertEquals("1", removed.getString("UserIndex"));
		assertEquals(1, new JSONArray(admin.call("Component.OmniDocsWeb.Rights.SetRole", "", carolRoles)).length());
		// An unknown user gets -50017, the code these tests expect for every missing group, role,
		// folder or document they ask for.
		assertEquals(-50017, new JSONObject(admin.call("Component.OmniDocsWeb.Rights.SetRole", "", carolRoles.replace("4", "99"))).getInt("ErrorCode"));
		JSONObject noGroup = call(admin, COMMON + "AddMemberToGroup", "{\"groupIndex\":\"99\",\"userIndexList\":\"4\"}");
		assertEquals(-50017, noGroup.getInt("ErrorCode"));
		// A session without admin rights gets -50073, as in the rights and theme tests below.
		JSONObject notAdmin = call(login("alice", "alice123"), COMMON + "AddMemberToGroup", "{\"groupIndex\":\"3\",\"userIndexList\":\"4\"}");
		assertEquals(-50073, notAdmin.getInt("ErrorCode"));
	}

	/**
	 * Joins the value of key from each object with commas, in array order; an empty array gives ""
	 * and an object without the key makes getString throw.
	 */
	private static String names(JSONArray array, String key) throws Exception {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < array.length(); i++)
			out.append(i > 0 ? "," : "").append(array.getJSONObject(i).getString(key));
		return out.toString();
	}

	/**
	 * Group search by a name fragment with batching; "e" matches three groups, all in the first
	 * batch, so asking for batch 2 returns an empty GroupInfo.
	 */
	@Test
	void groupsAreSearchedAndRead() throws Exception {
		WebApp.User alice = login("alice", "alice123");
		JSONObject found = call(alice, COMMON + "SearchGroup", "{\"SearchGroup\":{\"groupName\":\"e\",\"currentBatch\":\"\"}}");
		assertEquals("Everyone,Finance,Supervisors", names(found.getJSONArray("GroupInfo"), "GroupName"));
		assertEquals("3", found.getJSONObject("BatchingInfo").getString("TotalNoOfRecords"));
		JSONObject second = call(alice, COMMON + "SearchGroup", "{\"SearchGroup\":{\"groupName\":\"e\",\"currentBatch\":\"2\"}}");
		assertEquals(0, second.getJSONArray("GroupInfo").length());
		JSONObject finance = call(alice, COMMON + "GetGroupProperty", "{\"GroupIndex\":\"3\"}");
		assertEquals("Finance", finance.getString("Name"));
		assertEquals("supervisor", finance.getString("OwnerName"));
		assertEquals("Accounts team", finance.getString("Comment"));
		assertEquals(-50017, call(alice, COMMON + "GetGroupProperty", "{\"GroupIndex\":\"42\"}").getInt("ErrorCode"));
	}

	@Test
	void rolesAreListedSearchedAndRead() throws Exception {
		WebApp.User alice = login("alice", "alice123");
		JSONObject list = call(alice, COMMON + "GetRoleList", "{}");
		assertEquals("Reviewer,Auditor,Approver", names(list.getJSONArray("RoleInfo"), "RoleName"));
		assertEquals("3", list.getJSONObject("BatchingInfo").getString("TotalNoOfRecords"));
		JSONObject role = call(alice, COMMON + "GetRole", "{\"RoleIndex\":\"1\"}");
		assertEquals("Approver", role.getString("Name"));
		// RoleInfo is an XML string, so the group is checked by a substring.
		assertTrue(role.getString("RoleInfo").contains("<GroupName>Finance</GroupName>"));
		assertEquals(-50017, call(alice, COMMON + "GetRole", "{\"RoleIndex\":\"9\"}").getInt("ErrorCode"));
		// groupAddName carries the group index, here 3 for Finance; an empty RoleName returns all
		// roles of that group.
		JSONObject ofFinance = call(alice, COMMON + "SearchRole", "{\"SearchRole\":{\"groupAddName\":\"3\",\"RoleName\":\"\"}}");
		assertEquals("Approver,Auditor", names(ofFinance.getJSONArray("RoleInfo"), "RoleName"));
		// "aud" finds "Auditor", so the role name filter matches a lower-case fragment of a
		// capitalised name.
		JSONObject named = call(alice, COMMON + "SearchRole", "{\"SearchRole\":{\"groupAddName\":\"3\",\"RoleName\":\"aud\"}}");
		assertEquals("Auditor", names(named.getJSONArray("RoleInfo"), "RoleName"));
	}

	/**
	 * Rights on folder 2 are set and read by the admin; a plain session is refused with -50073,
	 * and an unknown folder gives -50017 for both reading and setting.
	 */
	@Test
	void folderRightsAreSetAndReadByTheOwnerOnly() throws Exception {
		WebApp.User admin = login("supervisor", "supervisor351");
		// Two entries share index 2 but differ in type: G resolves to the group Everyone and U to
		// the user alice, as the read-back names show.
		String set = "{\"SetRights\":{\"objectType\":\"F\",\"objectId\":\"2\",\"userGroupAcl\":["
				+ "{\"userGroupName\":\"\",\"userGroupIndex\":\"2\",\"userGroupType\":\"G\",\"rights\":\"000111011\"},"
				+ "{\"userGroupName\":\"\",\"userGroupIndex\":\"2\",\"userGroupType\":\"U\",\"rights\":\"111111111\"}]}}";
		assertEquals("0", call(admin, "Component.OmniDocsWeb.Rights.SetFoldDocRights", set).getString("Status"));
		JSONArray rights = new JSONArray(admin.call("Component.OmniDocsWeb.Rights.GetFoldDocRights", "",
				"{\"GetRights\":{\"SelectedSearchType\":\"F\",\"ObjectId\":\"2\"}}"));
		assertEquals("Everyone,alice", names(rights, "UserGroupName"));
		assertEquals("111111111", rights.getJSONObject(1).getString("Rights"));
		assertEquals(-50017, call(admin, "Component.OmniDocsWeb.Rights.GetFoldDocRights", "{\"GetRights\":{\"SelectedSearchType\":\"F\",\"ObjectId\":\"77\"}}").getInt("ErrorCode"));
		WebApp.User alice = login("alice", "alice123");
		assertEquals(-50073, call(alice, "Component.OmniDocsWeb.Rights.SetFoldDocRights", set).getInt("ErrorCode"));
		// The pattern includes the following key because "2" also appears as userGroupIndex; only
		// objectId becomes 77.
		assertEquals(-50017, call(admin, "Component.OmniDocsWeb.Rights.SetFoldDocRights", set.replace("\"2\",\"userGroupAcl", "\"77\",\"userGroupAcl")).getInt("ErrorCode"));
	}

	/**
	 * Privileges is a 16-character string, all ones for the admin session and all zeros for the
	 * plain one. A plain session cannot set the theme colour, a value such as "blue" is refused
	 * with -50005, and the last call leaves the cabinet at 1281dd for later tests sharing the
	 * server.
	 */
	@Test
	void cabinetPrivilegesAndThemeColour() throws Exception {
		WebApp.User admin = login("supervisor", "supervisor351");
		WebApp.User alice = login("alice", "alice123");
		assertEquals("1111111111111111", call(admin, "Component.OmniDocsWeb.Rights.GetCabinetProperty", "{}").getString("Privileges"));
		assertEquals("0000000000000000", call(alice, "Component.OmniDocsWeb.Rights.GetCabinetProperty", "{}").getString("Privileges"));
		String theme = "Component.OmniDocsWeb.Cabinet.SetCabinetThemeColorProperty";
		assertEquals("0", call(admin, theme, "{\"ThemeColor\":\"336699\"}").getString("Status"));
		JSONObject props = call(alice, "Component.OmniDocsWeb.Cabinet.GetCabinetProperty", "{\"keys\":[\"CabinetName\",\"ThemeColor\"]}");
		assertEquals("docs", props.getString("CabinetName"));
		assertEquals("336699", props.getString("ThemeColor"));
		// A fresh log-in carries the cabinet colour as ThemeColor in the second element of its
		// reply.
		assertEquals("336699", new WebApp.User().login("alice", "alice123").getJSONObject(1).getString("ThemeColor"));
		assertEquals(-50073, call(alice, theme, "{\"ThemeColor\":\"000000\"}").getInt("ErrorCode"));
		assertEquals(-50005, call(admin, theme, "{\"ThemeColor\":\"blue\"}").getInt("ErrorCode"));
		assertEquals("0", call(admin, theme, "{\"ThemeColor\":\"1281dd\"}").getString("Status"));
	}

	@Test
	void preferencesAreStoredAndShownAtLogIn() throws Exception {
		// The admin's stored preferences differ from what a user without stored values gets:
		// FolderBatchSize 10 and PreferedGroup 1.
		JSONObject own = call(login("supervisor", "supervisor351"), "Component.Users.GetUserPreference", "{}");
		assertEquals("20", own.getString("FolderBatchSize"));
		assertEquals("2", own.getString("PreferedGroup"));
		JSONObject defaults = call(login("alice", "alice123"), "Component.Users.GetUserPreference", "{}");
		assertEquals("10", defaults.getString("FolderBatchSize"));
		assertEquals("1", defaults.getString("PreferedGroup"));
		// the batch sizes of the log-in come from the stored preferences
		JSONObject sizes = new WebApp.User().login("supervisor", "supervisor351").getJSONObject(1);
		assertEquals("20/15/25", sizes.getString("FolderBatchSize") + "/" + sizes.getString("DocBatchSize") + "/" + sizes.getString("SearchBatchSize"));
		WebApp.User bob = login("bob", "bob123");
		String set = "Component.Users.SetUserPreference";
		// Each SetUserPreference call names the field in tag and sends its value under that same
		// key.
		assertEquals("0", call(bob, set, "{\"tag\":\"PreferredColorTheme\",\"PreferredColorTheme\":\"ff8800\"}").getString("Status"));
		// The value packs group index and name as "3#Finance"; the log-in reply later splits it
		// into PreferredGroup "3" and PreferredGroupName "Finance".
		assertEquals("0", call(bob, set, "{\"tag\":\"PreferedGroup\",\"PreferedGroup\":\"3#Finance\"}").getString("Status"));
		assertEquals("ff8800", call(bob, "Component.Users.GetUserPreference", "{}").getString("PreferredColorTheme"));
		assertEquals("0", call(bob, set, "{\"tag\":\"AnnotationColor\",\"AnnotationColor\":\"#00FF00\"}").getString("Status"));
		assertEquals("#00FF00", call(bob, "Component.Users.GetUserPreference", "{}").getString("AnnotationColor"), "a tag not stored before");
		// A new log-in shows the stored preferred colour as ThemeColor, in place of the cabinet
		// colour, and spells PreferredGroup differently from the preference key PreferedGroup.
		JSONObject session = new WebApp.User().login("bob", "bob123").getJSONObject(1);
		assertEquals("ff8800", session.getString("ThemeColor"));
		assertEquals("3", session.getString("PreferredGroup"));
		assertEquals("Finance", session.getString("PreferredGroupName"));
	}

	/** Blowfish, as the log-in page encrypts passwords with the session's OD_UID. */
	private static String blowfish(String text, String key) throws Exception {
		// Blowfish keys run from 4 to 56 bytes, so the key string must fit that range in UTF-8;
		// "uid" plus nanoTime digits and the eight-character OD_UID values used here do. ECB mode
		// needs no IV.
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
		// The ciphertext is Base64 text so it can sit inside a JSON string.
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Builds the ChangePassword body for carol in cabinet docs; both passwords are encrypted with
	 * uid as the key, and the same uid is sent as OD_UID.
	 */
	private static String change(String uid, String oldPassword, String newPassword) throws Exception {
		return "{\"cabinetName\":\"docs\",\"userName\":\"carol\",\"oldPassword\":\"" + blowfish(oldPassword, uid)
				+ "\",\"newPassword\":\"" + blowfish(newPassword, uid) + "\",\"OD_UID\":\"" + uid + "\"}";
	}

	/**
	 * The password moves carol123, carol456, carol789, carol000 in order, each step needing the
	 * previous one, and the account keeps the last one for the rest of the run.
	 */
	@Test
	void passwordsAreChangedAndResetThroughTheMailedLink() throws Exception {
		WebApp.User carol = login("carol", "carol123");
		assertEquals("0", call(carol, "Component.OmniDocsWeb.Password.ChangePassword", change(carol.uid, "carol123", "carol456")).getString("Status"));
		// A wrong old password is refused with ErrorCode -50127 through the component, while the
		// servlet below reports the same code as a Status string.
		assertEquals(-50127, call(carol, "Component.OmniDocsWeb.Password.ChangePassword", change(carol.uid, "wrong", "x1")).getInt("ErrorCode"));
		WebApp.User anyone = new WebApp.User();
		// This client has not logged in; outside1 is an OD_UID no session uses, and the passwords
		// are encrypted with it.
		JSONObject changed = new JSONObject(anyone.post("servlet/ChangeUserPassword", change("outside1", "carol456", "carol789")));
		assertEquals("0", changed.getString("Status"));
		// carol456 stopped being the password with the change just above, so the same request is
		// refused.
		JSONObject refused = new JSONObject(anyone.post("servlet/ChangeUserPassword", change("outside1", "carol456", "x2")));
		assertEquals("-50127", refused.getString("Status"));
		assertEquals("0", new WebApp.User().login("carol", "carol789").getJSONObject(0).getString("FlagForProcessing"));

		BlockingQueue<String> mails = new LinkedBlockingQueue<>();
		// Loopback listener on port 2525, backlog 5, opened before ForgotPassword is posted so
		// mail sent to that port during the call finds it; closing it at the end of the block ends
		// the sink's accept loop.
		try (ServerSocket smtp = new ServerSocket(2525, 5, InetAddress.getLoopbackAddress())) {
			Thread sink = new Thread(() -> receive(smtp, mails));
			// A daemon thread does not keep the JVM alive if the loop is still blocked.
			sink.setDaemon(true);
			sink.start();
			JSONObject wrongMail = new JSONObject(anyone.post("ForgotPassword", "{\"cabinetName\":\"docs\",\"userName\":\"carol\",\"email\":\"x@example.com\"}"));
			assertEquals("INVALID_CABINETNAME_USERNAME_EMAILID", wrongMail.getString("Error"));
			JSONObject sent = new JSONObject(anyone.post("ForgotPassword", "{\"cabinetName\":\"docs\",\"userName\":\"carol\",\"email\":\"carol@example.com\"}"));
			assertEquals("0", sent.getString("Status"));
			assertEquals("0", sent.getString("Error"));
			// poll waits up to 10 seconds; with no mail it returns null and getBytes throws,
			// failing the test. The queued text is the raw DATA, which MimeMessage parses with an
			// empty-property Session.
			MimeMessage mail = new MimeMessage(Session.getInstance(new java.util.Properties()),
					new ByteArrayInputStream(mails.poll(10, TimeUnit.SECONDS).getBytes(StandardCharsets.UTF_8)));
			assertEquals("carol@example.com", mail.getAllRecipients()[0].toString());
			// The mail is expected as a multipart whose first part is text.
			String body = (String) ((Multipart) mail.getContent()).getBodyPart(0).getContent();
			// The two groups capture the link's date and mail values up to the next whitespace;
			// they go back unchanged as date and mailId.
			Matcher link = Pattern.compile("/omnidocs/dist/#/web\\?&userName=carol&cabinetName=docs&frmMail=Y&redirectURL=&date=(\\S+)&mail=(\\S+)").matcher(body);
			assertTrue(link.find(), body);
			// This request has no oldPassword; it carries frmMail, the link's date and mailId, and
			// a new password encrypted with outside2, which is also sent as OD_UID.
			String reset = "{\"cabinetName\":\"docs\",\"userName\":\"carol\",\"frmMail\":true,\"date\":\"" + link.group(1)
					+ "\",\"mailId\":\"" + link.group(2) + "\",\"newPassword\":\"" + blowfish("carol000", "outside2")
					+ "\",\"OD_UID\":\"outside2\"}";
			assertEquals("0", new JSONObject(anyone.post("servlet/ChangeUserPassword", reset)).getString("Status"));
		}
		assertEquals("0", new WebApp.User().login("carol", "carol000").getJSONObject(0).getString("FlagForProcessing"));
	}

	/** A loopback SMTP sink for one test: accepts every mail and queues its DATA. */
	private static void receive(ServerSocket server, BlockingQueue<String> mails) {
		// Speaks just enough SMTP: a 220 greeting, 354 after DATA, 221 on QUIT and 250 to every
		// other line. Exceptions are swallowed and the loop accepts again until the socket is
		// closed, when accept throws and isClosed turns true.
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				out.print("220 sink\r\n");
				out.flush();
				for (String line; (line = in.readLine()) != null;) {
					// Upper-casing is only for matching, so "data" and "DATA" both count.
					String command = line.toUpperCase();
					if (command.startsWith("DATA")) {
						out.print("354 go\r\n");
						out.flush();
						StringBuilder data = new StringBuilder();
						// Reads until a line of a single dot; a line starting with two dots loses
						// one, undoing dot-stuffing, and each line gets CRLF back. If the client
						// closes mid-data, the partial text is still queued.
						for (String l; (l = in.readLine()) != null && !l.equals(".");)
							data.append(l.startsWith("..") ? l.substring(1) : l).append("\r\n");
						mails.add(data.toString());
					} else if (command.startsWith("QUIT")) {
						out.print("221 bye\r\n");
						out.flush();
						// break skips the trailing 250, so QUIT gets only 221.
						break;
					}
					// After DATA this 250 is the reply accepting the message; for every other
					// command it is a blanket success.
					out.print("250 ok\r\n");
					out.flush();
				}
			} catch (Exception e) {
				// the test is over, or the client went away
			}
		}
	}

	/**
	 * A token from GetUserDBId lets a second client log in without a password; a token the server
	 * does not know gets HTTP 403.
	 */
	@Test
	void userDbIdTokensLogInAnotherClient() throws Exception {
		WebApp.User admin = login("supervisor", "supervisor351");
		// GetUserDBId takes OD_UID in the query and an empty body.
		String token = new JSONObject(admin.post("servlet/GetUserDBId?OD_UID=" + admin.uid, "")).getString("userDbId");
		assertTrue(token.length() > 10);
		WebApp.User other = new WebApp.User();
		JSONArray byToken = new JSONArray(other.post("LoginServlet", "{\"userName\":\"\",\"cabinetName\":\"docs\",\"loginMethod\":\"UserDbId\",\"userDbId\":\""
				+ token + "\",\"omnidocsUID\":\"" + other.uid + "\",\"IsForceFully\":\"N\",\"loginafterpassexpirewarn\":\"false\",\"webpage\":\"web\"}"));
		assertEquals("supervisor", byToken.getJSONObject(1).getString("userName"));
		// Option=a%22b decodes to a"b, which must come back HTML-escaped in the form's value
		// attribute.
		String form = other.post("servlet/LoginRedirect?IntMode=1&CabinetName=docs&Option=a%22b", "");
		// The form fetched by the token client carries the UserDbId of the admin's own session,
		// read here from GetSessionDetails.
		String userDbId = new JSONArray(admin.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1).getString("UserDbId");
		assertTrue(form.contains("name=\"UserDbId\" value=\"" + userDbId + "\""), form);
		assertTrue(form.contains("name=\"Option\" value=\"a&quot;b\""), form);
		assertEquals(403, new WebApp.User().send("LoginServlet", "{\"userName\":\"\",\"cabinetName\":\"docs\",\"loginMethod\":\"UserDbId\","
				+ "\"userDbId\":\"00000000000000000000\",\"omnidocsUID\":\"u\",\"IsForceFully\":\"N\",\"loginafterpassexpirewarn\":\"false\",\"webpage\":\"web\"}").statusCode());
	}

	@Test
	void updateUserDbIdJoinsAnExistingServerSession() throws Exception {
		WebApp.User bob = login("bob", "bob123");
		String userDbId = new JSONArray(bob.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1).getString("UserDbId");
		WebApp.User other = new WebApp.User();
		// UpdateUserDBId attaches a new client to bob's existing session by its UserDbId; element
		// 1 of the reply names the user and gives UserIndex as a number. An unknown id fails with
		// HTTP 500.
		JSONObject joined = new JSONArray(other.post("servlet/UpdateUserDBId", "{\"UserDBId\":\"" + userDbId
				+ "\",\"CabinetName\":\"docs\",\"JtsIP\":\"127.0.0.1\",\"JtsPort\":\"3333\",\"DBType\":\"mssql\"}")).getJSONObject(1);
		assertEquals("bob", joined.getString("userName"));
		assertEquals(3, joined.getInt("UserIndex"));
		assertEquals(500, other.send("servlet/UpdateUserDBId", "{\"UserDBId\":\"1\",\"CabinetName\":\"docs\",\"JtsIP\":\"127.0.0.1\",\"JtsPort\":\"3333\",\"DBType\":\"mssql\"}").statusCode());
	}

	@Test
	void adminUserDbIdLogInNeedsCabinetPrivileges() throws Exception {
		WebApp.User alice = login("alice", "alice123");
		String token = new JSONObject(alice.post("servlet/GetUserDBId?OD_UID=" + alice.uid, "")).getString("userDbId");
		// The token comes from a plain session, and the admin entry answers with a 302 instead of
		// logging in.
		HttpResponse<byte[]> refused = new WebApp.User().send("admin/servlet/UserDbIdLogin?cabinetName=docs&userDbId=" + token, "");
		assertEquals(302, refused.statusCode());
		// Stripping scheme and host makes absolute and relative Location headers compare alike.
		assertEquals("/omnidocs/insufficientPrivilege.jsp", refused.headers().firstValue("Location").orElse("").replaceAll("^https?://[^/]+", ""));
	}

	@Test
	void singleSignOnEntriesRedirectToTheWebPage() throws Exception {
		WebApp.User anyone = new WebApp.User();
		// Only the start and end of the SSO redirect are checked, leaving the parameters between
		// them free.
		HttpResponse<byte[]> sso = anyone.send("servlet/SSOLogin?userName=alice&cabinetName=docs&logouturl=x", "");
		assertEquals(302, sso.statusCode());
		String location = sso.headers().firstValue("Location").orElse("").replaceAll("^https?://[^/]+", "");
		assertTrue(location.startsWith("/omnidocs/dist/#/web?userName=alice&cabinetName=docs&"), location);
		assertTrue(location.endsWith("SSO=null&logouturl=x"), location);
		// Query parameters are carried into the hash route in order; without a token parameter the
		// redirect still has an empty token=, as the folder case shows.
		HttpResponse<byte[]> doc = anyone.send("servlet/SSOForwardFoldDocLogin?cabinetName=docs&DocId=1&token=t9&TotalDocIds=2", "");
		assertTrue(doc.headers().firstValue("Location").orElse("").endsWith("/omnidocs/dist/#/web?&cabinetName=docs&DocId=1&token=t9&TotalDocIds=2"));
		HttpResponse<byte[]> folder = anyone.send("servlet/SSOForwardFoldDocLogin?cabinetName=docs&FoldId=2&FSSO=Y", "");
		assertTrue(folder.headers().firstValue("Location").orElse("").endsWith("/omnidocs/dist/#/web?&cabinetName=docs&FoldId=2&token=&FSSO=Y"));
	}

	@Test
	void idsAreFoundFromNamesInTheirParent() throws Exception {
		WebApp.User admin = login("supervisor", "supervisor351");
		// Format slots in order: object type, name, parent index, extension; PageNo stays empty.
		String ask = "{\"ObjectType\":\"%s\",\"ObjectName\":\"%s\",\"ParentIndex\":\"%s\",\"MainGroupId\":\"0\",\"DocExt\":\"%s\",\"PageNo\":\"\"}";
		JSONObject folder = call(admin, COMMON + "GetIdFromName", String.format(ask, "F", "Accounts 2024", "30", ""));
		assertEquals("0", folder.getString("Status"));
		assertEquals("31", folder.getString("ObjectIndex"));
		// A lower-case document name still finds index 31, so name matching ignores case here, and
		// a folder and a document share that index.
		assertEquals("31", call(admin, COMMON + "GetIdFromName", String.format(ask, "D", "invoice 2023-002", "30", "txt")).getString("ObjectIndex"));
		// No document with this name is found under parent 30, so -50017.
		JSONObject elsewhere = call(admin, COMMON + "GetIdFromName", String.format(ask, "D", "Invoice 2024-001", "30", "txt"));
		assertEquals(-50017, elsewhere.getInt("ErrorCode"));
		// Same name as found above but with pdf instead of txt, so the extension must match too.
		assertEquals(-50017, call(admin, COMMON + "GetIdFromName", String.format(ask, "D", "Invoice 2023-002", "30", "pdf")).getInt("ErrorCode"));
	}
}
