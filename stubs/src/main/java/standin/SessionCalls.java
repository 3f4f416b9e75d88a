// Stand-in for the document server, for local runs and tests: log-in, log-out and tokens.
package standin;

import java.util.HexFormat;

/** NGOConnectCabinet, NGODisconnectCabinet, NGOManageToken. */
final class SessionCalls {
	static final int LOGIN_ATTEMPTS = 5;

	static void register(Calls calls) {
		calls.addOpen("NGOConnectCabinet", SessionCalls::connect);
		calls.add("NGODisconnectCabinet", SessionCalls::disconnect);
		calls.addOpen("NGOManageToken", SessionCalls::manageToken);
	}

	static String connect(Request req, Store store) {
		String name = req.text("UserName").trim();
		Store.User user = store.userByName(name);
		if (user == null || !user.password.equals(req.text("UserPassword"))) {
			int failed = store.loginFailures.merge(name.toLowerCase(), 1, Integer::sum);
			if (user != null)
				user.lastFailure = Store.now();
			return new Answer(req.option, CallException.BAD_LOGIN).add("Error", "Invalid user name or password.")
					.add("LeftLoginAttempts", Math.max(0, LOGIN_ATTEMPTS - failed)).toString();
		}
		Integer failed = store.loginFailures.remove(name.toLowerCase());
		Store.Session session = store.newSession(user);
		store.logins.add(new Store.Login(user.index, req.text("ApplicationName").trim(), session.since, session.id));
		String answer = Answer.ok(req).add("UserDBId", session.id).add("LoginUserRights", user.loginRights)
				.add("Privileges", user.privileges).add("LastLoginTime", user.lastLogin)
				.add("LastLoginFailureTime", user.lastFailure).add("FailureAttemptCount", failed == null ? 0 : failed)
				.add("UserPasswordExpire", "N").add("Themecolor", store.themeColor).add("BuildVersion", "1.0")
				.add("EnableDataSecurity", "N").add("CabinetId", store.cabinetId).add("UserIndex", user.index).toString();
		user.lastLogin = session.since;
		return answer;
	}

	static String disconnect(Request req, Store store) {
		store.sessions.remove(req.session.id);
		for (Store.Login l : store.logins)
			if (l.session.equals(req.session.id) && l.until.isEmpty())
				l.until = Store.now();
		return Answer.ok(req).toString();
	}

	/** Mode G keeps a live user session id under a new random token; mode D gives the value back. */
	static String manageToken(Request req, Store store) throws CallException {
		String mode = req.text("Mode").trim().toUpperCase();
		String value = req.text("TokenValue");
		if (mode.equals("G")) {
			store.session(value);
			byte[] random = new byte[16];
			Store.RANDOM.nextBytes(random);
			String token = HexFormat.of().formatHex(random);
			store.tokens.put(token, value);
			return Answer.ok(req).add("TokenValue", token).toString();
		}
		if (!mode.equals("D"))
			throw new CallException(CallException.BAD_PARAMETER, "Invalid Mode " + mode);
		String stored = store.tokens.get(value.trim());
		if (stored == null)
			throw CallException.notFound("Token");
		return Answer.ok(req).add("TokenValue", stored).toString();
	}
}
