-- The application's tables (MariaDB). Each oid is the row's key; school and pgm hold the oid of a
-- School and a FEFP row.
create table if not exists AttributeBase (
    oid int auto_increment primary key,
    year varchar(10) not null default '',
    school int not null default 0,
    pgm int not null default 0,
    dataC varchar(255) not null default '',
    staff decimal(10,2) not null default 0,
    space int not null default 0,
    student decimal(10,2) not null default 0
);
create table if not exists School (
    oid int auto_increment primary key,
    id varchar(10) not null,
    charter char(1) not null default 'N'
);
create table if not exists FEFP (
    oid int auto_increment primary key,
    id varchar(10) not null,
    lowStdtStaff int not null default 0,
    highStdtStaff int not null default 0
);
create table if not exists StaffData (
    oid int auto_increment primary key,
    year varchar(10) not null default '',
    school int not null default 0,
    pgm int not null default 0,
    staff decimal(10,2) not null default 0,
    space int not null default 0
);
create table if not exists User (
    oid int auto_increment primary key,
    userId varchar(50) not null unique,
    password varchar(100) not null
);
