/*
 * Integration tests that drive the configuration features of the web application over HTTP and
 * check the JSON the server answers. Most tests log in as the supervisor and call components by
 * name through `WebApp.User.call`, `post` or `send`. Sessionless servlets are reached by a fresh
 * `WebApp.User` that never logs in. The helpers build the request shapes the pages use: a one-part
 * multipart form, a lookup in the configuration list, a binary logo upload, and server-side
 * encryption of a value. Several tests delete what they create so that reruns against the seeded
 * cabinet see the same names and counts.
 */
package webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Component.webaccess.defaultConfig;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.excomp.ComponentIntegration;
import com.garlevel.eworkstyle.supportbeans.EWException;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Configurations, the web-API configuration and controller, web access, streaming URL. */
class ConfigurationTest {
	/**
	 * Prefix for the component names of the configuration module; the operation name is appended,
	 * as in `CF + "GetConfigurationList"`.
	 */
	private static final String CF = "Component.Configuration.";

	/**
	 * Every call builds and logs in a new user, so each test gets a session of its own and none
	 * depends on another test's login.
	 */
	private static WebApp.User supervisor() throws Exception {
		WebApp.User user = new WebApp.User();
		user.login("supervisor", "supervisor351");
		return user;
	}

	/** A multipart form with one JSON part, as the configuration pages post it. */
	private static String multipart(WebApp.User user, String component, String json) throws Exception {
		// Builds the body by hand with the boundary `XyZ`, which must match the boundary in the
		// content type sent below; the JSON travels as the single form field `properties`.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"properties\"\r\n\r\n" + json + "\r\n--XyZ--\r\n";
		// `ControllerServlet` picks the component from `requestCall` and the session from
		// `OD_UID`, so both travel in the query string while the JSON rides in the form body.
		return new String(user.send("ControllerServlet?requestCall=" + component + "&OD_UID=" + user.uid,
				"multipart/form-data; boundary=XyZ", body.getBytes(StandardCharsets.UTF_8)).body(), StandardCharsets.UTF_8);
	}

	/** The entry of a configuration of a type in GetConfigurationList, or null. */
	private static JSONObject listed(WebApp.User user, String type, String name) throws Exception {
		// The list is filtered only by type on the server; the name match happens in the loop
		// below.
		JSONArray list = new JSONArray(user.call(CF + "GetConfigurationList", "", "{\"type\":\"" + type + "\"}"));
		// Linear scan comparing `FolderName` exactly; on duplicate names the first entry wins.
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("FolderName").equals(name))
				return list.getJSONObject(i);
		// Null means the configuration is not listed under that type, which a test relies on after
		// moving a configuration to another folder.
		return null;
	}

	@Test
	void webApiConfigurationIsDraftedPublishedReadAndDeleted() throws Exception {
		// Drafts, modifies, reads without a session, publishes, lists and deletes one web-API
		// configuration, checking the folder id at each step.
		WebApp.User user = supervisor();
		JSONArray added = new JSONArray(user.call(CF + "AddConfigurationDraft", "", "{\"Configuration\":{\"name\":\"PartnerApi\","
				+ "\"type\":\"WebApiConfigurationDraft\",\"jsonObject\":{\"webApiConfiguration\":{\"metaData\":{\"title\":\"Partner\"}}}}}"));
		assertEquals("Configuration Added Successfully", new JSONObject(added.getString(0)).getString("Success"));
		// `ReloadId` is `name#folderId#3`, so splitting on `#` gives the name at index 0, the
		// folder id at index 1 and the constant `3` at index 2.
		String[] reload = new JSONObject(added.getString(1)).getString("ReloadId").split("#");
		assertEquals("PartnerApi/3", reload[0] + "/" + reload[2]);
		String folderId = reload[1];
		// The draft must be listed under the published type `WebApiConfiguration`, not under the
		// draft type it was sent with.
		assertEquals(folderId, listed(user, "WebApiConfiguration", "PartnerApi").getString("FolderId"));

		// The modify request carries an `encryptedIP` of `old`; the read below shows that this
		// value is not kept.
		JSONArray modified = new JSONArray(user.call(CF + "ModifyConfigurationDraft", "", "{\"Configuration\":{\"name\":\"PartnerApi\","
				+ "\"type\":\"WebApiConfigurationModify\",\"folderId\":\"" + folderId + "\",\"jsonObject\":{\"webApiConfiguration\":"
				+ "{\"metaData\":{\"title\":\"Partner 2\",\"encryptedIP\":\"old\"}}}}}"));
		// Modifying keeps the folder, so the reload id is unchanged: `PartnerApi#<folderId>#3`.
		assertEquals("PartnerApi#" + folderId + "#3", new JSONObject(modified.getString(1)).getString("ReloadId"));

		WebApp.User outsider = new WebApp.User();
		// Read by a user who never logged in: `GetWebApiConfiguration` answers by cabinet and
		// application name alone.
		JSONObject read = new JSONObject(outsider.post("servlet/GetWebApiConfiguration", "{\"CabinetName\":\"docs\","
				+ "\"ApplicationName\":\"PartnerApi\",\"ConfigurationType\":\"WebApiConfiguration\"}")).getJSONObject("Response");
		assertEquals(folderId + "/WebApiConfiguration", read.getString("FolderIndex") + "/" + read.getString("ConfigurationType"));
		JSONObject metaData = read.getJSONObject("Configuration").getJSONObject("webApiConfiguration").getJSONObject("metaData");
		// The title shows the modification took effect, and the stored `encryptedIP` decrypts to
		// the loopback address of the server rather than the `old` the client sent.
		assertEquals("Partner 2/127.0.0.1", metaData.getString("title") + "/" + DataEncryption.decrypt(metaData.getString("encryptedIP")));

		// Publishing names the configuration by `folderId` inside `metaData`, not at the top level
		// as the draft calls do.
		JSONArray published = new JSONArray(user.call("Component.WebAPI.Configuration.AddWebAPIConfiguration", "", "{\"Configuration\":"
				+ "{\"name\":\"PartnerApi\",\"jsonObject\":{\"webApiConfiguration\":{\"metaData\":{\"folderId\":\"" + folderId + "\"}}}}}"));
		assertEquals("Configuration Added Successfully", new JSONObject(published.getString(0)).getString("Success"));
		JSONArray system = new JSONArray(user.call(CF + "GetSystemConfigurationList", "",
				"{\"opToolType\":\"WebApi\",\"name\":\"Partner\",\"batchSize\":\"10\",\"startFrom\":\"1\"}"));
		// In the system list, element 0 carries the total count and the entries start at element
		// 1; one match for `Partner` means exactly this configuration.
		assertEquals("1/PartnerApi/WebApiConfiguration", system.getJSONObject(0).getString("TotalNoOfRecords") + "/"
				+ system.getJSONObject(1).getString("FolderName") + "/" + system.getJSONObject(1).getString("OpToolType"));

		String delete = "{\"type\":\"WebApiConfiguration\",\"FolderId\":\"" + folderId + "\"}";
		assertEquals("CONFIG_DELETED_SUCCESSFULLY", new JSONObject(user.call(CF + "DeleteConfiguration", "", delete)).getString("Status"));
		// Deleting twice checks the second call answers with a not-found status naming the folder
		// rather than failing.
		assertEquals("Folder " + folderId + " not found.", new JSONObject(user.call(CF + "DeleteConfiguration", "", delete)).getString("Status"));
		// Once deleted, the sessionless read reports the configuration by name as not found.
		assertEquals("Configuration PartnerApi not found.", new JSONObject(outsider.post("servlet/GetWebApiConfiguration",
				"{\"CabinetName\":\"docs\",\"ApplicationName\":\"PartnerApi\",\"ConfigurationType\":\"WebApiConfiguration\"}"))
				.getJSONObject("Response").getString("Status"));
	}

	@Test
	void customTabsAndOperationsCarryTheirRightsAndTypes() throws Exception {
		WebApp.User user = supervisor();
		// One group, one user and no roles; the listing below counts each kind, giving `1/1/0`.
		JSONObject tab = new JSONObject(multipart(user, CF + "AddCustomTab", "{\"tabName\":\"Ledgers\",\"iconURL\":\"\","
				+ "\"selectedGroups\":[{\"itemName\":\"Finance\",\"itemIndex\":\"3\"}],\"selectedUsers\":[{\"itemName\":\"alice\","
				+ "\"itemIndex\":\"2\"}],\"selectedRoles\":[]}"));
		assertEquals("Configuration Added Successfully", tab.getString("Success"));
		String tabId = tab.getString("ReloadId").split("#")[1];
		JSONObject listedTab = listed(user, "AdminCustomTab", "Ledgers");
		assertEquals("1/1/0", listedTab.getInt("GroupCount") + "/" + listedTab.getInt("UserCount") + "/" + listedTab.getInt("RoleCount"));

		// Modify replaces the rights instead of merging: users become empty and groups become two,
		// so the counts read `2/0`.
		JSONObject changed = new JSONObject(multipart(user, CF + "ModifyCustomTab", "{\"tabName\":\"Ledgers\",\"iconURL\":\"\","
				+ "\"FolderId\":\"" + tabId + "\",\"tabType\":\"CustomTab\",\"selectedUsers\":[],\"selectedRoles\":[],\"selectedGroups\":"
				+ "[{\"itemType\":\"G\",\"itemName\":\"Finance\",\"itemIndex\":\"3\"},{\"itemType\":\"G\",\"itemName\":\"Everyone\",\"itemIndex\":\"2\"}]}"));
		assertEquals("Ledgers#" + tabId + "#3", changed.getString("ReloadId"));
		listedTab = listed(user, "AdminCustomTab", "Ledgers");
		assertEquals("2/0", listedTab.getInt("GroupCount") + "/" + listedTab.getInt("UserCount"));

		// Four `checked` flags; with the first and third true the operation is listed as
		// `CustomOperation-Document-Record`.
		String type = "\"type\":[{\"checked\":\"true\"},{\"checked\":\"false\"},{\"checked\":\"true\"},{\"checked\":\"false\"}]";
		assertEquals("Configuration Added Successfully", new JSONObject(new JSONArray(multipart(user, CF + "AddCustomOperations",
				"{\"name\":\"Stamp it\",\"uploadIconName\":\"\"," + type + "}")).getString(0)).getString("Success"));
		JSONObject operation = listed(user, "CustomOperations", "Stamp it");
		assertEquals("CustomOperation-Document-Record", operation.getString("OpToolType"));
		// `replace("true", "x")` turns both true flags into `x`, and `replaceFirst` turns the
		// second flag to true, giving `x,true,x,false`; the listing then reads
		// `CustomOperation-Folder`, so `x` is not taken as checked.
		multipart(user, CF + "ModifyCustomOperations", "{\"name\":\"Stamp it\",\"uploadIconName\":\"\",\"FolderId\":\""
				+ operation.getString("FolderId") + "\"," + type.replace("true", "x").replaceFirst("false", "true") + "}");
		assertEquals("CustomOperation-Folder", listed(user, "CustomOperations", "Stamp it").getString("OpToolType"));
		// Cleanup of the tab and the operation so that the names are free on the next run.
		for (String id : new String[] { tabId, operation.getString("FolderId") })
			user.call(CF + "DeleteConfiguration", "", "{\"type\":\"CustomTab\",\"FolderId\":\"" + id + "\"}");
	}

	@Test
	void repositoryAndTabSettingsChangeTheirFolder() throws Exception {
		WebApp.User user = supervisor();
		// Creates a repository draft whose folder id both the repository modify and the tab
		// configuration use.
		JSONArray added = new JSONArray(user.call(CF + "AddConfigurationDraft", "", "{\"Configuration\":{\"name\":\"Folder Tree\","
				+ "\"type\":\"DesktopSettings - Repository\",\"jsonObject\":{\"batchSize\":10}}}"));
		String folderId = new JSONObject(added.getString(1)).getString("ReloadId").split("#")[1];
		JSONObject repo = new JSONObject(user.call(CF + "ModifyRepositoryAdmin", "", "{\"RepositoryConfiguration\":{\"FolderId\":\""
				+ folderId + "\",\"batchSize\":25,\"sortOn\":\"Name\"}}"));
		assertEquals("Folder Tree#" + folderId + "#3", repo.getString("ReloadId"));
		// Reads the stored JSON back through another component to prove that the modify wrote
		// `batchSize` and `sortOn` into the folder.
		JSONObject stored = new JSONObject(user.call("Component.omniProcessWizard.configDetailsOPWizard", "", "{\"FolderIndex\":\"" + folderId + "\"}"));
		assertEquals("25/Name", stored.getInt("batchSize") + "/" + stored.getString("sortOn"));

		// The tab configuration parameters travel in the query string, with the space in the name
		// encoded as `%20`.
		assertEquals("Tab Configuration Settings Modified Successfully", new JSONObject(user.call("Component.webaccess.TabConfiguration",
				"&folderId=" + folderId + "&name=Repository&defaultTab=search&defaultTabConfig=Folder%20Tree", "{}")).getString("Success"));
		// After the tab configuration the folder is no longer listed under the repository type, so
		// `listed` returns null.
		assertEquals(null, listed(user, "DesktopSettings - Repository", "Folder Tree"));
		// A folder id that does not exist yields an error text instead of a success object.
		String missing = user.call("Component.webaccess.TabConfiguration", "&folderId=999&name=R&defaultTab=s&defaultTabConfig=F", "{}");
		assertTrue(missing.contains("Criterion could not be modified"), missing);
		user.call(CF + "DeleteConfiguration", "", "{\"type\":\"CustomTab\",\"FolderId\":\"" + folderId + "\"}");
	}

	@Test
	void firstConfigurationOfAType() throws Exception {
		WebApp.User user = supervisor();
		// The response names the type group, the configuration found and its folder id, which all
		// come from the seeded data.
		JSONObject first = new JSONObject(user.call(CF + "GetFirstConfiguration", "", "{\"type\":\"SearchConfigurationAdmin\"}"));
		assertEquals("search/SearchConfiguration - Document/6", first.getString("type") + "/" + first.getString("configurationFetched")
				+ "/" + first.getString("folderId"));
		assertEquals(0, first.getJSONObject("response").getJSONArray("selectedUsers").length());
		// A type with no configuration answers a not-found message rather than an empty object.
		String none = user.call(CF + "GetFirstConfiguration", "", "{\"type\":\"OmniprocessAdmin\"}");
		assertTrue(none.contains("not found"), none);
	}

	@Test
	void multilingualValuesAreSetListedAndDeleted() throws Exception {
		WebApp.User user = supervisor();
		// Each row is `{ObjectIndex, Locale, Value}`; the French values are set with index 2
		// before index 1 to check ordering in the listing.
		for (String[] v : new String[][] { { "2", "fr", "Sous-dossier" }, { "1", "fr", "Racine" }, { "1", "de", "Wurzel" } }) {
			JSONArray set = new JSONArray(user.call(CF + "SetMultilingualDefinition", "", "{\"ObjectIndex\":\"" + v[0]
					+ "\",\"Type\":\"F\",\"Value\":\"" + v[2] + "\",\"Locale\":\"" + v[1] + "\"}"));
			// Element 0 holds the status, `0` on success, and element 1 echoes the stored value.
			assertEquals("0/" + v[2], set.getJSONObject(0).getString("Status") + "/" + set.getJSONObject(1).getString("Value"));
		}
		JSONArray french = new JSONArray(user.call(CF + "GetMultilingualDefinition", "", "{\"OrderBy\":\"2\",\"ObjectIndex\":\"\","
				+ "\"Type\":\"F\",\"PreviousValue\":\"\",\"Locale\":\"fr\",\"NoOfRecordsToFetch\":\"10\"}"));
		// Three elements for two French values: the entries start at element 1, and the German
		// value is not included.
		assertEquals(3, french.length());
		// Index 1 comes before index 2 although they were set in the other order.
		assertEquals("1/Racine,2/Sous-dossier", french.getJSONObject(1).getString("ObjectIndex") + "/" + french.getJSONObject(1).getString("Value")
				+ "," + french.getJSONObject(2).getString("ObjectIndex") + "/" + french.getJSONObject(2).getString("Value"));
		// `OperationType` `D` deletes, and the value is empty because only index, type and locale
		// identify the entry.
		String delete = "{\"OperationType\":\"D\",\"ObjectIndex\":\"1\",\"Type\":\"F\",\"Value\":\"\",\"Locale\":\"de\"}";
		assertEquals("[{\"Status\":\"0\"}]", user.call(CF + "SetMultilingualDefinition", "", delete));
		// A second delete of the same entry reports it missing by object index.
		assertEquals("Multilingual value of 1 not found.", new JSONObject(user.call(CF + "SetMultilingualDefinition", "", delete)).getString("ErrorMessage"));
	}

	@Test
	void passwordPolicyServicesSettingsAndComponents() throws Exception {
		WebApp.User user = supervisor();
		// The policy of the seeded cabinet; the values compared are read as strings.
		JSONObject policy = new JSONArray(user.call(CF + "GetPasswordPolicy", "", "{\"cabinetName\":\"docs\"}")).getJSONObject(0);
		assertEquals("8/20/2/90", policy.getString("PasswordLength") + "/" + policy.getString("MaxPasswordLength") + "/"
				+ policy.getString("LowerCaseCharacterCount") + "/" + policy.getString("PWDExpiryTimeByAdmin"));
		// Without a cabinet name the policy call answers an empty array rather than an error.
		assertEquals("[]", user.call(CF + "GetPasswordPolicy", "", "{}"));

		JSONArray services = new JSONArray(user.call("Component.ServiceFramework.ServiceList", "", "{}"));
		// Two services, each with start and end times, followed by a count element at index 2.
		assertEquals("Indexer 22:30-2:30,Purger 06:15-8:15,2", services.getJSONObject(0).getString("ServiceName") + " "
				+ services.getJSONObject(0).getString("StartTime") + "-" + services.getJSONObject(0).getString("EndTime") + ","
				+ services.getJSONObject(1).getString("ServiceName") + " " + services.getJSONObject(1).getString("StartTime") + "-"
				+ services.getJSONObject(1).getString("EndTime") + "," + services.getJSONObject(2).getString("TotalNoOfRecords"));

		JSONArray settings = new JSONArray(user.call("Component.FetchEworkstyleConfiguration", "", "{\"ConfigurationKeys\":\"DateFormat,NoSuchKey\"}"));
		// An unknown key comes back as an empty string, so the joined text ends in a bare slash:
		// `DD/MM/YYYY` plus `/` plus nothing.
		assertEquals("DD/MM/YYYY/", settings.getJSONObject(0).getString("DateFormat") + "/" + settings.getJSONObject(0).getString("NoSuchKey"));
		String extensions = settings.getJSONObject(1).getString("supportedExtensions");
		// The extensions are a comma-joined list; the trailing commas in the checks keep `pdf`
		// from matching inside a longer name.
		assertTrue(extensions.contains("pdf,") && extensions.contains("txt,") && !extensions.contains("exe"), extensions);
		// Without `ConfigurationKeys` the answer names the missing parameter.
		assertTrue(user.call("Component.FetchEworkstyleConfiguration", "", "{}").contains("ConfigurationKeys"));

		// Reads the component-integration definitions as JSON; the first entry opens outside the
		// application and lists its callback parameters.
		JSONArray components = new JSONArray(user.call("Component.OmniDocsWeb.Common.ComponentIntegrationXml", "", "{}"));
		assertEquals("Scanner/true/FolderId,DocId", components.getJSONObject(0).getString("ComponentName") + "/"
				+ components.getJSONObject(0).getString("OpenOutsideOmniDocs") + "/" + components.getJSONObject(0).getString("CallbackParameters"));
		assertEquals("Signer/false/false", components.getJSONObject(1).getString("ComponentName") + "/"
				+ components.getJSONObject(1).getString("Display") + "/" + components.getJSONObject(1).getString("OpenOutsideOmniDocs"));
	}

	@Test
	void webApiControllerLogsApplicationsIn() throws Exception {
		WebApp.User user = supervisor();
		// The path ends in `applicationName=` so that each call below only appends the application
		// name and, where needed, credentials.
		String path = "WebApiControllerServlet?requestCall=cyneRel.Folder.WebApiApplicationInfo&OD_UID=" + user.uid + "&applicationName=";
		JSONObject viewer = new JSONObject(user.post(path + "ViewerApp", "{}"));
		assertEquals("Success/UserId/docs/Folder/30", viewer.getString("Status") + "/" + viewer.getString("loginOption") + "/"
				+ viewer.getString("CabName") + "/" + viewer.getString("searchOption") + "/" + viewer.getString("sTimedOut"));

		// This application needs credentials in the request; without them the login is refused,
		// and with them it succeeds.
		assertEquals("Enter valid login information", new JSONObject(user.post(path + "PartnerApp", "{}")).getString("Status"));
		assertEquals("Success", new JSONObject(user.post(path + "PartnerApp&userName=bob&userPassword=bob123", "{}")).getString("Status"));
		JSONObject kiosk = new JSONObject(user.post(path + "KioskApp", "{}"));
		assertEquals("Success/DataClass/Y", kiosk.getString("Status") + "/" + kiosk.getString("searchOption") + "/"
				+ kiosk.getString("enableAddDocument"));
		// The kiosk application logs in a user of its own, so its database id differs from the
		// viewer's.
		assertNotEquals(viewer.getString("userDbId"), kiosk.getString("userDbId"));
		// The supervisor session still answers after the application logins, so they did not
		// replace it.
		assertEquals("supervisor", new JSONArray(user.call("Component.Session.GetSessionDetails", "", "{}")).getJSONObject(1).getString("userName"));
		// The web-API controller rejects a component that is not a web-API component, even with a
		// valid session.
		String notComponent = user.post("WebApiControllerServlet?requestCall=Component.Session.GetSessionDetails&OD_UID=" + user.uid, "{}");
		assertTrue(new JSONObject(notComponent).getString("Status").contains("not a web API component"), notComponent);
	}

	@Test
	void webApiServletsAnswerWithoutSession() throws Exception {
		WebApp.User outsider = new WebApp.User();
		// Answers the cabinet name without a session, whatever the application name.
		assertEquals("docs", new JSONObject(outsider.post("servlet/GetWebApiCabinetName", "{\"AppName\":\"x\"}")).getString("CabinetName"));
		String validate = "servlet/ValidateWebApiSession";
		// The server list is comma-separated with spaces; `Allow` passes when the caller's address
		// is in the list.
		assertEquals(true, new JSONObject(outsider.post(validate, "{\"FunctionType\":\"AuthenticateServer\",\"ServerIPs\":\"127.0.0.9, 127.0.0.1\","
				+ "\"ResOption\":\"Allow\"}")).getBoolean("result"));
		// `Restrict` fails when the caller's address is listed.
		assertEquals(false, new JSONObject(outsider.post(validate, "{\"FunctionType\":\"AuthenticateServer\",\"ServerIPs\":\"127.0.0.1\","
				+ "\"ResOption\":\"Restrict\"}")).getBoolean("result"));
		// The request time is encrypted by the server itself, so the check below can decrypt it
		// and find it inside `TimeSlice`.
		String now = encrypted(outsider, String.valueOf(System.currentTimeMillis()));
		String check = "{\"FunctionType\":\"ValidateAndDecrypt\",\"RandomNo\":\"42\",\"TimeSlice\":\"600000\",\"ClientRequestTime\":\"" + now + "\",\"IP\":\"";
		// An empty result means the time and the address both validated.
		assertEquals("", new JSONObject(outsider.post(validate, check + encrypted(outsider, "127.0.0.1") + "\"}")).getString("result"));
		// A different encrypted address fails with a message giving the address from the request
		// and the caller's address.
		assertEquals("IP Mismatch : URLIP127.0.0.2 HOSTIP :127.0.0.1", new JSONObject(outsider.post(validate, check
				+ encrypted(outsider, "127.0.0.2") + "\"}")).getString("result"));

		// The redirection keeps the request and forwards to WebAPI.jsp, which hands the client the request's
		// id, time and address: the kept request is read once, the time and address validate.
		HttpResponse<byte[]> redirected = outsider.send("servlet/WebApiRequestRedirection?FolderId=5&UserDbId=", "{}");
		JSONObject page = new JSONObject(new String(redirected.body(), StandardCharsets.UTF_8));
		String read = "servlet/GetWebApiRequest", id = "{\"WebAPIid\":\"" + page.getString("WebAPIid") + "\"}";
		assertEquals("5", new JSONObject(outsider.post(read, id)).getString("FolderIndex"));
		// The kept request is removed on the first read, so a second read answers 200 with an
		// empty body.
		HttpResponse<byte[]> gone = outsider.send(read, id);
		assertEquals("200/", gone.statusCode() + "/" + new String(gone.body(), StandardCharsets.UTF_8), "an id no longer kept");
		// An id naming a servlet context attribute that is not a kept request also gives an empty
		// body.
		HttpResponse<byte[]> shared = outsider.send(read, "{\"WebAPIid\":\"javax.servlet.context.tempdir\"}");
		assertEquals("200/", shared.statusCode() + "/" + new String(shared.body(), StandardCharsets.UTF_8), "no other attribute of the application");
		// The time and address handed out by the forwarded page pass the same check as the
		// encrypted values above.
		assertEquals("", new JSONObject(outsider.post(validate, "{\"FunctionType\":\"ValidateAndDecrypt\",\"RandomNo\":\"42\",\"TimeSlice\":\"600000\","
				+ "\"ClientRequestTime\":\"" + page.getString("ClientRequestTime") + "\",\"IP\":\"" + page.getString("ClientIP") + "\"}")).getString("result"));
	}

	/**
	 * The default configurations (webaccess.defaultConfig, which no page of this project calls) are
	 * made once, in a cabinet without System_Config: in the seeded cabinet the first step refuses.
	 */
	@Test
	void defaultConfigurationIsMadeOnlyInANewCabinet() throws Exception {
		WebApp.base();
		// Connects to the cabinet directly through the broker, not over HTTP, to obtain a database
		// id for the class under test.
		String connect = DMSCallBroker.execute(new DMSInputXml().getConnectCabinetXml("docs", "supervisor", "supervisor351", "",
				"N", "0", "U", "en-US"), "127.0.0.1", 3333, 0);
		String userDbId = new DMSXmlResponse(connect).getVal("UserDBId");
		// The seeded cabinet already holds `System_Config`, so the first step throws and nothing
		// is created.
		EWException refused = assertThrows(EWException.class,
				() -> new defaultConfig().AddDefaultConfig("docs", userDbId, "0", "127.0.0.1", "3333", "1", "1", "0"));
		assertEquals("Data definition System_Config exists already.", refused.getMessage());
	}

	/** The component-integration classes (com.garlevel.excomp), which no page of this project calls. */
	@Test
	void componentIntegrationClassesReadTheModules() throws Exception {
		WebApp.base();
		// Reads the module definitions for the cabinet `docs`; `parseDocument` must run before the
		// holder has components.
		ComponentIntegration integration = new ComponentIntegration("docs");
		integration.parseDocument();
		// The first component in the holder's order is the scanner.
		com.garlevel.excomp.Component scanner = integration.componentHolder.returnIterator().next();
		// The scanner shows on the toolbar and on folders but not on documents.
		assertTrue(scanner.returnToolbarDisplay() && scanner.returnfolderOptionDisplay() && !scanner.returnDocumentOptionDisplay());
		// The generated toolbar markup carries the launch path and five `Yes` flags as they appear
		// in the definitions.
		assertTrue(scanner.toolbarComponentHtml().contains("launchComponent('/scanner/launch','Yes','Yes','Yes','Yes','Yes')"));
		assertTrue(scanner.folderOptionComponentHtml().contains("window.open('/scanner/folder?mode=scan&target=folder'"));
		// Both modules are parsed, matching the two components the JSON listing returns.
		assertEquals(2, integration.componentHolder.componentList.size());
	}

	/** UploadLogo answers a script that returns to the configuration page, or says what is wrong. */
	private static String uploadLogo(WebApp.User user, String fileName, byte[] content) throws Exception {
		// The text parts and the file header are encoded once; the file name goes straight into
		// the `filename` attribute, so the servlet sees it unchanged.
		byte[] head = ("--XyZ\r\nContent-Disposition: form-data; name=\"PersonalName\"\r\n\r\nSuper\r\n--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"logo\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8);
		byte[] tail = "\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8);
		// Joins the parts as bytes so the binary content is never passed through a string
		// encoding, which could alter its bytes.
		byte[] body = new byte[head.length + content.length + tail.length];
		System.arraycopy(head, 0, body, 0, head.length);
		System.arraycopy(content, 0, body, head.length, content.length);
		System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
		// The boundary in the content type must match the `XyZ` used in the body.
		return new String(user.send("servlet/UploadLogo?OD_UID=" + user.uid, "multipart/form-data; boundary=XyZ", body).body(),
				StandardCharsets.UTF_8);
	}

	@Test
	void logoUploadTakesOnlyImages() throws Exception {
		WebApp.User user = supervisor();
		// The decoded bytes serve as the image content for both image uploads below.
		byte[] gif = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
		String done = uploadLogo(user, "logo.gif", gif);
		// On success the script returns to the configuration page with the personal name and
		// session id, and shows no alert.
		assertTrue(done.contains("displayconfiguration.jsp?lastLoginTime=null") && done.contains("&PersonalName=Super&")
				&& done.contains("&OD_UID=" + user.uid + "'") && !done.contains("alert"), done);
		// Text content under a `.txt` name is refused as the wrong file type.
		assertTrue(uploadLogo(user, "notes.txt", "plain words, no picture".getBytes(StandardCharsets.UTF_8)).contains("alert('Invalid file type')"));
		// A name with two extensions is refused even when the content is the same image that
		// passed.
		assertTrue(uploadLogo(user, "logo.php.gif", gif).contains("alert('Invalid File Extension')"));
	}

	@Test
	void streamingUrlsAreSignedForCloudVolumes() throws Exception {
		WebApp.User user = supervisor();
		// `video` is an unfinished JSON object; each call closes it with its own `VolId`, so only
		// the volume changes between calls.
		String wowza = "Component.OmniDocsWeb.Wowza.GetWowzaURL", video = "{\"docId\":\"9\",\"docExt\":\"mp4\",\"folderId\":\"2\",\"ImageId\":\"7\",";
		// Volume 1 is stored on disk: storage type 1 and a URL to the document stream servlet that
		// carries the session id.
		JSONObject disk = new JSONObject(user.call(wowza, "", "{\"docId\":\"1\",\"docExt\":\"txt\",\"folderId\":\"2\",\"VolId\":\"1\",\"ImageId\":\"1\"}"));
		String url = disk.getString("URL");
		assertTrue(disk.getInt("SMSType") == 1 && url.contains("/omnidocs/servlet/getdocstream;jsessionid=")
				&& url.contains("&VolId=1&SiteId=1&ImageId=1&DocId=1&docExt=txt&Option=DocView"), url);
		// `EncodedURL` is the same URL encoded as UTF-8 form data.
		assertEquals(URLEncoder.encode(url, "UTF-8"), disk.getString("EncodedURL"));

		JSONObject azure = new JSONObject(user.call(wowza, "", video + "\"VolId\":\"4\"}"));
		url = azure.getString("URL");
		// Volume 4 gives a signed CDN URL; `sig` carries the signature and `sp=r` grants read
		// only.
		assertTrue(url.startsWith("https://testcdn.azureedge.net/videos/lecture.mp4?") && url.contains("sig=") && url.contains("sp=r"), url);

		// CloudFront: the URL and cookies are signed with the test key; the distribution (a closed
		// loopback port) is not reached, so the document's own stream is offered.
		JSONObject cloudFront = new JSONObject(user.call(wowza, "", video + "\"VolId\":\"2\"}"));
		// Volume 2 gives storage type 2 with `awsurl` `N`, meaning the signed address was not
		// used.
		assertEquals("2/N", cloudFront.getInt("SMSType") + "/" + cloudFront.getString("awsurl"));
		// The fallback is the document's own stream, with the image id, document id and extension
		// from the request.
		assertTrue(cloudFront.getString("URL").contains("&ImageId=7&DocId=9&docExt=mp4"), cloudFront.getString("URL"));
		// Volume 3 has no stream URL, so the call reports `URL Not Found`.
		assertEquals("URL Not Found", new JSONObject(user.call(wowza, "", video + "\"VolId\":\"3\"}")).getString("Status"));
	}

	/**
	 * Asks the server to encrypt a value with its own key, so the tests never hold the key and the
	 * values decrypt in `ValidateAndDecrypt`.
	 */
	private static String encrypted(WebApp.User user, String value) throws Exception {
		return new JSONObject(user.post("servlet/ValidateWebApiSession", "{\"FunctionType\":\"EncryptKey\",\"key\":\"" + value + "\"}"))
				.getString("result");
	}
}
