// Stand-in for the document server, for local runs and tests: the records-management calls.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The calls of the records-management library (NGRM_...). Its objects live in {@link Store#rms}
 * by kind, each a map of property name to value, as the library's beans name them: Plan (classes
 * C, files F and file parts P of the file plan, by FolderIndex), Record (by RecordID), Location,
 * Box, Classification, Reason, LinkType, DispositionStatus, RetentionRule, StorageRule,
 * CutRollRule, TransferRequest and TransferNote (one row per item, by ID), Reminder, Dispatch,
 * FunctionalRights (the FSCL of a user U, group G or role R, by UserGroupRoleFlag and UserGroupRoleID).
 */
final class RMSCalls {
	static void register(Calls calls) {
		calls.add("NGRM_GetListOfSecurityClassification", (r, s) -> list(r, s, "Classification", "SCID", "SecurityClassificationName"));
		calls.add("NGRM_GetListOfReasons", (r, s) -> list(r, s, "Reason", "ReasonID", "Reason"));
		calls.add("NGRM_GetListOfLinks", (r, s) -> list(r, s, "LinkType", "LinkID", "LinkType"));
		calls.add("NGRM_GetDispositonStatusList", (r, s) -> list(r, s, "DispositionStatus", "DispositionStatusId", "DipositonStatus"));
		calls.add("NGRM_GetRetentionRuleList", (r, s) -> list(r, s, "RetentionRule", "RetentionRuleID", "RetentionRuleName"));
		calls.add("NGRM_GetStorageRuleList", (r, s) -> list(r, s, "StorageRule", "StorageRuleID", "StorageRuleName"));
		calls.add("NGRM_GetCRRuleList", (r, s) -> list(r, s, "CutRollRule", "CutOffRollOverID", "CutOffRollRuleName"));
		calls.add("NGRM_GetClassProperties", (r, s) -> planObject(r, s, "C", "Class"));
		calls.add("NGRM_GetFileProperties", (r, s) -> planObject(r, s, "F", "File"));
		calls.add("NGRM_GetFilePartProperties", (r, s) -> planObject(r, s, "P", "File part"));
		calls.add("NGRM_GetRecordProperties", RMSCalls::record);
		calls.add("NGRM_GetFilePlanList", RMSCalls::filePlanList);
		calls.add("NGRM_SearchFilePlanExt", RMSCalls::searchFilePlan);
		calls.add("NGRM_SearchRecordExt", RMSCalls::searchRecord);
		calls.add("NGRM_SearchLocation", RMSCalls::searchLocation);
		calls.add("NGRM_SearchBoxExt", RMSCalls::searchBox);
		calls.add("NGRM_FileDocumentToFilePlan", RMSCalls::fileDocuments);
		calls.add("NGRM_GenerateTransferRequest", RMSCalls::transferRequest);
		calls.add("NGRM_GetListOfTransferRequestItems", (r, s) -> transferItems(r, s, "TransferRequest"));
		calls.add("NGRM_GetListOfItemsHeldWithUser", RMSCalls::heldItems);
		calls.add("NGRM_DeleteItemFromTransferRequest", RMSCalls::deleteRequestItems);
		calls.add("NGRM_SetItemProperties", RMSCalls::setItems);
		calls.add("NGRM_GenerateTransferNote", RMSCalls::transferNote);
		calls.add("NGRM_GetListOfTransferNoteItems", (r, s) -> transferItems(r, s, "TransferNote"));
		calls.add("NGRM_DispatchTransferNotes", RMSCalls::dispatch);
		calls.add("NGRM_AddReminder", RMSCalls::reminder);
		calls.add("NGRM_GetDataDefID", RMSCalls::dataDefId);
		calls.add("NGRM_GetDataDefProperty", RMSCalls::dataDefFields);
		calls.add("NGRM_GetFunctionalRights", RMSCalls::functionalRights);
	}

	/** Every object of a kind (filtered where the request names a DispositionStage or ApprovedFlag), ordered by id (OrderBy 1) or name. */
	static String list(Request req, Store store, String kind, String id, String name) {
		List<Map<String, String>> hits = new ArrayList<>();
		int stage = req.number("DispositionStage", 0);
		String approved = req.text("ApprovedFlag").trim();
		for (Map<String, String> o : store.rms(kind))
			if ((stage == 0 || String.valueOf(stage).equals(o.get("DispositionStage"))) && (!approved.equals("Y") || "Y".equals(o.get("ApprovedFlag"))))
				hits.add(o);
		Comparator<Map<String, String>> order = req.number("OrderBy", 1) == 1 ? Comparator.comparingInt(o -> num(o.get(id)))
				: Comparator.comparing(o -> o.getOrDefault(name, "").toLowerCase(Locale.ROOT));
		hits.sort(req.text("SortOrder").trim().equalsIgnoreCase("D") ? order.reversed() : order);
		int count = Math.max(req.number("NoOfRecordsToFetch", 0), req.number("FetchCount", 0));
		List<Map<String, String>> batch = count > 0 && hits.size() > count ? hits.subList(0, count) : hits;
		return items(Answer.ok(req), batch).add("NoOfItemsFetched", batch.size()).add("TotalNoOfRecords", hits.size()).toString();
	}

	/** One class, file or file part of the file plan by FolderIndex. */
	static String planObject(Request req, Store store, String type, String what) throws CallException {
		Map<String, String> o = find(store, "Plan", "FolderIndex", req.text("FolderIndex"));
		if (o == null || !type.equals(o.get("ObjectType")))
			throw CallException.notFound(what + " " + req.text("FolderIndex").trim());
		return items(Answer.ok(req), List.of(subFolders(store, o))).toString();
	}

	/** A plan object with the number of classes, files and file parts right below it (NoOfSubFolders). */
	private static Map<String, String> subFolders(Store store, Map<String, String> plan) {
		int count = 0;
		for (Map<String, String> o : store.rms("Plan"))
			if (plan.get("FolderIndex").equals(o.get("ParentFolderIndex")))
				count++;
		Map<String, String> o = new LinkedHashMap<>(plan);
		o.put("NoOfSubFolders", String.valueOf(count));
		return o;
	}

	/** The record, then (as further items) each field of its data class (DataDefIndex) with the record's value. */
	static String record(Request req, Store store) throws CallException {
		Map<String, String> o = find(store, "Record", "RecordID", req.text("RecordID"));
		if (o == null)
			throw CallException.notFound("Record " + req.text("RecordID").trim());
		List<Map<String, String>> answer = new ArrayList<>(List.of(document(store, o)));
		Store.DataDef def = store.dataDefs.get(num(o.getOrDefault("DataDefIndex", "")));
		for (Store.Field f : def == null ? List.<Store.Field>of() : def.fields) {
			Map<String, String> field = new LinkedHashMap<>();
			field.put("DataFieldIndex", String.valueOf(f.id));
			field.put("DataFieldName", f.name);
			field.put("DataFieldType", f.type);
			field.put("DataFieldLength", String.valueOf(f.length));
			field.put("FieldAttribute", String.valueOf(f.attribute));
			field.put("DataFieldValue", o.getOrDefault("Field" + f.id, ""));
			answer.add(field);
		}
		return items(Answer.ok(req), answer).toString();
	}

	/**
	 * A record with the object type of its parent's plan entry (ParentObjectType) and what its
	 * document holds now: image (image#volume#), type and version.
	 */
	private static Map<String, String> document(Store store, Map<String, String> record) {
		Map<String, String> o = new LinkedHashMap<>(record);
		Map<String, String> parent = find(store, "Plan", "FolderIndex", record.getOrDefault("ParentFolderIndex", ""));
		o.put("ParentObjectType", parent == null ? "" : parent.get("ObjectType"));
		Store.Document doc = store.documents.get(num(record.getOrDefault("DocumentIndex", "")));
		if (doc == null)
			return o;
		o.put("ImageIndex", doc.image + "#" + store.imageVolume + "#");
		o.put("DocumentType", doc.type);
		o.put("VersionNumber", doc.version);
		return o;
	}

	/** The objects in FolderIndex (0: the top of the file plan) by name, one batch after PreviousIndex/LastSortField. */
	static String filePlanList(Request req, Store store) throws CallException {
		String folder = req.text("FolderIndex").trim();
		String parent = "0";
		if (!folder.equals("0")) {
			Map<String, String> f = find(store, "Plan", "FolderIndex", folder);
			if (f == null)
				throw CallException.notFound("Folder " + folder);
			parent = f.get("ParentFolderIndex");
		}
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> o : store.rms("Plan"))
			if (folder.equals(o.get("ParentFolderIndex")))
				hits.add(subFolders(store, o));
		boolean descending = req.text("SortOrder").trim().equalsIgnoreCase("D");
		Comparator<Map<String, String>> order = Comparator.comparing(o -> o.getOrDefault("FolderName", "").toLowerCase(Locale.ROOT));
		hits.sort(descending ? order.reversed() : order);
		String last = req.text("LastSortField").trim().toLowerCase(Locale.ROOT);
		List<Map<String, String>> after = new ArrayList<>();
		for (Map<String, String> o : hits) {
			int c = o.getOrDefault("FolderName", "").toLowerCase(Locale.ROOT).compareTo(last);
			if (req.text("PreviousIndex").trim().isEmpty() || req.text("PreviousIndex").trim().equals("0") || (descending ? c < 0 : c > 0))
				after.add(o);
		}
		List<Map<String, String>> batch = limit(after, req.number("NoOfRecordsToFetch", 0));
		return items(Answer.ok(req), batch).add("NoOfItemsFetched", batch.size()).add("TotalNoOfRecords", hits.size())
				.add("ParentFolderIndex", parent).add("ReverseListOrder", "N").toString();
	}

	/** The file-plan objects of the type (FPObjectType, B: any) under LookInFolders that meet the criteria sent. */
	static String searchFilePlan(Request req, Store store) {
		String type = req.text("FPObjectType").trim(), look = req.text("LookInFolders").trim();
		boolean sub = req.flag("IncludeSubFolder");
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> o : store.rms("Plan"))
			if ((type.isEmpty() || type.equals("B") || type.equals(o.get("ObjectType"))) && within(store, o.get("ParentFolderIndex"), look, sub)
					&& meets(req, o, "FolderName", "OwnerName", "FileNumber", "FilePartNumber", "ClassNumber", "BarCode", "Status", "BoxID"))
				hits.add(o);
		return batch(req, hits, "NoOfRecordsToFetch").toString();
	}

	/** The records under the folders looked in that meet the criteria sent. */
	static String searchRecord(Request req, Store store) {
		List<String> look = new ArrayList<>();
		for (Request f : req.all("FolderIndex"))
			look.add(f.text().trim());
		boolean sub = req.flag("IncludeSubFolder");
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> o : store.rms("Record")) {
			boolean in = look.isEmpty();
			for (String f : look)
				in |= within(store, o.get("ParentFolderIndex"), f, sub);
			if (in && meets(req, o, "DocumentName", "Author", "RecordType", "OwnerName", "BarCode", "OriginatingOrg"))
				hits.add(document(store, o));
		}
		return batch(req, hits, "NoOfRecordsToFetch").toString();
	}

	static String searchLocation(Request req, Store store) {
		String name = criterion(req.text("SearchXml"), "NAME");
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> o : store.rms("Location"))
			if (like(name, o.get("LocationName")))
				hits.add(o);
		return batch(req, hits, "NoOfItemsToFetch").add("TotalNumberOfLocations", hits.size()).toString();
	}

	/** The boxes of the locations looked in (0: any) whose name meets the NAME criterion. */
	static String searchBox(Request req, Store store) {
		String name = criterion(req.text("RecordPolicyXml"), "NAME");
		List<String> look = new ArrayList<>();
		for (Request f : req.all("FolderIndex"))
			look.add(f.text().trim());
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> o : store.rms("Box"))
			if ((look.isEmpty() || look.contains("0") || look.contains(o.get("LocationID"))) && like(name, o.get("BoxName")))
				hits.add(o);
		int from = Math.max(1, req.number("StartFrom", 1)), count = req.number("NoOfRecordsToFetch", 10);
		List<Map<String, String>> batch = hits.subList(Math.min(from - 1, hits.size()), Math.min(from - 1 + count, hits.size()));
		return items(Answer.ok(req), batch).add("NoOfBoxesFetched", batch.size()).add("TotalNumberOfBoxes", hits.size()).toString();
	}

	/** Files each document of Records into DestFolderIndex (a file or file part) as a new record. */
	static String fileDocuments(Request req, Store store) throws CallException {
		String dest = req.text("DestFolderIndex").trim();
		Map<String, String> folder = find(store, "Plan", "FolderIndex", dest);
		if (folder == null || "C".equals(folder.get("ObjectType")))
			throw CallException.notFound("File or file part " + dest);
		List<Map<String, String>> added = new ArrayList<>();
		for (Request r : req.all("Item")) {
			if (r.text("ObjectIndex").isEmpty())
				continue;
			Store.Document doc = store.document(r.index("ObjectIndex", "Document"));
			Map<String, String> rec = new LinkedHashMap<>();
			rec.put("RecordID", String.valueOf(next(store, "Record", "RecordID")));
			rec.put("DocumentName", doc.name);
			rec.put("ParentFolderIndex", dest);
			rec.put("FolderName", folder.get("FolderName"));
			rec.put("DocumentIndex", String.valueOf(doc.index));
			rec.put("OwnerID", String.valueOf(req.session.user.index));
			rec.put("OwnerName", req.session.user.name);
			rec.put("CreatedDateTime", Store.now());
			for (String key : List.of("DataDefName", "OriginatingOrg", "PublicationDate", "PhysicalCopyExists"))
				rec.put(key, r.text(key));
			rec.put("DataDefIndex", r.text("DataDefinitionIndex").trim());
			for (Request f : r.all("Item"))
				rec.put("Field" + f.text("DataFieldIndex").trim(), f.text("DataFieldValue"));
			added.add(rec);
		}
		store.rms("Record").addAll(added);
		return items(Answer.ok(req), added).toString();
	}

	/** One request for every object sent, to the user, group or role named; each object must exist. */
	static String transferRequest(Request req, Store store) throws CallException {
		int toUser = req.number("RequestToUser", 0);
		String toUserName = toUser == 0 ? "" : store.user(toUser).name;
		int reference = next(store, "TransferRequest", "RequestReferenceID");
		String number = String.format("TR-%05d", reference), now = Store.now();
		List<Map<String, String>> rows = new ArrayList<>();
		for (Request o : req.all("Item")) {
			Map<String, String> object = object(store, o);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("ID", String.valueOf(next(store, "TransferRequest", "ID") + rows.size()));
			row.put("RequestReferenceID", String.valueOf(reference));
			row.put("TransferRequestNumber", number);
			row.put("ObjectID", o.text("ObjectID").trim());
			row.put("ObjectType", o.text("ObjectType").trim());
			row.put("ObjName", o.text("ObjName"));
			row.put("Box", object.getOrDefault("Box", ""));
			row.put("Location", object.getOrDefault("PhysicalLocation", ""));
			for (String key : List.of("RequestToUser", "RequestedToGroup", "RequestedToRole", "Priority", "Comment", "RequiredDate", "ReturnDate"))
				row.put(key, req.text(key).trim());
			row.put("RequestedToUserName", toUserName);
			row.put("RequestedByUser", String.valueOf(req.session.user.index));
			row.put("RequestedByUserName", req.session.user.name);
			row.put("RequestedDate", now);
			row.put("RequestStatus", "P");
			row.put("SubStatus", "0");
			rows.add(row);
		}
		if (rows.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "No objects to request");
		store.rms("TransferRequest").addAll(rows);
		Answer a = items(Answer.ok(req), rows);
		for (String key : List.of("RequestReferenceID", "TransferRequestNumber", "Comment", "RequiredDate", "ReturnDate", "RequestToUser",
				"RequestedToUserName", "RequestedToRole", "RequestedToGroup", "RequestedByUser", "RequestedDate", "Priority"))
			a.add(key, rows.get(0).get(key));
		return a.toString();
	}

	/** Rows of transfer requests or notes that meet the filters sent, one batch. */
	static String transferItems(Request req, Store store, String kind) {
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> o : store.rms(kind))
			if (meets(req, o, "Priority", "RequestedByUser", "RequestToUser", "RequestedToGroup", "RequestedToRole", "RequestStatus",
					"TransferRequestNumber", "TransferNumber", "TransferStatus", "TransferNoteFrom", "SentByUser", "RecipientUserID",
					"TransferNoteID", "DispatchID", "RequestReferenceID") && (req.text("ObjectType").isBlank() || req.text("ObjectType").trim().equals("B")
							|| req.text("ObjectType").trim().equals(o.get("ObjectType"))))
				hits.add(o);
		return batch(req, hits, "NoOfRecordsToFetch").toString();
	}

	/** Items received by the holder and not returned yet: requested ones, and those of transfer notes that no request came before. */
	static String heldItems(Request req, Store store) {
		String holder = req.text("HolderIndex").trim();
		List<Map<String, String>> hits = new ArrayList<>();
		for (String kind : List.of("TransferRequest", "TransferNote"))
			for (Map<String, String> o : store.rms(kind))
				if (holder.equals(o.get("HeldBy")))
					hits.add(o);
		return batch(req, hits, "NoOfRecordsToFetch").toString();
	}

	/** Takes the items named (by request and object) out of their transfer requests. */
	static String deleteRequestItems(Request req, Store store) throws CallException {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Request o : req.all("Item")) {
			Map<String, String> row = requestRow(store, o, true);
			if (row == null)
				throw CallException.notFound("Transfer request item " + o.text("RequestReferenceID").trim() + "/" + o.text("ObjectID").trim());
			rows.add(row);
		}
		store.rms("TransferRequest").removeAll(rows);
		return Answer.ok(req).add("NoOfItemsDeleted", rows.size()).toString();
	}

	/**
	 * Sets the status of items: on a transfer note's item (by TransferNoteID and ObjectID) the
	 * TransferStatus and comments sent; an item received (V) is then held by the user sent (on its
	 * request's row, or on the note's own where no request came before). Without a
	 * transfer note, on the request's item (by ID, else RequestReferenceID and ObjectID) the
	 * RequestStatus and comments sent.
	 */
	static String setItems(Request req, Store store) throws CallException {
		int changed = 0;
		for (Request o : req.all("Item")) {
			String note = o.text("TransferNoteID").trim(), object = o.text("ObjectID").trim();
			Map<String, String> row = null;
			if (!note.isEmpty() && !note.equals("0")) {
				for (Map<String, String> n : store.rms("TransferNote"))
					if (note.equals(n.get("TransferNoteID")) && object.equals(n.get("ObjectID")))
						row = n;
			} else
				row = requestRow(store, o, true);
			if (row == null)
				throw CallException.notFound("Item " + o.text("ObjectType").trim() + object);
			for (String key : List.of("TransferStatus", "RequestStatus", "RejectComments"))
				if (!o.text(key).isBlank())
					row.put(key, o.text(key).trim());
			Map<String, String> request = requestRow(store, o, false);
			if ("V".equals(o.text("TransferStatus").trim()) && request != null) {
				request.put("HeldBy", o.text("UserIndex").trim());
				request.put("ReceivedDate", Store.now());
				for (String key : List.of("TransferNumber", "TransferStatus", "SentByUser", "SentByUserName", "TransferNoteFrom"))
					request.put(key, row.getOrDefault(key, ""));
			} else if ("V".equals(o.text("TransferStatus").trim()) && !note.isEmpty() && !note.equals("0")) {
				row.put("HeldBy", o.text("UserIndex").trim());
				row.put("ReceivedDate", Store.now());
			}
			changed++;
		}
		return Answer.ok(req).add("NoOfItemsChanged", changed).toString();
	}

	/** A request's row by ID (where the item's ID is one), else by RequestReferenceID and ObjectID. */
	private static Map<String, String> requestRow(Store store, Request o, boolean byId) {
		String id = o.text("ID").trim();
		if (byId && !id.isEmpty() && !id.equals("0"))
			return find(store, "TransferRequest", "ID", id);
		for (Map<String, String> r : store.rms("TransferRequest"))
			if (o.text("RequestReferenceID").trim().equals(r.get("RequestReferenceID")) && o.text("ObjectID").trim().equals(r.get("ObjectID")))
				return r;
		return null;
	}

	/** A transfer note of every object sent to the recipient; each object must exist. */
	static String transferNote(Request req, Store store) throws CallException {
		int recipient = req.number("RecipientUserID", 0);
		String recipientName = recipient == 0 ? "" : store.user(recipient).name;
		int note = next(store, "TransferNote", "TransferNoteID");
		String number = String.format("TN-%05d", note), now = Store.now();
		List<Map<String, String>> rows = new ArrayList<>();
		for (Request o : req.all("Item")) {
			object(store, o);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("ID", String.valueOf(next(store, "TransferNote", "ID") + rows.size()));
			row.put("TransferNoteID", String.valueOf(note));
			row.put("TransferNumber", number);
			for (String key : List.of("ObjectID", "ObjectType", "ObjName", "RequestReferenceID", "PrevTransferNoteID", "Reason"))
				row.put(key, o.text(key).trim());
			Map<String, String> request = requestRow(store, o, false);
			row.put("TransferRequestNumber", request == null ? "" : request.get("TransferRequestNumber"));
			for (String key : List.of("TransferNoteFrom", "RecipientUserID", "RecipientGroupID", "RecipientRoleId"))
				row.put(key, req.text(key).trim());
			row.put("RecipientUserName", recipientName);
			row.put("SentByUser", String.valueOf(req.session.user.index));
			row.put("SentByUserName", req.session.user.name);
			row.put("SentOnDate", now);
			row.put("TransferStatus", "P");
			row.put("DispatchID", "0");
			row.put("SubStatus", "0");
			rows.add(row);
		}
		if (rows.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "No objects to transfer");
		store.rms("TransferNote").addAll(rows);
		return items(Answer.ok(req), rows).add("TransferNumber", number).add("TransferNoteID", note).toString();
	}

	/** Dispatches the transfer notes named, with the values of the dispatch data class. */
	static String dispatch(Request req, Store store) throws CallException {
		Store.DataDef def = store.dataDef(req.index("DataDefIndex", "Data definition"));
		List<Request> ids = req.all("TransferNoteID");
		if (ids.isEmpty())
			throw new CallException(CallException.BAD_PARAMETER, "No transfer notes to dispatch");
		int dispatch = next(store, "Dispatch", "DispatchID");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Request id : ids) {
			List<Map<String, String>> of = new ArrayList<>();
			for (Map<String, String> n : store.rms("TransferNote"))
				if (n.get("TransferNoteID").equals(id.text().trim()))
					of.add(n);
			if (of.isEmpty())
				throw CallException.notFound("Transfer note " + id.text().trim());
			rows.addAll(of);
		}
		Map<String, String> d = new LinkedHashMap<>();
		d.put("DispatchID", String.valueOf(dispatch));
		d.put("DataDefName", def.name);
		for (Request f : req.all("Item"))
			d.put("Field" + f.text("DataFieldIndex").trim(), f.text("DataFieldValue"));
		store.rms("Dispatch").add(d);
		for (Map<String, String> n : rows)
			n.put("DispatchID", String.valueOf(dispatch));
		return Answer.ok(req).add("DispatchID", dispatch).toString();
	}

	static String reminder(Request req, Store store) throws CallException {
		int user = req.number("UserIndex", 0);
		if (user != 0)
			store.user(user);
		object(store, req);
		Map<String, String> o = new LinkedHashMap<>();
		o.put("ReminderID", String.valueOf(next(store, "Reminder", "ReminderID")));
		for (String key : List.of("ObjectID", "ObjectType", "ObjectName", "Comment", "UserIndex", "GroupIndex", "RoleIndex"))
			o.put(key, req.text(key).trim());
		o.put("SetByUser", String.valueOf(req.session.user.index));
		store.rms("Reminder").add(o);
		return Answer.ok(req).add("ReminderID", o.get("ReminderID")).toString();
	}

	static String dataDefId(Request req, Store store) throws CallException {
		String name = req.text("DataDefName").trim();
		for (Store.DataDef d : store.dataDefs.values())
			if (d.name.equalsIgnoreCase(name))
				return Answer.ok(req).add("DataDefIndex", d.index).add("DataDefName", d.name).toString();
		throw CallException.notFound("Data definition " + name);
	}

	static String dataDefFields(Request req, Store store) throws CallException {
		Store.DataDef d = store.dataDef(req.index("DataDefIndex", "Data definition"));
		Answer a = Answer.ok(req);
		for (Store.Field f : d.fields)
			a.open("Item").add("DataFieldIndex", f.id).add("DataFieldName", f.name).add("DataFieldType", f.type).add("FieldAttribute", f.attribute)
					.add("DataFieldLength", f.length).add("Pickable", f.pickable).close("Item");
		return a.add("DataDefIndex", d.index).add("DataDefName", d.name).toString();
	}

	/**
	 * The functional rights (FSCL) of the user (UserGroupRoleFlag U), group (G) or role (R)
	 * UserGroupRoleID, as the records store keeps them (FunctionalRights); one that has none kept has
	 * none set.
	 */
	static String functionalRights(Request req, Store store) throws CallException {
		String flag = req.text("UserGroupRoleFlag").trim(), id = req.text("UserGroupRoleID").trim();
		for (Map<String, String> o : store.rms("FunctionalRights"))
			if (flag.equals(o.get("UserGroupRoleFlag")) && id.equals(o.get("UserGroupRoleID")))
				return Answer.ok(req).add("UserGroupRoleID", id).add("UserGroupRoleFlag", flag).add("FSCL", o.get("FSCL")).toString();
		int index = req.index("UserGroupRoleID", "User, group or role");
		boolean known = flag.equals("U") ? store.users.containsKey(index) : flag.equals("G") ? store.groups.containsKey(index)
				: flag.equals("R") && store.roles.containsKey(index);
		if (!known)
			throw CallException.notFound((flag.equals("U") ? "User " : flag.equals("G") ? "Group " : flag.equals("R") ? "Role " : "Object " + flag) + id);
		StringBuilder none = new StringBuilder();
		String[] groups = { "FP", "R", "RR", "AF", "AL", "T", "S" };
		int[] sizes = { 13, 13, 5, 27, 3, 10, 1 };
		for (int i = 0; i < groups.length; i++)
			none.append(groups[i]).append('#').append("0".repeat(sizes[i])).append(';');
		return Answer.ok(req).add("UserGroupRoleID", id).add("UserGroupRoleFlag", flag).add("FSCL", none).toString();
	}

	/** The object an item names: a file part (P), file (F), class (C) by FolderIndex, else a record (R). */
	private static Map<String, String> object(Store store, Request o) throws CallException {
		String type = o.text("ObjectType").trim(), id = o.text("ObjectID").trim();
		Map<String, String> found = type.equals("R") ? find(store, "Record", "RecordID", id) : find(store, "Plan", "FolderIndex", id);
		if (found == null || (!type.equals("R") && !type.equals(found.get("ObjectType"))))
			throw CallException.notFound("Object " + type + id);
		return found;
	}

	/** Whether the folder is the one looked in (0 or empty: any), or below it when sub-folders count. */
	private static boolean within(Store store, String folder, String look, boolean sub) {
		if (look == null || look.isEmpty() || look.equals("0"))
			return true;
		for (String f = folder; f != null && !f.equals("0"); ) {
			if (f.equals(look))
				return true;
			if (!sub)
				return false;
			Map<String, String> parent = find(store, "Plan", "FolderIndex", f);
			f = parent == null ? null : parent.get("ParentFolderIndex");
		}
		return false;
	}

	/**
	 * Whether the object meets every criterion sent for these keys: a value (after an "operator####join####"
	 * prefix, with * as wildcard) that is not empty or 0; "=" matches the whole value, others a part.
	 */
	private static boolean meets(Request req, Map<String, String> o, String... keys) {
		for (String key : keys) {
			String sent = req.text(key).trim();
			if (sent.isEmpty() || sent.equals("0") || sent.equals("-1"))
				continue;
			String op = "=";
			if (sent.contains("####")) {
				String[] parts = sent.split("####");
				op = parts[0];
				sent = parts.length > 2 ? parts[2] : "";
				if (sent.contains(","))
					sent = sent.substring(0, sent.indexOf(','));
			}
			String have = o.getOrDefault(key, "");
			if (sent.isEmpty())
				continue;
			if (op.equals("=") ? !like(sent, have) : !have.toLowerCase(Locale.ROOT).contains(sent.toLowerCase(Locale.ROOT)))
				return false;
		}
		return true;
	}

	/** The value of the named criterion of a criteria XML, "" when absent. */
	private static String criterion(String xml, String name) {
		for (Request c : Request.parse("<C_Input>" + xml + "</C_Input>").all("Criterion"))
			if (c.text("CriterionName").trim().equalsIgnoreCase(name))
				return c.text("CriterionValue").trim();
		return "";
	}

	/** Whether the value matches the pattern (empty: anything; * wildcards), ignoring case. */
	private static boolean like(String pattern, String value) {
		if (pattern.isEmpty())
			return true;
		return pattern.contains("*") ? FolderCalls.wildcard(pattern.toLowerCase(Locale.ROOT), value == null ? "" : value.toLowerCase(Locale.ROOT))
				: pattern.equalsIgnoreCase(value);
	}

	/** One batch of hits from StartFrom (1-based), with the counts the search calls answer. */
	private static Answer batch(Request req, List<Map<String, String>> hits, String countName) {
		int from = Math.max(1, req.number("StartFrom", 1)), count = req.number(countName, 0);
		List<Map<String, String>> rest = hits.subList(Math.min(from - 1, hits.size()), hits.size());
		List<Map<String, String>> batch = limit(rest, count);
		return items(Answer.ok(req), batch).add("NoOfItemsFetched", batch.size()).add("NoOfRecordsFetched", batch.size())
				.add("TotalNoOfRecords", hits.size()).add("MaximumHitCount", hits.size());
	}

	private static List<Map<String, String>> limit(List<Map<String, String>> items, int count) {
		return count > 0 && items.size() > count ? items.subList(0, count) : items;
	}

	private static Answer items(Answer a, List<Map<String, String>> items) {
		for (Map<String, String> o : items) {
			a.open("Item");
			for (Map.Entry<String, String> e : o.entrySet())
				a.add(e.getKey(), e.getValue());
			a.close("Item");
		}
		return a;
	}

	private static Map<String, String> find(Store store, String kind, String key, String value) {
		for (Map<String, String> o : store.rms(kind))
			if (value.trim().equals(o.get(key)))
				return o;
		return null;
	}

	private static int next(Store store, String kind, String key) {
		int max = 0;
		for (Map<String, String> o : store.rms(kind))
			max = Math.max(max, num(o.get(key)));
		return max + 1;
	}

	private static int num(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
