-- Sample books for the example: load books.sql first. It empties the three tables.
delete from books;
delete from book_part;
delete from book_text;

insert into books (bn, ti, st, pn, aus, yr, cvs, pp, af, nt, vo, ab) values
('9781000000011', 'Electric Circuits', 'An Introduction', 'Volt Press', 'Ada Reed; Ben Stone', '2004', 'Circuit theory; Network analysis', '412', 'Delft University', 'Second edition', 'ELE', 'Circuits from Ohm''s law to two-port networks.'),
('9781000000028', 'Polymer Chemistry', NULL, 'Carbon House', 'Cleo Marsh', '2009', 'Polymers; Macromolecules', '288', NULL, NULL, 'CHE', 'How chains of molecules form and behave.'),
('9781000000035', 'Bridge Engineering', 'Design and Practice', 'Span Books', 'Dan Ortiz; Eve Park; Finn Quist', '2012', 'Bridges; Structural design', '530', NULL, NULL, 'CIV', 'Loads, materials and the design of bridges.');

insert into book_part (bn, sord, lid, pnm, surl) values
('9781000000011', 1, 1, '1', 'http://localhost:8080/content/sections/9781000000011_1'),
('9781000000011', 2, 2, 'Ohm''s law', 'http://localhost:8080/content/sections/9781000000011_2'),
('9781000000011', 3, 3, 'Resistors in series', 'http://localhost:8080/content/sections/9781000000011_3'),
('9781000000011', 4, 2, 'Kirchhoff''s laws', 'http://localhost:8080/content/sections/9781000000011_4'),
('9781000000011', 5, 1, '2', 'http://localhost:8080/content/sections/9781000000011_5'),
('9781000000011', 6, 2, 'Two-port networks', 'http://localhost:8080/content/sections/9781000000011_6'),
('9781000000028', 1, 1, 'Chain growth', 'http://localhost:8080/content/sections/9781000000028_1'),
('9781000000028', 2, 2, 'Radical polymerization', 'http://localhost:8080/content/sections/9781000000028_2'),
('9781000000035', 1, 1, 'Loads on bridges', 'http://localhost:8080/content/sections/9781000000035_1');

insert into book_text (id, bn, ti, surl) values
('9781000000011_2', '9781000000011', 'Ohm''s law', 'http://localhost:8080/content/sections/9781000000011_2'),
('9781000000011_6', '9781000000011', 'Two-port networks', 'http://localhost:8080/content/sections/9781000000011_6'),
('9781000000028_2', '9781000000028', 'Radical polymerization', 'http://localhost:8080/content/sections/9781000000028_2'),
('9781000000035_1', '9781000000035', 'Loads on bridges', 'http://localhost:8080/content/sections/9781000000035_1');
