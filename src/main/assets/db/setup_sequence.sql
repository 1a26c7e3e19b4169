# Sets the AUTOINCREMENT counter of table %1$s to %2$d, so new ids continue after it.
DELETE FROM sqlite_sequence WHERE name = '%1$s'
INSERT INTO sqlite_sequence (name, seq) VALUES ('%1$s', %2$d)
