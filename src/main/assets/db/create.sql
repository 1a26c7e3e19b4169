# Schema of dordara.sqlite: one statement a line; each line is a format pattern, so no bare percent sign.
CREATE TABLE location (id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT, latitude REAL, longitude REAL, accuracy REAL, altitude REAL, speed REAL, bearing REAL, fix_time INTEGER, created_at DATETIME)
CREATE TABLE place (id INTEGER PRIMARY KEY AUTOINCREMENT, location_id INTEGER, latitude REAL, longitude REAL, accuracy REAL, name TEXT, classification TEXT, last_visit INTEGER DEFAULT 0, created_at DATETIME, updated_at DATETIME)
CREATE TABLE trip (id INTEGER PRIMARY KEY AUTOINCREMENT, from_place_id INTEGER, to_place_id INTEGER, from_latitude REAL DEFAULT -1, from_longitude REAL DEFAULT -1, from_accuracy REAL, to_latitude REAL DEFAULT -1, to_longitude REAL DEFAULT -1, to_accuracy REAL, distance REAL DEFAULT 0, duration INTEGER DEFAULT 0, fuel_consumption REAL DEFAULT 0, start_time DATETIME, end_time DATETIME, created_at DATETIME, updated_at DATETIME)
CREATE TABLE visit (id INTEGER PRIMARY KEY AUTOINCREMENT, place_id INTEGER, trip_id INTEGER, duration INTEGER DEFAULT 0, start_time DATETIME, end_time DATETIME, created_at DATETIME, updated_at DATETIME)
CREATE TABLE event_log (id INTEGER PRIMARY KEY AUTOINCREMENT, source TEXT, event TEXT, info TEXT, created DATETIME)
CREATE TABLE landmark (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, key TEXT, info TEXT, location_id INTEGER, created_at DATETIME)
CREATE TABLE obd (id INTEGER PRIMARY KEY AUTOINCREMENT, vin TEXT, pid TEXT, value REAL, data TEXT, created_at DATETIME)
