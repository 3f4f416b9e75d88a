package webtest;

import org.junit.jupiter.api.Test;

class RecordsScratchTest {
	@Test
	void dump() throws Exception {
		WebApp.User u = new WebApp.User();
		System.out.println("LOGIN " + u.login("supervisor", "supervisor351"));
		String R = "Component.rms.api.";
		String[][] calls = {
			{"ViewClassProperties", "{\"ClassIndex\":\"101\"}"},
			{"ViewFileProperties", "{\"FileIndex\":\"102\"}"},
			{"ViewFilepartProperties", "{\"FilepartIndex\":\"103\"}"},
			{"ViewRecordProperties", "{\"RecordIndex\":\"201\"}"},
			{"ViewRecordProperties", "{\"RecordIndex\":\"999\"}"},
			{"RequestFilePart", "{\"Fileparts\":[{\"FilePartId\":\"103\"}]}"},
			{"RequestRecord", "{\"RecordIndex\":\"202\"}"},
			{"GetLinkTypeList", "{}"},
			{"GetDispositionStatusList", "{}"},
			{"GetFunctionalRights", "{\"UserGroupRoleID\":\"1\",\"UserGroupRoleFlag\":\"U\"}"},
			{"RMRecordPolicyRules", "{\"PolicyRule\":[\"StorageRule\",\"RetentionRule\",\"CutoffRolloverRule\"]}"},
			{"FilePlanApi", "{\"CallType\":\"GetFilePlanList\",\"FolderIndex\":\"101\",\"PreviousIndex\":\"0\",\"NoOfRecordsToFetch\":\"10\",\"LastSortField\":\"\",\"SortOrder\":\"A\"}"},
			{"LocList", "{\"getLocation\":{\"currentBatch\":\"1\",\"LocationName\":\"Ma*\"}}"},
			{"BoxList", "{\"getBox\":{\"currentBatch\":\"1\",\"LocationId\":\"1\",\"BoxName\":\"\"}}"},
			{"RMRemind", "{\"ItemName\":\"Invoice 2024-001\",\"ItemID\":\"201\",\"ItemType\":\"R\",\"RemindToID\":\"2\",\"Comments\":\"check\"}"},
			{"RMRecordTransferRequest", "{\"Comment\":\"audit\",\"RequiredDate\":\"2025-01-10\",\"ReturnDate\":\"2025-01-20\",\"RequestToUser\":\"2\",\"RequestToGroup\":\"0\",\"RequestToRole\":\"0\",\"RequestedByUser\":\"1\",\"RequestedDate\":\"\",\"Priority\":\"H\",\"Objects\":[{\"ObjectID\":\"201\",\"ObjectType\":\"R\",\"ObjectName\":\"Invoice 2024-001\"},{\"ObjectID\":\"103\",\"ObjectType\":\"P\",\"ObjectName\":\"Invoices 2024 part 1\"}]}"},
			{"RMFilePartTransferRequest", "{}"},
			{"GenerateTransferNote", "{\"GenerateTransferNote\":{\"transferNoteFrom\":\"Q\",\"itemList\":[{\"ItemIndex\":\"201\",\"ItemType\":\"R\",\"ItemName\":\"Invoice 2024-001\",\"ItemPrevTransferNoteId\":\"\",\"ItemReqReferenceId\":\"1\",\"ItemRecipientUserId\":\"2\",\"ItemRecipientGroupId\":\"\",\"ItemRecipientRoleId\":\"\"}]}}"},
			{"GenerateDispatchNote", "{\"GenerateDispatchNote\":{\"transferNoteId\":\"1\",\"dataclassIndex\":\"2\",\"datafields\":[{\"IndexId\":\"3\",\"IndexName\":\"InvoiceNo\",\"IndexType\":\"S\",\"IndexValue\":\"D-1\"}]}}"},
			{"GetDispatchFields", "{}"},
			{"RMDeleteOutGoingItems", "{\"ItemList\":\"1;103;P\"}"},
			{"FileDocumentToFilePlan", "{\"DestinationFolderId\":\"103\",\"DataDefIndex\":\"2\",\"DataDefName\":\"Invoice\",\"PhysicalCopy\":\"Does not exist\",\"OriginatingOrganisation\":\"Acme\",\"PublicationDate\":\"03/15/2024\",\"documents\":[{\"DocumentIndex\":\"1\"}],\"fieldList\":[{\"IndexId\":\"3\",\"IndexType\":\"S\",\"IndexValue\":\"INV-9\",\"IndexName\":\"InvoiceNo\",\"IndexLength\":\"50\",\"IndexAttribute\":\"0\"}]}"},
			{"RMOmniprocess", "{\"RmsProcess\":{\"callFrom\":\"Outgoingrequest\",\"noOfRecToFetch\":\"10\",\"sortOrder\":\"A\",\"prevDocIndex\":\"0\",\"lastSortedField\":\"\",\"callMode\":\"N\",\"objectType\":\"B\",\"generalCriterions\":[],\"dateCriterions\":[]}}"},
			{"RMOmniprocess", "{\"RmsProcess\":{\"callFrom\":\"IncomingRequest\",\"noOfRecToFetch\":\"10\",\"sortOrder\":\"A\",\"prevDocIndex\":\"0\",\"lastSortedField\":\"\",\"callMode\":\"N\",\"objectType\":\"B\",\"generalCriterions\":[],\"dateCriterions\":[]}}"},
			{"RMOmniprocess", "{\"RmsProcess\":{\"callFrom\":\"Itemstransferred\",\"noOfRecToFetch\":\"10\",\"sortOrder\":\"A\",\"prevDocIndex\":\"0\",\"lastSortedField\":\"\",\"callMode\":\"N\",\"objectType\":\"B\",\"generalCriterions\":[],\"dateCriterions\":[]}}"},
			{"RMSetItemProperties", "{\"CallType\":\"RejectRequest\",\"List\":[\"201;R;x;x;x;x;x;1\"],\"Comments\":\"no\"}"},
			{"ViewFilepartProperties", "{\"FilepartIndex\":\"101\"}"},
		};
		String S = "Component.SearchConfiguration.";
		System.out.println("OUT SFP => " + u.call(S + "SearchFileplan", "", "{\"includereferences\":\"N\",\"includeSubFolder\":\"true\",\"lookinfolderid\":\"101\",\"inputFields\":{\"general\":[{\"name\":\"Name\",\"fieldValue\":\"Inv*\"}],\"dataClass\":{\"dataClassName\":\"\",\"dataClassId\":\"\",\"dataClassFields\":[],\"sortDDTField\":\"\"}},\"rmsInputFields\":{\"fileplanAdvancedFields\":[],\"recordPolicy\":[],\"folderType\":\"\",\"markings\":[]},\"searchUID\":\"s1\",\"settings\":{\"sortOn\":{\"name\":\"Name\"},\"sortOrder\":\"A\",\"batchSize\":\"10\"},\"currentBatch\":\"1\",\"generateReport\":\"false\"}"));
		System.out.println("OUT SR => " + u.call(S + "SearchRecord", "", "{\"includereferences\":\"N\",\"includeSubFolder\":\"true\",\"lookinfolderid\":\"103\",\"searchUID\":\"s2\",\"ftsType\":\"\",\"ftsSearchText\":\"\",\"prevDocIndex\":\"0\",\"inputFields\":{\"general\":[{\"name\":\"Name\",\"fieldValue\":\"002\",\"operator\":\"Contains\",\"logicalOperator\":\"\"}],\"keywords\":[],\"globalIndex\":[],\"dataClass\":{\"dataClassName\":\"\",\"dataClassId\":\"\",\"dataClassFields\":[],\"sortDDTField\":\"\"}},\"rmsInputFields\":{\"recordAdvancedFields\":[],\"recordTypes\":{\"recordTypeName\":\"\",\"recordTypeFields\":[]},\"markings\":[]},\"settings\":{\"sortOn\":{\"name\":\"Name\"},\"sortOrder\":\"A\",\"batchSize\":\"10\"},\"currentBatch\":\"1\",\"generateReport\":\"false\"}"));
		for (String[] c : calls)
			System.out.println("OUT " + c[0] + " => " + u.call(R + c[0], "", c[1]));
	}
}
