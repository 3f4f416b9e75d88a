// Stand-in for the document server, for local runs and tests: the table of calls it knows.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Option name to handler. Each family of calls registers itself here; to add a family, write a
 * class with a {@code static void register(Calls calls)} and call it from the constructor.
 */
final class Calls {
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Set<String> open = new HashSet<>();

	Calls() {
		SessionCalls.register(this);
		CabinetCalls.register(this);
		FolderCalls.register(this);
		DocumentCalls.register(this);
		ImageCalls.register(this);
		ContentCalls.register(this);
		DataDefCalls.register(this);
		GlobalIndexCalls.register(this);
		KeywordCalls.register(this);
		AuditCalls.register(this);
		AlarmCalls.register(this);
		NoteCalls.register(this);
		AnnotationCalls.register(this);
		StampCalls.register(this);
		ReportCalls.register(this);
		ConfigCalls.register(this);
		UserCalls.register(this);
		RightsCalls.register(this);
		SearchCalls.register(this);
		RMSCalls.register(this);
		ProcessCalls.register(this);
		FormCalls.register(this);
	}

	/** A call that needs a valid UserDBId. */
	void add(String option, Handler handler) {
		handlers.put(option, handler);
	}

	/** A call that needs no session. */
	void addOpen(String option, Handler handler) {
		add(option, handler);
		open.add(option);
	}

	/** Answers one request: checks cabinet and session, then runs the handler on the locked store. */
	String answer(Request req, Store store) {
		Handler handler = handlers.get(req.option);
		if (req.option.isEmpty())
			return Answer.error("Unknown", CallException.UNKNOWN_CALL, "No Option in the request");
		if (handler == null)
			return Answer.error(req.option, CallException.UNKNOWN_CALL, "Unknown call " + req.option);
		synchronized (store) {
			try {
				String cabinet = req.text("CabinetName").trim();
				if (!cabinet.isEmpty() && !cabinet.equalsIgnoreCase(store.cabinetName))
					throw new CallException(CallException.NO_CABINET, "Cabinet not found");
				if (!open.contains(req.option))
					req.session = store.session(req.text("UserDBId"));
				return handler.handle(req, store);
			} catch (CallException e) {
				return Answer.error(req.option, e.status, e.getMessage());
			} catch (RuntimeException e) {
				return Answer.error(req.option, CallException.INTERNAL, "Stand-in failure: " + e);
			}
		}
	}
}
