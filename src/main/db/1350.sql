-- Source of the bundled database of data source 1350 ("OL Shows Android").
-- Built into src/main/assets/db/dbsCompressed.zip as 1350.db (see README, "The app's data").
-- Dates are GMT text, yyyy-MM-dd HH:mm:ss, as the app's filters compare them.
-- Feed, image and video addresses are on the content server stand-in (stubs/content, port 8000).
CREATE TABLE __meta_data (key TEXT, value TEXT);
INSERT INTO __meta_data VALUES ('createdAt', '2026-12-01 00:00:00 +0000');
INSERT INTO __meta_data VALUES ('updatedAt', '2026-12-01 00:00:00 +0000');

CREATE TABLE show (id TEXT, showname TEXT, titlebar TEXT, logopath TEXT, logopathonair TEXT,
                   photofeed TEXT, mobilesignup TEXT, hashtag TEXT);
INSERT INTO show VALUES ('1', 'Morning Talk', 'Morning Talk', 'mf_523_9688.png', 'mf_523_9689.png', 'http://localhost:8000/galleries/morning-talk.xml', 'Text TALK to 55555 for chat reminders.', '#morningtalk');
INSERT INTO show VALUES ('2', 'Style Hour', 'Style Hour', 'mf_523_9694.png', 'mf_523_9696.png', 'http://localhost:8000/galleries/style-hour.xml', 'Text STYLE to 55555 for chat reminders.', '#stylehour');
INSERT INTO show VALUES ('3', 'Night Dish', 'Night Dish', 'mf_523_9700.png', 'mf_523_9708.png', 'http://localhost:8000/galleries/night-dish.xml', 'Text DISH to 55555 for chat reminders.', '#nightdish');

-- Morning Talk's marathon (event 5) is on air now; the others are upcoming (2090s) or past.
CREATE TABLE event (id TEXT, showid TEXT, starttime TEXT, endtime TEXT);
INSERT INTO event VALUES ('1', '1', '2090-01-07 13:00:00', '2090-01-07 14:00:00');
INSERT INTO event VALUES ('2', '2', '2090-01-08 18:00:00', '2090-01-08 19:00:00');
INSERT INTO event VALUES ('3', '3', '2090-01-09 02:00:00', '2090-01-09 03:00:00');
INSERT INTO event VALUES ('4', '1', '2011-06-01 13:00:00', '2011-06-01 14:00:00');
INSERT INTO event VALUES ('5', '1', '2020-01-01 00:00:00', '2099-01-01 00:00:00');
INSERT INTO event VALUES ('6', '1', '2026-11-30 13:00:00', '2026-11-30 14:00:00');
INSERT INTO event VALUES ('7', '2', '2026-11-25 18:00:00', '2026-11-25 19:00:00');
INSERT INTO event VALUES ('8', '3', '2026-11-28 02:00:00', '2026-11-28 03:00:00');

CREATE TABLE video (id TEXT, showid TEXT, title TEXT, playstartdate TEXT, url TEXT, image TEXT);
INSERT INTO video VALUES ('1', '1', 'Morning Talk: best of the week', '2026-11-20 10:00:00', 'http://localhost:8000/video/clip.mp4', 'mf_523_9710.png');
INSERT INTO video VALUES ('2', '2', 'Style Hour: winter looks', '2026-11-25 10:00:00', 'http://localhost:8000/video/clip.mp4', 'mf_523_9718.png');
INSERT INTO video VALUES ('3', '3', 'Night Dish: season finale', '2026-11-28 10:00:00', 'http://localhost:8000/video/clip.mp4', 'mf_523_9722.png');
INSERT INTO video VALUES ('4', '1', 'Morning Talk: guest interview', '2026-12-02 10:00:00', 'http://localhost:8000/video/clip.mp4', 'mf_523_9710.png');

-- link is the address of the photo's own feed (data source 1092, "OL Photos").
CREATE TABLE photo (id TEXT, showid TEXT, title TEXT, link TEXT, pubdate TEXT, image TEXT);
INSERT INTO photo VALUES ('1', '1', 'On the Morning Talk set', 'http://localhost:8000/photos/1.xml', '2026-11-21 09:00:00', 'mf_523_9710.png');
INSERT INTO photo VALUES ('2', '2', 'Style Hour backstage', 'http://localhost:8000/photos/2.xml', '2026-11-26 09:00:00', 'mf_523_9718.png');
INSERT INTO photo VALUES ('3', '3', 'Night Dish guests', 'http://localhost:8000/photos/3.xml', '2026-11-29 09:00:00', 'mf_523_9722.png');
INSERT INTO photo VALUES ('4', '1', 'Morning Talk audience', 'http://localhost:8000/photos/4.xml', '2026-12-03 09:00:00', 'mf_523_9710.png');
