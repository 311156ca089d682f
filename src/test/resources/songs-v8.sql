-- A song database as an app of schema version 8 left it, for the upgrade test.
CREATE TABLE GS_SETTING (_id INTEGER PRIMARY KEY, val TEXT);
CREATE TABLE GS_LANG (lang_id INTEGER NOT NULL, lang_sign TEXT NOT NULL, lang_name_eng TEXT NOT NULL, lang_name_rus TEXT NOT NULL, PRIMARY KEY (lang_id));
CREATE TABLE GS_AUTHORS (author_guid_lo_id INTEGER NOT NULL, author_guid_hi_id INTEGER NOT NULL, author_name TEXT, author_system INTEGER NOT NULL DEFAULT(0), author_hidden INTEGER, PRIMARY KEY (author_guid_lo_id,author_guid_hi_id));
CREATE TABLE GS_SONGS (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, song_lang_id INTEGER NOT NULL, song_name TEXT, text TEXT, comments TEXT, sender TEXT, delay INTEGER NOT NULL DEFAULT(12), duration INTEGER NOT NULL DEFAULT(130), my_rating INTEGER NOT NULL DEFAULT(0), transpose_num INTEGER NOT NULL DEFAULT(0), song_system INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (song_guid_lo_id,song_guid_hi_id));
CREATE TABLE GS_SA (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, author_guid_lo_id INTEGER NOT NULL, author_guid_hi_id INTEGER NOT NULL, song_rating INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (song_guid_lo_id,song_guid_hi_id,author_guid_lo_id,author_guid_hi_id));
CREATE TABLE GS_FAVOURITES (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, author_guid_lo_id INTEGER NOT NULL, author_guid_hi_id INTEGER NOT NULL);
INSERT INTO GS_SETTING VALUES (1, '8'), (4, '1');
INSERT INTO GS_LANG VALUES (1, 'ru', 'Russian', 'Русский');
INSERT INTO GS_AUTHORS VALUES (1, 1, 'Дворовый ансамбль', 1, NULL);
INSERT INTO GS_SONGS (song_guid_lo_id, song_guid_hi_id, song_lang_id, song_name, text, song_system) VALUES (1, 2, 1, 'Костёр у реки', '>Am Dm
Горит костёр у тихой реки', 1);
INSERT INTO GS_SA (song_guid_lo_id, song_guid_hi_id, author_guid_lo_id, author_guid_hi_id) VALUES (1, 2, 1, 1);
INSERT INTO GS_FAVOURITES VALUES (1, 2, 1, 1);
