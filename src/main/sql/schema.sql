-- Tables the servlets query, columns in the order the servlets read them.

CREATE TABLE IF NOT EXISTS Countries (
  Name        varchar(40) PRIMARY KEY,
  Capital     varchar(40),
  Population  numeric,
  Continent   varchar(40),
  RiskRate    numeric
);

CREATE TABLE IF NOT EXISTS Continents (
  ContName    varchar(40) PRIMARY KEY,
  Hemisphere  varchar(40),
  Discovered  varchar(40)
);

CREATE TABLE IF NOT EXISTS Jets (
  Code    varchar(20) PRIMARY KEY,
  Name    varchar(60),
  MadeIn  varchar(40),
  Image   varchar(100),
  Price   numeric,
  Scale   varchar(20)
);

-- The other categories have the columns of Jets.
CREATE TABLE IF NOT EXISTS Ground (LIKE Jets INCLUDING ALL);
CREATE TABLE IF NOT EXISTS Copters (LIKE Jets INCLUDING ALL);

CREATE TABLE IF NOT EXISTS cpsprojectsdemo (
  SlotNumber       integer PRIMARY KEY,
  CPSCourse        varchar(20),
  Semester         varchar(20),
  Year             integer,
  SlotDate         date,
  StartTime        varchar(10),
  FinishTime       varchar(10),
  StudentName1     varchar(60),
  StudentEmail1    varchar(60),
  StudentName2     varchar(60),
  StudentEmail2    varchar(60),
  StudentName3     varchar(60),
  StudentEmail3    varchar(60),
  ProjectTitle     varchar(100),
  StudentComments  varchar(200),
  Available        integer DEFAULT 1
);

-- Oracle stores an empty string as NULL, and the schedule page relies on it
-- for the names a sign-up leaves blank.
CREATE OR REPLACE FUNCTION empty_to_null() RETURNS trigger AS $$
BEGIN
  NEW.StudentName1 := nullif(NEW.StudentName1, '');
  NEW.StudentName2 := nullif(NEW.StudentName2, '');
  NEW.StudentName3 := nullif(NEW.StudentName3, '');
  NEW.ProjectTitle := nullif(NEW.ProjectTitle, '');
  NEW.StudentComments := nullif(NEW.StudentComments, '');
  RETURN NEW;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE TRIGGER cpsprojectsdemo_empty_to_null
  BEFORE INSERT OR UPDATE ON cpsprojectsdemo
  FOR EACH ROW EXECUTE FUNCTION empty_to_null();
