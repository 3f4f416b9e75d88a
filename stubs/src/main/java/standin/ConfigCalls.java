// Stand-in for the document server, for local runs and tests: configuration of the cabinet.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * NGOGetConfigurationInfoForUsers (password policy), NGOGetServiceList, NGOGetMultilingualData,
 * NGOSetMultilingualData and NGOGetWebAPIConfiguration (a configuration folder under
 * System_Criteria, by name and CriterionType of its System_Config values).
 */
final class ConfigCalls {
	static void register(Calls calls) {
		calls.addOpen("NGOGetConfigurationInfoForUsers", ConfigCalls::passwordPolicy);
		calls.add("NGOGetServiceList", ConfigCalls::serviceList);
		calls.add("NGOGetMultilingualData", ConfigCalls::multilingualData);
		calls.add("NGOSetMultilingualData", ConfigCalls::setMultilingualData);
		calls.addOpen("NGOGetWebAPIConfiguration", ConfigCalls::webApiConfiguration);
	}

	/** UserIndex 0 (or empty) is the cabinet's policy; another user must exist. */
	static String passwordPolicy(Request req, Store store) throws CallException {
		if (req.number("UserIndex", 0) != 0)
			store.user(req.index("UserIndex", "User"));
		Answer a = Answer.ok(req);
		store.passwordPolicy.forEach(a::add);
		return a.toString();
	}

	/** Services with an id above LastServiceId, at most NoOfRecordsToFetch of them. */
	static String serviceList(Request req, Store store) {
		int after = req.number("LastServiceId", 0), count = req.number("NoOfRecordsToFetch", 0);
		List<Store.Service> page = new ArrayList<>();
		for (Store.Service s : store.services.tailMap(after, false).values())
			if (count <= 0 || page.size() < count)
				page.add(s);
		Answer a = Answer.ok(req).open("Services");
		for (Store.Service s : page)
			a.open("ServiceInfo").add("ServiceId", s.id()).add("ServiceName", s.name()).add("ServiceTypeId", s.type())
					.add("ServiceTypeName", s.typeName()).add("ServiceTypeDescription", s.description())
					.add("ServiceStatus", s.status()).add("StartTime", s.startTime()).add("Duration", s.duration())
					.close("ServiceInfo");
		return a.close("Services").add("NoOfRecordsFetched", page.size()).add("TotalNoOfRecords", store.services.size())
				.toString();
	}

	/**
	 * Values of ObjectIndex (empty for any) of Type and Locale (empty for any), ordered by OrderBy
	 * (1 object index, else value), those after PreviousValue, at most NoOfRecordsToFetch.
	 */
	static String multilingualData(Request req, Store store) {
		String object = req.text("ObjectIndex").trim(), type = req.text("Type").trim(), locale = req.text("Locale").trim();
		boolean byIndex = req.number("OrderBy", 2) == 1;
		String previous = req.text("PreviousValue").trim();
		int count = req.number("NoOfRecordsToFetch", 0);
		Comparator<String[]> order = byIndex ? Comparator.comparingLong((String[] m) -> number(m[0])).thenComparing(m -> m[3])
				: Comparator.comparing((String[] m) -> m[3], String.CASE_INSENSITIVE_ORDER).thenComparingLong(m -> number(m[0]));
		List<String[]> hits = new ArrayList<>();
		for (String[] m : store.multilingual)
			if ((object.isEmpty() || m[0].equals(object)) && (type.isEmpty() || m[1].equalsIgnoreCase(type))
					&& (locale.isEmpty() || m[2].equalsIgnoreCase(locale))
					&& (previous.isEmpty() || (byIndex ? number(m[0]) > number(previous) : m[3].compareToIgnoreCase(previous) > 0)))
				hits.add(m);
		hits.sort(order);
		Answer a = Answer.ok(req).open("BilingualData");
		for (String[] m : count > 0 && hits.size() > count ? hits.subList(0, count) : hits)
			a.open("BilingualDataField").add("ObjectIndex", m[0]).add("Type", m[1]).add("Value", m[3]).add("Locale", m[2])
					.close("BilingualDataField");
		return a.close("BilingualData").add("TotalNoOfRecords", hits.size()).toString();
	}

	/**
	 * OperationType D deletes the value of ObjectIndex, Type and Locale (which must exist); any
	 * other sets it, replacing an earlier one.
	 */
	static String setMultilingualData(Request req, Store store) throws CallException {
		String object = req.text("ObjectIndex").trim(), type = req.text("Type").trim(), locale = req.text("Locale").trim();
		String operation = req.text("OperationType").trim(), value = req.text("Value");
		if (!object.matches("\\d+") || type.isEmpty() || locale.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "ObjectIndex, Type and Locale are needed.");
		String[] found = null;
		for (String[] m : store.multilingual)
			if (m[0].equals(object) && m[1].equalsIgnoreCase(type) && m[2].equalsIgnoreCase(locale))
				found = m;
		if ("D".equalsIgnoreCase(operation)) {
			if (found == null)
				throw CallException.notFound("Multilingual value of " + object);
			store.multilingual.remove(found);
			return Answer.ok(req).add("OperationType", "D").toString();
		}
		if (value.isBlank())
			throw new CallException(CallException.BAD_PARAMETER, "Value is needed.");
		if (found != null)
			store.multilingual.remove(found);
		store.multilingual.add(new String[] { object, type, locale, value });
		return Answer.ok(req).add("OperationType", "S").add("ObjectIndex", object).add("Type", type).add("Value", value)
				.add("Locale", locale).toString();
	}

	/** The folder named ApplicationName under System_Criteria whose CriterionType is ConfigurationType. */
	static String webApiConfiguration(Request req, Store store) throws CallException {
		String name = req.text("ApplicationName").trim(), type = req.text("ConfigurationType").trim();
		Store.DataDef config = store.dataDefs.values().stream().filter(d -> d.name.equalsIgnoreCase("System_Config"))
				.findFirst().orElseThrow(() -> CallException.notFound("Data definition System_Config"));
		int criteria = store.folders.values().stream().filter(f -> f.parent == 0 && f.name.equalsIgnoreCase("System_Criteria"))
				.findFirst().orElseThrow(() -> CallException.notFound("Folder System_Criteria")).index;
		for (Store.Folder f : store.folders.values())
			if (f.parent == criteria && f.dataDef == config.index && f.name.equalsIgnoreCase(name)
					&& value(config, f, "CriterionType").equalsIgnoreCase(type))
				return Answer.ok(req).add("FolderIndex", f.index).add("ApplicationName", f.name)
						.add("ConfigurationType", value(config, f, "CriterionType")).add("Comment", f.comment)
						.add("Configuration", value(config, f, "ConfigXML")).toString();
		throw CallException.notFound("Configuration " + name);
	}

	private static String value(Store.DataDef d, Store.Folder f, String field) {
		for (Store.Field x : d.fields)
			if (x.name.equalsIgnoreCase(field))
				return f.values.getOrDefault(x.id, "");
		return "";
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}
}
