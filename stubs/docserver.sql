-- Stand-in for the document server's own database (not available here): the tables of a cabinet
-- that transferpurgecompact reaches through NGDBConnection (-Djts.db.url, README), on PostgreSQL.
-- dual is the one-row table that its SQL selects from.
CREATE TABLE dual (dummy CHAR(1));
INSERT INTO dual VALUES ('X');
-- Documents copied to a new volume, one row a document.
CREATE TABLE PDBTRANSDOCTOVOL (DocId INT PRIMARY KEY, CsvName VARCHAR(64), VolumeId INT, VolBlock INT, DocSize BIGINT,
	Status VARCHAR(8));
CREATE TABLE PDBDOCUMENTVERSION (DocumentIndex INT, VersionNumber VARCHAR(16), ImageIndex INT, VolumeIndex INT,
	PRIMARY KEY (DocumentIndex, VersionNumber));
-- The image server's documents: the block of each on its volume.
CREATE TABLE isdoc (DocIndex INT, VolumeId INT, VolBlockId INT, PRIMARY KEY (VolumeId, DocIndex));
