-- The bundled song database. build/resources.py runs this script into an SQLite file and packs it
-- gzipped as assets/songs.zip, which SongDatabase copies to songs.db on first run.
-- Schema version 35 (GS_SETTING _id 1): DbMigrator takes it on to 41 after the copy.
-- Guids are stored as two integers (hi = most, lo = least significant bits).

CREATE TABLE GS_SETTING (_id INTEGER PRIMARY KEY, val TEXT);
CREATE TABLE GS_LANG2 (lang_id INTEGER NOT NULL, lang_sign TEXT NOT NULL, lang_name_eng TEXT NOT NULL, lang_name_loc TEXT NOT NULL, lang_removed INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (lang_id));
CREATE TABLE GS_AUTHORS2 (author_guid_lo_id INTEGER NOT NULL,author_guid_hi_id INTEGER NOT NULL,author_name TEXT,author_system INTEGER NOT NULL DEFAULT(0),author_hidden INTEGER NOT NULL DEFAULT(0),author_abusive INTEGER NOT NULL DEFAULT(0),author_lang_id INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (author_guid_lo_id,author_guid_hi_id));
CREATE INDEX I_HIDDEN ON GS_AUTHORS2(author_hidden);
CREATE TABLE GS_SONGS2 (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, song_lang_id INTEGER NOT NULL,song_name TEXT, text TEXT, comments TEXT, sender TEXT, delay INTEGER NOT NULL DEFAULT(12), duration INTEGER NOT NULL DEFAULT(130), my_rating INTEGER NOT NULL DEFAULT(0), transpose_num INTEGER NOT NULL DEFAULT(0), song_system INTEGER NOT NULL DEFAULT(0),song_modified INTEGER NOT NULL DEFAULT(0),song_abusive INTEGER NOT NULL DEFAULT(0),song_hidden INTEGER NOT NULL DEFAULT(0),song_notation INTEGER NOT NULL DEFAULT(0),song_uploaded INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (song_guid_lo_id,song_guid_hi_id));
CREATE INDEX I_LHA on GS_SONGS2 (song_lang_id ASC, song_abusive ASC, song_hidden ASC);
CREATE INDEX I_SYS on GS_SONGS2 (song_system);
CREATE TABLE GS_SA (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, author_guid_lo_id INTEGER NOT NULL, author_guid_hi_id INTEGER NOT NULL, song_rating INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (song_guid_lo_id,song_guid_hi_id,author_guid_lo_id,author_guid_hi_id));
CREATE TABLE GS_SONG_EXT (se_guid_lo_id INTEGER NOT NULL, se_guid_hi_id INTEGER NOT NULL, se_is_fav INTEGER NOT NULL DEFAULT(0), se_duration INTEGER, se_font INTEGER, se_my_rating INTEGER, se_transpose_num INTEGER, se_audio_link TEXT, se_sync INTEGER NOT NULL DEFAULT(0), se_nots TEXT, PRIMARY KEY (se_guid_lo_id,se_guid_hi_id) on conflict replace);
CREATE INDEX I_IS_FAV ON GS_SONG_EXT(se_is_fav);
CREATE TABLE GS_AUTHOR_EXT (ae_guid_lo_id INTEGER NOT NULL, ae_guid_hi_id INTEGER NOT NULL, ae_removed INTEGER NOT NULL DEFAULT(1), ae_sync INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (ae_guid_lo_id,ae_guid_hi_id) on conflict replace);
CREATE TABLE GS_FOLDERS (folder_id INTEGER PRIMARY KEY, folder_name TEXT, folder_sync INTEGER NOT NULL DEFAULT(0), folder_removed INTEGER NOT NULL DEFAULT(0), folder_virtual INTEGER NOT NULL DEFAULT(0));
CREATE TABLE GS_PLAYLISTS (song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, pl_folder_id INTEGER NOT NULL, pl_num INTEGER NOT NULL, pl_sync INTEGER NOT NULL DEFAULT(0), pl_removed INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (song_guid_lo_id,song_guid_hi_id,pl_folder_id) on conflict replace);
CREATE TABLE GS_COMMENTS (comment_guid_lo_id INTEGER NOT NULL, comment_guid_hi_id INTEGER NOT NULL, comment_created INTEGER NOT NULL, comment_modified INTEGER NOT NULL, comment_user_name TEXT, comment_text TEXT, PRIMARY KEY (comment_guid_lo_id,comment_guid_lo_id,comment_created) on conflict replace);
CREATE TABLE GS_URLS (url_id INTEGER NOT NULL, url_guid_lo_id INTEGER NOT NULL, url_guid_hi_id INTEGER NOT NULL, url_modified INTEGER NOT NULL, url_url TEXT, url_title TEXT, PRIMARY KEY (url_id) on conflict replace);
CREATE TABLE GS_ACCORDS (accord_id INTEGER NOT NULL, accord_type INTEGER NOT NULL, accord_notation INTEGER NOT NULL, accord_name TEXT NOT NULL, accord_layout1 TEXT NOT NULL, accord_layout2 TEXT, accord_layout3 TEXT, accord_layout4 TEXT, accord_layout5 TEXT, accord_layout6 TEXT, accord_layout7 TEXT, accord_layout8 TEXT, accord_layout9 TEXT, accord_layout10 TEXT, accord_layout11 TEXT, accord_layout12 TEXT, accord_layout13 TEXT, accord_layout14 TEXT, accord_layout15 TEXT, PRIMARY KEY (accord_id));
CREATE TABLE GS_NEWS (news_group INTEGER NOT NULL, news_text TEXT NOT NULL, news_url1 TEXT, news_url2 TEXT, news_readed INTEGER NOT NULL, news_lang INTEGER NOT NULL DEFAULT(1), PRIMARY KEY (news_group));
CREATE TABLE GS_NICKNAMES (nickname_guid_lo_id INTEGER NOT NULL, nickname_guid_hi_id INTEGER NOT NULL, nickname_name TEXT NOT NULL, PRIMARY KEY (nickname_guid_lo_id,nickname_guid_hi_id,nickname_name) on conflict replace);
CREATE TABLE GS_HISTORY (author_guid_lo_id INTEGER NOT NULL, author_guid_hi_id INTEGER NOT NULL, song_guid_lo_id INTEGER NOT NULL, song_guid_hi_id INTEGER NOT NULL, h_date INTEGER NOT NULL DEFAULT(0), PRIMARY KEY (author_guid_lo_id,author_guid_hi_id,song_guid_lo_id,song_guid_hi_id) on conflict replace);

-- EDbVersion
INSERT INTO GS_SETTING VALUES (1, '35');

INSERT INTO GS_LANG2 (lang_id, lang_sign, lang_name_eng, lang_name_loc) VALUES
  (1, 'ru', 'Russian', 'Русский'),
  (2, 'en', 'English', 'English');

-- Catalogue authors (author_system=1); the lo part of the guid numbers them. Guids differ in their hi
-- parts too, as random ones do: the lists' selection tells rows apart by the hi part.
INSERT INTO GS_AUTHORS2 (author_guid_lo_id, author_guid_hi_id, author_name, author_system, author_lang_id) VALUES
  (1, 1, 'Дворовый ансамбль', 1, 1),
  (2, 2, 'Лесные барды', 1, 1),
  (3, 3, 'The Harbour Lights', 1, 2);

-- Chord lines start with '>'.
INSERT INTO GS_SONGS2 (song_guid_lo_id, song_guid_hi_id, song_lang_id, song_name, text, song_system) VALUES
  (1, 2, 1, 'Костёр у реки', '>Am        Dm
Горит костёр у тихой реки,
>E                 Am
И песня плывёт до утра.
>C          G
Над водой огоньки,
>E             Am
Нам вставать не пора.', 1),
  (2, 3, 1, 'Дорога домой', '>C         G
Дорога ведёт нас домой,
>Am        Em
Сквозь поле и лес голубой.
>F         C
Мы с тобой по пути,
>G         C
Только ёлки в пыли.', 1),
  (3, 4, 1, 'Осенний вальс', '>Em        Am
Листья кружат над рекой,
>D         G
Осень машет рукой.', 1),
  (4, 5, 2, 'Harbour Song', '>G         C
The boats come home at night,
>D         G
The harbour lights are bright.
>Em        C
Sing along, my friend,
>D         G
Until the evening ends.', 1);

INSERT INTO GS_SA (song_guid_lo_id, song_guid_hi_id, author_guid_lo_id, author_guid_hi_id) VALUES
  (1, 2, 1, 1),
  (2, 3, 1, 1),
  (3, 4, 2, 2),
  (4, 5, 3, 3);

-- Acoustic guitar (accord_type 1), notation 0 (the lookups read notations 0 and 1). A layout gives
-- the fret of each string from low E up, x for a string not played.
INSERT INTO GS_ACCORDS (accord_id, accord_type, accord_notation, accord_name, accord_layout1, accord_layout2) VALUES
  (1, 1, 0, 'Am', 'x02210', '577555'),
  (2, 1, 0, 'C', 'x32010', NULL),
  (3, 1, 0, 'D', 'xx0232', NULL),
  (4, 1, 0, 'Dm', 'xx0231', NULL),
  (5, 1, 0, 'E', '022100', NULL),
  (6, 1, 0, 'Em', '022000', NULL),
  (7, 1, 0, 'F', '133211', NULL),
  (8, 1, 0, 'G', '320003', NULL);

-- The other instruments whose diagrams AccordImageFactory draws (the guitalele's chords are the
-- guitar's, transposed), a character per string as above, from the lowest string up: 4 for the
-- ukulele (G C E A), 3 for the balalaikas, 7 for the Russian guitar (D G B D G B D). The diagram
-- shows four frets from three below the last string's, so the frets stay within them.
INSERT INTO GS_ACCORDS (accord_id, accord_type, accord_notation, accord_name, accord_layout1) VALUES
  (9, 2, 0, 'Am', '2000'),
  (10, 2, 0, 'C', '0003'),
  (11, 2, 0, 'G', '0232'),
  (12, 3, 0, 'D', '255'),
  (13, 3, 0, 'E', '042'),
  (14, 3, 0, 'G', '332'),
  (15, 4, 0, 'Am', '002'),
  (16, 4, 0, 'C', '000'),
  (17, 4, 0, 'G', '234'),
  (18, 5, 0, 'A', '234'),
  (19, 5, 0, 'D', '000'),
  (20, 5, 0, 'Em', '212'),
  (21, 7, 0, 'Am', '2212212'),
  (22, 7, 0, 'C', 'x012012'),
  (23, 7, 0, 'G', '0000000');
