-- Table that the Database tab's "Sync" writes, one row per track list.
-- Its name goes into dbTable in lansatix.properties (here: tracks).
CREATE TABLE tracks (
  Id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Title TEXT,
  Filename VARCHAR(255) NOT NULL,
  GprTrack LONGTEXT,
  GprTimeStamp BIGINT,
  KmlTrack LONGBLOB,
  KmlSpeed LONGBLOB,
  KmlSlope LONGBLOB,
  KmlHeight LONGBLOB,
  KmlTimeline LONGBLOB
);
