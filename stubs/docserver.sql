-- Stand-in for the document server's own database (not available here): the tables of a cabinet
-- that transferpurgecompact reaches through NGDBConnection (-Djts.db.url, README), on H2 in its
-- Oracle mode, which has the one-row table dual that its SQL selects from. The URL's INIT runs this
-- at each connection, so each table is made only once.
-- Documents copied to a new volume, one row a document.
CREATE TABLE IF NOT EXISTS PDBTRANSDOCTOVOL (DocId INT PRIMARY KEY, CsvName VARCHAR(64), VolumeId INT, VolBlock INT, DocSize BIGINT,
	Status VARCHAR(8));
CREATE TABLE IF NOT EXISTS PDBDOCUMENTVERSION (DocumentIndex INT, VersionNumber VARCHAR(16), ImageIndex INT, VolumeIndex INT,
	PRIMARY KEY (DocumentIndex, VersionNumber));
-- The image server's documents: the block of each on its volume.
CREATE TABLE IF NOT EXISTS isdoc (DocIndex INT, VolumeId INT, VolBlockId INT, PRIMARY KEY (VolumeId, DocIndex));
