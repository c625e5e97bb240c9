-- The tables that BookPartBuilder reads.
create table if not exists books (
	bn varchar(32) primary key,
	ti varchar(512),
	st varchar(512),
	pn varchar(255),
	aus varchar(1024),
	yr varchar(16),
	cvs varchar(1024),
	pp varchar(32),
	af varchar(1024),
	nt varchar(1024),
	vo varchar(64),
	ab text
);

create table if not exists book_part (
	bn varchar(32) not null,
	sord int not null,
	lid int not null,
	pnm varchar(512),
	surl varchar(1024),
	primary key (bn, sord)
);

create table if not exists book_text (
	id varchar(64) primary key,
	bn varchar(32) not null,
	ti varchar(512),
	surl varchar(1024)
);
