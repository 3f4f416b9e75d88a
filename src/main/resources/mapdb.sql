-- The mapped database (PostgreSQL): the tables and the functions that the mail viewer and the
-- com.garlevel.eworkstyle.mapdb beans use (settings Driver, DriverUrl, DatabaseType=POSTGRES).
-- A function called with "select ND...(...)" answers one text: the status (0, or the code of an
-- ngerrors text) and its values, each followed by chr(255). A function called with "{call ...}"
-- gives its status and values as out parameters.

CREATE TABLE NDMail (ServerNo SERIAL PRIMARY KEY, UserName VARCHAR(64), CabinetId SMALLINT, AttachmentFolderId INT,
	ServerIp VARCHAR(64), MailId VARCHAR(64), MailPassword VARCHAR(64), DeleteMsgs INT, NewMsgOnly INT, EmailId VARCHAR(64),
	UNIQUE (UserName, CabinetId));
CREATE TABLE NDMessageUidList (ServerNo BIGINT, DocId INT, MsgUid VARCHAR(128));
CREATE TABLE Mail (ServerNo BIGINT, UserName VARCHAR(64), ServerIp VARCHAR(64), MailId VARCHAR(64), MailPasswd VARCHAR(64));
CREATE TABLE MessageUidList (ServerNo BIGINT, DocId INT, MsgUid VARCHAR(128));
CREATE TABLE MailMessages (UserName VARCHAR(64), DocId INT, Date_Rcvd VARCHAR(64), Subject VARCHAR(256), MsgFrom VARCHAR(256),
	Read BOOLEAN, Attachments BOOLEAN, Size BIGINT);
CREATE TABLE Master (UserName VARCHAR(64) PRIMARY KEY, EmailId VARCHAR(64), SortOn VARCHAR(32), SortOrder VARCHAR(8));
CREATE TABLE NDCabinet (CabinetIndex SMALLINT PRIMARY KEY, CabinetName VARCHAR(64) UNIQUE, Site VARCHAR(8));
CREATE TABLE NDGroup (GroupIndex INT, GroupName VARCHAR(64), HomeFolderId INT, MainGroupId INT, CabinetId SMALLINT,
	StartFolderId INT, GuestUserId INT, MaxSpace INT, UsedSpace INT, NoOfDocs INT, FTSFlag CHAR(1), ExtraInfo VARCHAR(64),
	AIFolderId INT, CabinetProvisioning VARCHAR(16), ResellerPath VARCHAR(64));
-- NDUser is read by column position (EWMapPersonalSetting): columns 26 to 40 are the personal settings.
CREATE TABLE NDUser (UserIndex INT, CabinetId SMALLINT, MainGroupId INT, UserName VARCHAR(64), FirstName VARCHAR(64),
	MiddleName VARCHAR(64), LastName VARCHAR(64), Email VARCHAR(64), OnlineMessage VARCHAR(64), OfflineMessage VARCHAR(64),
	City VARCHAR(64), MessageList VARCHAR(256), SetMessageList VARCHAR(256), InboxFolderId VARCHAR(16),
	SentItemFolderId VARCHAR(16), TrashFolderId VARCHAR(16), Column17 INT, Column18 INT, Column19 INT, Column20 INT,
	Column21 INT, Column22 INT, Column23 INT, Column24 INT, Column25 INT, FolderBatchSize SMALLINT, DocumentBatchSize SMALLINT,
	DocSearchBatchSize SMALLINT, InitialZoomFactor SMALLINT, ListViewContents VARCHAR(32), PickListBatchSize SMALLINT,
	Column32 INT, Column33 INT, Column34 INT, Column35 INT, FtsBatchSize SMALLINT, UserListBatchSize SMALLINT,
	PreferedGroup VARCHAR(64), PreferedFilter INT, NativeAppDocTypes VARCHAR(64));
CREATE TABLE NDUserQuery (UserIndex INT, CabinetId SMALLINT, QueryType VARCHAR(8), QueryName VARCHAR(64), QueryText TEXT);
CREATE TABLE NDCalendar (EventId SERIAL PRIMARY KEY, CabinetId SMALLINT, UserIndex INT, EventName VARCHAR(64),
	StartDate TIMESTAMP, EndDate TIMESTAMP, Type INT, Duration VARCHAR(32), Description VARCHAR(256), Priority INT,
	AccessFlag CHAR(1), TimeZone VARCHAR(32), RemTime TIMESTAMP, RemFlag CHAR(1), Location VARCHAR(64), EventStatus INT,
	OrganizationId INT);
CREATE TABLE NDInvitee (InviteeId SERIAL PRIMARY KEY, EventId INT, InviteeName VARCHAR(64), InviteeStatus CHAR(1));
CREATE TABLE NDInvitation (InvitationId SERIAL PRIMARY KEY, MainGroupId INT, CabinetId SMALLINT, InvitedByUser INT,
	Email VARCHAR(64), UserName VARCHAR(64), Password VARCHAR(64), ExpiryDate TIMESTAMP, FolderIndex INT, DocumentIndex INT,
	Comment VARCHAR(256), Guid VARCHAR(64), StartDate TIMESTAMP, Duration INT);
CREATE TABLE NDMessage (MessageId SERIAL PRIMARY KEY, CabinetId SMALLINT, UserIndex INT, InviteeId INT, Subject VARCHAR(256),
	Description VARCHAR(1024), Sender VARCHAR(64), Receiver TEXT, Owner VARCHAR(64), DispatchTime TIMESTAMP, ReadStatus INT,
	AccessFlag CHAR(1), SenderIndex INT, EventId INT, History INT);
CREATE TABLE NDTravelPlan (TravelPlanId SERIAL PRIMARY KEY, CabinetId SMALLINT, UserIndex INT, FromDate TIMESTAMP,
	ToDate TIMESTAMP, Location VARCHAR(64), CurTimeZone VARCHAR(32));
CREATE TABLE NDFaxTranTable (CustomerFaxId INT, UserIndex INT, MainGroupId INT, DocumentIndex INT, FromUser VARCHAR(64),
	ToName VARCHAR(64), NoOfPages INT, Stage VARCHAR(8), Duration INT, FaxDate VARCHAR(32), Comments VARCHAR(64),
	FromNumber VARCHAR(32), ToNumber VARCHAR(32), CabinetId INT, ErrorLog VARCHAR(64));

-- The answer of a select-form function: each part followed by chr(255).
CREATE FUNCTION NDAnswer(VARIADIC parts TEXT[]) RETURNS TEXT AS $$
	SELECT string_agg(coalesce(p, '') || chr(255), '' ORDER BY n) FROM unnest(parts) WITH ORDINALITY AS t(p, n)
$$ LANGUAGE sql;

-- The user of a cabinet by name (any letter case), null when there is none.
CREATE FUNCTION NDUserIndex(cabinet SMALLINT, name TEXT) RETURNS INT AS $$
	SELECT UserIndex FROM NDUser WHERE CabinetId = cabinet AND UPPER(UserName) = UPPER(name) LIMIT 1
$$ LANGUAGE sql;

-- One mail account a user and cabinet: answers the new ServerNo.
CREATE FUNCTION NDAddMailAccount(name TEXT, cabinet SMALLINT, folder INT, server TEXT, mail TEXT, pass TEXT,
	deleteMsgs TEXT, newMsgOnly TEXT, email TEXT, mainGroup INT) RETURNS TEXT AS $$
DECLARE
	id INT;
BEGIN
	IF EXISTS (SELECT 1 FROM NDMail WHERE UserName = name AND CabinetId = cabinet) THEN
		RETURN NDAnswer('-50173');
	END IF;
	INSERT INTO NDMail (UserName, CabinetId, AttachmentFolderId, ServerIp, MailId, MailPassword, DeleteMsgs, NewMsgOnly, EmailId)
		VALUES (name, cabinet, folder, server, mail, pass, deleteMsgs::INT, newMsgOnly::INT, email) RETURNING ServerNo INTO id;
	RETURN NDAnswer('0', id::TEXT);
END $$ LANGUAGE plpgsql;

-- Registers a cabinet under the next free index: answers that index.
CREATE FUNCTION NDRegisterCabinet(name TEXT, siteName TEXT) RETURNS TEXT AS $$
DECLARE
	id SMALLINT;
BEGIN
	IF EXISTS (SELECT 1 FROM NDCabinet WHERE UPPER(CabinetName) = UPPER(name)) THEN
		RETURN NDAnswer('-50173');
	END IF;
	INSERT INTO NDCabinet VALUES ((SELECT coalesce(max(CabinetIndex), 0) + 1 FROM NDCabinet), name, siteName)
		RETURNING CabinetIndex INTO id;
	RETURN NDAnswer('0', id::TEXT);
END $$ LANGUAGE plpgsql;

-- Adds to a group's used space and document count, sets its name, maximum space and FTS flag.
CREATE FUNCTION NDChangeGroupProperty(cabinet SMALLINT, mainGroup INT, name TEXT, maxSpace INT, addSpace INT, addDocs INT,
	fts TEXT, OUT status INT) AS $$
BEGIN
	UPDATE NDGroup SET GroupName = coalesce(name, GroupName), MaxSpace = NDChangeGroupProperty.maxSpace,
		UsedSpace = UsedSpace + addSpace, NoOfDocs = NoOfDocs + addDocs, FTSFlag = coalesce(fts, FTSFlag)
		WHERE CabinetId = cabinet AND GroupIndex = mainGroup;
	status := CASE WHEN FOUND THEN 0 ELSE -50017 END;
END $$ LANGUAGE plpgsql;

-- An event of a user's calendar: answers its EventId.
CREATE FUNCTION NDAddNewEvent(cabinet SMALLINT, userIndex INT, name TEXT, startDate TEXT, endDate TEXT, type INT,
	duration TEXT, description TEXT, priority INT, accessFlag TEXT, timeZone TEXT, remTime TEXT, remFlag TEXT, location TEXT,
	eventStatus INT, organizationId INT) RETURNS TEXT AS $$
DECLARE
	id INT;
BEGIN
	INSERT INTO NDCalendar (CabinetId, UserIndex, EventName, StartDate, EndDate, Type, Duration, Description, Priority, AccessFlag,
		TimeZone, RemTime, RemFlag, Location, EventStatus, OrganizationId) VALUES (cabinet, userIndex, name,
		startDate::TIMESTAMP, endDate::TIMESTAMP, type, duration, description, priority, accessFlag, timeZone,
		nullif(remTime, 'NULL')::TIMESTAMP, remFlag, location, eventStatus, organizationId) RETURNING EventId INTO id;
	RETURN NDAnswer('0', id::TEXT);
END $$ LANGUAGE plpgsql;

-- The same for a user named in the cabinet.
CREATE FUNCTION NDAddNewEvent(cabinet SMALLINT, userName TEXT, name TEXT, startDate TEXT, endDate TEXT, type INT,
	duration TEXT, description TEXT, priority INT, accessFlag TEXT, timeZone TEXT, remTime TEXT, remFlag TEXT, location TEXT,
	eventStatus INT, organizationId INT, mainGroup INT) RETURNS TEXT AS $$
DECLARE
	userIndex INT := NDUserIndex(cabinet, userName);
BEGIN
	IF userIndex IS NULL THEN
		RETURN NDAnswer('-50003');
	END IF;
	RETURN NDAddNewEvent(cabinet, userIndex, name, startDate, endDate, type, duration, description, priority, accessFlag,
		timeZone, remTime, remFlag, location, eventStatus, organizationId);
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDEditEvent(id INT, cabinet SMALLINT, userIndex INT, name TEXT, startDate TEXT, endDate TEXT, type INT,
	duration TEXT, description TEXT, priority INT, accessFlag TEXT, timeZone TEXT, remTime TEXT, remFlag TEXT, location TEXT,
	eventStatus INT, organizationId INT, OUT status INT) AS $$
BEGIN
	UPDATE NDCalendar SET UserIndex = NDEditEvent.userIndex, EventName = name, StartDate = NDEditEvent.startDate::TIMESTAMP,
		EndDate = NDEditEvent.endDate::TIMESTAMP,
		Type = NDEditEvent.type, Duration = NDEditEvent.duration, Description = NDEditEvent.description,
		Priority = NDEditEvent.priority, AccessFlag = NDEditEvent.accessFlag, TimeZone = NDEditEvent.timeZone,
		RemTime = nullif(NDEditEvent.remTime, 'NULL')::TIMESTAMP, RemFlag = NDEditEvent.remFlag,
		Location = NDEditEvent.location, EventStatus = NDEditEvent.eventStatus, OrganizationId = NDEditEvent.organizationId
		WHERE EventId = id AND CabinetId = cabinet;
	status := CASE WHEN FOUND THEN 0 ELSE -50017 END;
END $$ LANGUAGE plpgsql;

-- The same for a user named in the cabinet.
CREATE FUNCTION NDEditEvent(id INT, cabinet SMALLINT, userName TEXT, name TEXT, startDate TEXT, endDate TEXT, type INT,
	duration TEXT, description TEXT, priority INT, accessFlag TEXT, timeZone TEXT, remTime TEXT, remFlag TEXT, location TEXT,
	eventStatus INT, organizationId INT, mainGroup INT) RETURNS TEXT AS $$
DECLARE
	who INT := NDUserIndex(cabinet, userName);
BEGIN
	IF who IS NULL THEN
		RETURN NDAnswer('-50003');
	END IF;
	RETURN NDAnswer(NDEditEvent(id, cabinet, who, name, startDate, endDate, type, duration, description, priority, accessFlag,
		timeZone, remTime, remFlag, location, eventStatus, organizationId)::TEXT);
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDDeleteEvent(id INT) RETURNS TEXT AS $$
BEGIN
	DELETE FROM NDCalendar WHERE EventId = id;
	IF NOT FOUND THEN
		RETURN NDAnswer('-50017');
	END IF;
	DELETE FROM NDInvitee WHERE EventId = id;
	RETURN NDAnswer('0');
END $$ LANGUAGE plpgsql;

-- Adds the invitees of a meeting (a comma list of user names) to the meeting of the organizer's
-- event: each gets an event of his own (OrganizationId the organizer's event, EventStatus 1,
-- pending), an invitee row (status P) and a message. Answers the names that are no user.
CREATE FUNCTION NDInviteToMeeting(meeting INT, cabinet SMALLINT, organizer INT, users TEXT, description TEXT, startDate TEXT,
	endDate TEXT, type INT, duration TEXT, priority INT, accessFlag TEXT, timeZone TEXT, remTime TEXT, remFlag TEXT,
	message TEXT, dispatchTime TEXT) RETURNS TEXT AS $$
DECLARE
	name TEXT;
	invitee INT;
	event INT;
	wrong TEXT := '';
BEGIN
	FOREACH name IN ARRAY string_to_array(coalesce(users, ''), ',') LOOP
		name := trim(name);
		CONTINUE WHEN name = '';
		invitee := NDUserIndex(cabinet, name);
		IF invitee IS NULL THEN
			wrong := wrong || CASE WHEN wrong = '' THEN '' ELSE ',' END || name;
			CONTINUE;
		END IF;
		event := split_part(NDAddNewEvent(cabinet, invitee, description, startDate, endDate, type, duration, description, priority,
			accessFlag, timeZone, remTime, remFlag, '', 1, meeting), chr(255), 2)::INT;
		INSERT INTO NDInvitee (EventId, InviteeName, InviteeStatus) VALUES (meeting, name, 'P');
		INSERT INTO NDMessage (CabinetId, UserIndex, InviteeId, Subject, Description, Sender, Receiver, Owner, DispatchTime,
			ReadStatus, AccessFlag, SenderIndex, EventId, History) VALUES (cabinet, invitee, 0, description, message,
			(SELECT UserName FROM NDUser WHERE CabinetId = cabinet AND UserIndex = organizer), name, name,
			dispatchTime::TIMESTAMP, 1, 'P', organizer, event, 0);
	END LOOP;
	RETURN wrong;
END $$ LANGUAGE plpgsql;

-- A meeting: the organizer's event (its own OrganizationId) and the invitees' (NDInviteToMeeting).
CREATE FUNCTION NDAddNewMeeting(cabinet SMALLINT, organizer INT, mainGroup INT, users TEXT, description TEXT, startDate TEXT,
	endDate TEXT, type INT, duration TEXT, priority INT, accessFlag TEXT, timeZone TEXT, remTime TEXT, remFlag TEXT,
	message TEXT, dispatchTime TEXT) RETURNS TEXT AS $$
DECLARE
	meeting INT;
BEGIN
	meeting := split_part(NDAddNewEvent(cabinet, organizer, description, startDate, endDate, type, duration, description,
		priority, accessFlag, timeZone, remTime, remFlag, '', 0, 0), chr(255), 2)::INT;
	UPDATE NDCalendar SET OrganizationId = meeting WHERE EventId = meeting;
	RETURN NDAnswer('0', NDInviteToMeeting(meeting, cabinet, organizer, users, description, startDate, endDate, type, duration,
		priority, accessFlag, timeZone, remTime, remFlag, message, dispatchTime));
END $$ LANGUAGE plpgsql;

-- Changes a meeting and the events of its invitees, invites the new users and takes the deleted
-- users' events and invitee rows away. Answers the new names that are no user.
CREATE FUNCTION NDEditMeeting(meeting INT, cabinet SMALLINT, organizer INT, mainGroup INT, newUsers TEXT, oldUsers TEXT,
	deletedUsers TEXT, description TEXT, startDate TEXT, endDate TEXT, type INT, duration TEXT, priority INT, accessFlag TEXT,
	timeZone TEXT, remTime TEXT, remFlag TEXT, message TEXT, dispatchTime TEXT) RETURNS TEXT AS $$
DECLARE
	name TEXT;
BEGIN
	UPDATE NDCalendar SET EventName = NDEditMeeting.description, Description = NDEditMeeting.description,
		StartDate = NDEditMeeting.startDate::TIMESTAMP, EndDate = NDEditMeeting.endDate::TIMESTAMP, Type = NDEditMeeting.type, Duration = NDEditMeeting.duration,
		Priority = NDEditMeeting.priority, AccessFlag = NDEditMeeting.accessFlag, TimeZone = NDEditMeeting.timeZone,
		RemTime = nullif(NDEditMeeting.remTime, 'NULL')::TIMESTAMP, RemFlag = NDEditMeeting.remFlag
		WHERE OrganizationId = meeting AND CabinetId = cabinet;
	IF NOT FOUND THEN
		RETURN NDAnswer('-50017');
	END IF;
	FOREACH name IN ARRAY string_to_array(coalesce(deletedUsers, ''), ',') LOOP
		DELETE FROM NDCalendar WHERE OrganizationId = meeting AND EventId <> meeting
			AND UserIndex = NDUserIndex(cabinet, trim(name));
		DELETE FROM NDInvitee WHERE EventId = meeting AND UPPER(InviteeName) = UPPER(trim(name));
	END LOOP;
	RETURN NDAnswer('0', NDInviteToMeeting(meeting, cabinet, organizer, newUsers, description, startDate, endDate, type, duration,
		priority, accessFlag, timeZone, remTime, remFlag, message, dispatchTime));
END $$ LANGUAGE plpgsql;

-- Deletes a meeting: its events, invitee rows and the invitations' messages.
CREATE FUNCTION NDDeleteMeeting(cabinet SMALLINT, meeting INT, dispatchTime TEXT) RETURNS TEXT AS $$
BEGIN
	DELETE FROM NDMessage WHERE EventId IN (SELECT EventId FROM NDCalendar WHERE OrganizationId = meeting AND CabinetId = cabinet);
	DELETE FROM NDCalendar WHERE OrganizationId = meeting AND CabinetId = cabinet;
	IF NOT FOUND THEN
		RETURN NDAnswer('-50017');
	END IF;
	DELETE FROM NDInvitee WHERE EventId = meeting;
	RETURN NDAnswer('0');
END $$ LANGUAGE plpgsql;

-- An invitee's answer: the invitee's status and the status of the invitee's event.
CREATE FUNCTION NDAcceptRejectMeeting(invitee INT, event INT, inviteeStatus TEXT, eventStatus TEXT) RETURNS TEXT AS $$
BEGIN
	UPDATE NDInvitee SET InviteeStatus = NDAcceptRejectMeeting.inviteeStatus WHERE InviteeId = invitee;
	IF NOT FOUND THEN
		RETURN NDAnswer('-50017');
	END IF;
	UPDATE NDCalendar SET EventStatus = NDAcceptRejectMeeting.eventStatus::INT WHERE EventId = event;
	RETURN NDAnswer(CASE WHEN FOUND THEN '0' ELSE '-50017' END);
END $$ LANGUAGE plpgsql;

-- One invitee a name (any letter case) and event.
CREATE FUNCTION NDAddNewInvitee(event INT, name TEXT, inviteeStatus TEXT, OUT status INT, OUT id INT) AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM NDInvitee WHERE EventId = event AND UPPER(InviteeName) = UPPER(name)) THEN
		status := -50173;
		RETURN;
	END IF;
	INSERT INTO NDInvitee (EventId, InviteeName, InviteeStatus) VALUES (event, name, inviteeStatus) RETURNING InviteeId INTO id;
	status := 0;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDEditInvitee(invitee INT, event INT, name TEXT, inviteeStatus TEXT, OUT status INT) AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM NDInvitee WHERE EventId = event AND UPPER(InviteeName) = UPPER(name) AND InviteeId <> invitee) THEN
		status := -50173;
		RETURN;
	END IF;
	UPDATE NDInvitee SET EventId = event, InviteeName = name, InviteeStatus = NDEditInvitee.inviteeStatus WHERE InviteeId = invitee;
	status := CASE WHEN FOUND THEN 0 ELSE -50017 END;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDDeleteInvitee(invitee INT, OUT status INT) AS $$
BEGIN
	DELETE FROM NDInvitee WHERE InviteeId = invitee;
	status := CASE WHEN FOUND THEN 0 ELSE -50017 END;
END $$ LANGUAGE plpgsql;

-- An invitation of a mail address to a folder or document: the user name is the address's part
-- before the @, the password and the Guid are new. Answers the invitation's row.
CREATE FUNCTION NDInvite(cabinet SMALLINT, mail TEXT, expiry TEXT, folder INT, document INT, note TEXT, invitedBy INT,
	mainGroup INT, startDate TEXT, days INT) RETURNS NDInvitation AS $$
	INSERT INTO NDInvitation (MainGroupId, CabinetId, InvitedByUser, Email, UserName, Password, ExpiryDate, FolderIndex,
		DocumentIndex, Comment, Guid, StartDate, Duration) VALUES (mainGroup, cabinet, invitedBy, trim(mail),
		split_part(trim(mail), '@', 1), substr(md5(random()::TEXT), 1, 8), expiry::TIMESTAMP, folder, document, note,
		md5(random()::TEXT || clock_timestamp()::TEXT), startDate::TIMESTAMP, days) RETURNING *
$$ LANGUAGE sql;

CREATE FUNCTION NDInviteUser(cabinet SMALLINT, mail TEXT, expiry TEXT, folder INT, document INT, note TEXT, invitedBy INT,
	mainGroup INT, startDate TEXT, days INT, OUT status INT) AS $$
BEGIN
	PERFORM NDInvite(cabinet, mail, expiry, folder, document, note, invitedBy, mainGroup, startDate, days);
	status := 0;
END $$ LANGUAGE plpgsql;

-- Invites each address of a list (each followed by chr(255)). Answers, for each, its address,
-- user name, password, Guid and duration, each followed by chr(255), and then chr(254).
CREATE FUNCTION NDInviteUserList(cabinet SMALLINT, expiry TEXT, folder INT, document INT, note TEXT, invitedBy INT,
	mainGroup INT, startDate TEXT, days INT, mails TEXT) RETURNS TEXT AS $$
DECLARE
	mail TEXT;
	invited NDInvitation;
	list TEXT := '';
BEGIN
	FOREACH mail IN ARRAY string_to_array(mails, chr(255)) LOOP
		CONTINUE WHEN trim(mail) = '';
		invited := NDInvite(cabinet, mail, expiry, folder, document, note, invitedBy, mainGroup, startDate, days);
		list := list || NDAnswer(invited.Email, invited.UserName, invited.Password, invited.Guid, invited.Duration::TEXT) || chr(254);
	END LOOP;
	RETURN '0' || chr(255) || list;
END $$ LANGUAGE plpgsql;

-- Gives an invitation a new duration from now: answers its address and document, as
-- "<address>#<document index>".
CREATE FUNCTION NDChangeInvitedUser(invitation TEXT, days INT, now TEXT) RETURNS TEXT AS $$
DECLARE
	invited NDInvitation;
BEGIN
	UPDATE NDInvitation SET Duration = days, StartDate = now::TIMESTAMP WHERE trim(Guid) = trim(invitation) RETURNING * INTO invited;
	IF NOT FOUND THEN
		RETURN NDAnswer('-50017');
	END IF;
	RETURN NDAnswer('0', invited.Email || '#' || invited.DocumentIndex);
END $$ LANGUAGE plpgsql;

-- A message from a user to each user of its comma list of receivers (or to all, shared, with
-- the access flag S). Answers the new MessageId and the receivers that are no user.
CREATE FUNCTION NDAddNewMessage(cabinet SMALLINT, mainGroup INT, receivers TEXT, subject TEXT, description TEXT, sender TEXT,
	dispatchTime TEXT, accessFlag TEXT, senderIndex INT) RETURNS TEXT AS $$
DECLARE
	name TEXT;
	receiver INT;
	id INT;
	wrong TEXT := '';
BEGIN
	IF UPPER(accessFlag) = 'S' THEN
		INSERT INTO NDMessage (CabinetId, UserIndex, InviteeId, Subject, Description, Sender, Receiver, Owner, DispatchTime,
			ReadStatus, AccessFlag, SenderIndex, EventId, History) VALUES (cabinet, senderIndex, 0, subject, description, sender,
			receivers, sender, dispatchTime::TIMESTAMP, 1, 'S', senderIndex, 0, 0) RETURNING MessageId INTO id;
		RETURN NDAnswer('0', id::TEXT, '');
	END IF;
	FOREACH name IN ARRAY string_to_array(coalesce(receivers, ''), ',') LOOP
		name := trim(name);
		CONTINUE WHEN name = '';
		receiver := NDUserIndex(cabinet, name);
		IF receiver IS NULL THEN
			wrong := wrong || CASE WHEN wrong = '' THEN '' ELSE ',' END || name;
			CONTINUE;
		END IF;
		INSERT INTO NDMessage (CabinetId, UserIndex, InviteeId, Subject, Description, Sender, Receiver, Owner, DispatchTime,
			ReadStatus, AccessFlag, SenderIndex, EventId, History) VALUES (cabinet, receiver, 0, subject, description, sender,
			receivers, name, dispatchTime::TIMESTAMP, 1, accessFlag, senderIndex, 0, 0) RETURNING MessageId INTO id;
	END LOOP;
	RETURN NDAnswer('0', coalesce(id::TEXT, '0'), wrong);
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDEditMessage(id INT, cabinet SMALLINT, userIndex INT, inviteeId INT, subject TEXT, description TEXT,
	sender TEXT, receiver TEXT, owner TEXT, dispatchTime TEXT, readStatus INT, accessFlag TEXT, senderIndex INT, eventId INT,
	history INT, OUT status INT) AS $$
BEGIN
	UPDATE NDMessage SET CabinetId = cabinet, UserIndex = NDEditMessage.userIndex, InviteeId = NDEditMessage.inviteeId,
		Subject = NDEditMessage.subject, Description = NDEditMessage.description, Sender = NDEditMessage.sender,
		Receiver = NDEditMessage.receiver, Owner = NDEditMessage.owner, DispatchTime = NDEditMessage.dispatchTime::TIMESTAMP,
		ReadStatus = NDEditMessage.readStatus, AccessFlag = NDEditMessage.accessFlag, SenderIndex = NDEditMessage.senderIndex,
		EventId = NDEditMessage.eventId, History = NDEditMessage.history WHERE MessageId = id;
	status := CASE WHEN FOUND THEN 0 ELSE -50017 END;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDDeleteMessage(id INT) RETURNS TEXT AS $$
BEGIN
	DELETE FROM NDMessage WHERE MessageId = id;
	RETURN NDAnswer(CASE WHEN FOUND THEN '0' ELSE '-50017' END);
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDAddNewTravelPlan(cabinet SMALLINT, userIndex INT, fromDate TEXT, toDate TEXT, location TEXT, timeZone TEXT)
	RETURNS TEXT AS $$
DECLARE
	id INT;
BEGIN
	INSERT INTO NDTravelPlan (CabinetId, UserIndex, FromDate, ToDate, Location, CurTimeZone) VALUES (cabinet, userIndex,
		fromDate::TIMESTAMP, toDate::TIMESTAMP, location, timeZone) RETURNING TravelPlanId INTO id;
	RETURN NDAnswer('0', id::TEXT);
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDEditTravelPlan(id INT, cabinet SMALLINT, userIndex INT, fromDate TEXT, toDate TEXT, location TEXT,
	timeZone TEXT) RETURNS TEXT AS $$
BEGIN
	UPDATE NDTravelPlan SET FromDate = NDEditTravelPlan.fromDate::TIMESTAMP, ToDate = NDEditTravelPlan.toDate::TIMESTAMP, Location = NDEditTravelPlan.location,
		CurTimeZone = timeZone WHERE TravelPlanId = id AND CabinetId = cabinet AND NDTravelPlan.UserIndex = NDEditTravelPlan.userIndex;
	RETURN NDAnswer(CASE WHEN FOUND THEN '0' ELSE '-50017' END);
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDDeleteTravelPlan(id INT) RETURNS TEXT AS $$
BEGIN
	DELETE FROM NDTravelPlan WHERE TravelPlanId = id;
	RETURN NDAnswer(CASE WHEN FOUND THEN '0' ELSE '-50017' END);
END $$ LANGUAGE plpgsql;

-- A user's saved query, one a type and name.
CREATE FUNCTION NDAddUserQuery(userIndex INT, cabinet SMALLINT, queryType TEXT, queryName TEXT, queryText TEXT) RETURNS TEXT AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM NDUserQuery q WHERE q.UserIndex = NDAddUserQuery.userIndex AND q.CabinetId = cabinet
			AND q.QueryType = NDAddUserQuery.queryType AND q.QueryName = NDAddUserQuery.queryName) THEN
		RETURN NDAnswer('-50173');
	END IF;
	INSERT INTO NDUserQuery VALUES (userIndex, cabinet, queryType, queryName, queryText);
	RETURN NDAnswer('0');
END $$ LANGUAGE plpgsql;

CREATE FUNCTION NDDeleteUserQuery(userIndex INT, cabinet SMALLINT, queryType TEXT, queryName TEXT) RETURNS TEXT AS $$
BEGIN
	DELETE FROM NDUserQuery q WHERE q.UserIndex = NDDeleteUserQuery.userIndex AND q.CabinetId = cabinet
		AND q.QueryType = NDDeleteUserQuery.queryType AND q.QueryName = NDDeleteUserQuery.queryName;
	RETURN NDAnswer(CASE WHEN FOUND THEN '0' ELSE '-50017' END);
END $$ LANGUAGE plpgsql;
