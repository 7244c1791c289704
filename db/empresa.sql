CREATE TABLE seusuario (
  uscodusu VARCHAR(20) NOT NULL PRIMARY KEY,
  usnomusu VARCHAR(100),
  uspasusu VARCHAR(60),
  uscedusu VARCHAR(20),
  usestusu CHAR(1)
);
CREATE TABLE taageusu (
  aucodusu VARCHAR(20) NOT NULL,
  aucodage VARCHAR(10) NOT NULL,
  PRIMARY KEY (aucodusu, aucodage)
);
CREATE TABLE sepermis (
  pecodusu VARCHAR(20) NOT NULL,
  pecodpan VARCHAR(40) NOT NULL,
  pacodmod VARCHAR(10) NOT NULL,
  pevizper CHAR(1),
  peadiper CHAR(1),
  peediper CHAR(1),
  peborper CHAR(1),
  PRIMARY KEY (pecodusu, pacodmod, pecodpan)
);
CREATE TABLE taciudad (
  cicodciu VARCHAR(10) NOT NULL PRIMARY KEY,
  cinomciu VARCHAR(100),
  cigenenc CHAR(1)
);
CREATE TABLE taagenci (
  agcodage VARCHAR(10) NOT NULL PRIMARY KEY,
  agnomage VARCHAR(100),
  agmenage VARCHAR(255),
  agcodciu VARCHAR(10),
  agcodime VARCHAR(64),
  agrecenc CHAR(1),
  agestage CHAR(1)
);
CREATE TABLE tacajas (
  cacodage VARCHAR(10) NOT NULL,
  cacodcaj VARCHAR(10) NOT NULL,
  canomcaj VARCHAR(60),
  caestcaj CHAR(1),
  PRIMARY KEY (cacodage, cacodcaj)
);
CREATE TABLE taconcep (
  cpcodcpt VARCHAR(10) NOT NULL PRIMARY KEY,
  cpnomcpt VARCHAR(100),
  cptipcpt CHAR(1),
  cpdescpt VARCHAR(255),
  cpenccpt CHAR(1),
  cpcptcea CHAR(1),
  cpcptcet CHAR(1),
  cpunicpt VARCHAR(10),
  cpconsal VARCHAR(10),
  cpmonsal VARCHAR(10),
  cpurbcpt CHAR(1),
  cpefecpt CHAR(1),
  cpnatefe CHAR(1)
);
CREATE TABLE tacptdoc (
  ctcodage VARCHAR(10) NOT NULL,
  ctcodcpt VARCHAR(10) NOT NULL,
  ctforctd VARCHAR(1000),
  ctcrictd VARCHAR(1000),
  ctedicpt CHAR(1),
  ctopccpt CHAR(1),
  ctunicpt CHAR(1),
  ctcarcpt CHAR(1),
  ctfaccpt CHAR(1),
  ctreccaj CHAR(1),
  ctliqvac CHAR(1),
  PRIMARY KEY (ctcodage, ctcodcpt)
);
CREATE TABLE tatarifa (
  tacodage VARCHAR(10) NOT NULL,
  tacodrut VARCHAR(10) NOT NULL,
  tacodtti VARCHAR(5) NOT NULL,
  tacodciu VARCHAR(10) NOT NULL,
  tavaltar DECIMAL(12,2),
  taeditar CHAR(1),
  tamintar DECIMAL(12,2),
  PRIMARY KEY (tacodage, tacodrut, tacodtti, tacodciu)
);
CREATE TABLE tatarifaenc (
  tacodage VARCHAR(10) NOT NULL,
  tacodciu VARCHAR(10) NOT NULL,
  tacodvol VARCHAR(10) NOT NULL,
  tavaltar DECIMAL(12,2),
  taeditar CHAR(1),
  tavalseg DECIMAL(12,2),
  tavaldom DECIMAL(12,2),
  tavalkil DECIMAL(12,2),
  tamindec DECIMAL(12,2),
  PRIMARY KEY (tacodage, tacodciu, tacodvol)
);
CREATE TABLE tapago (
  tacodpag VARCHAR(5) NOT NULL PRIMARY KEY,
  tanampag VARCHAR(60),
  tadespag VARCHAR(255),
  taestpag CHAR(1),
  taefepag CHAR(1),
  tapagenc CHAR(1),
  tapagtiq CHAR(1)
);
CREATE TABLE tavolumen (
  tacodvol VARCHAR(10) NOT NULL PRIMARY KEY,
  tanamvol VARCHAR(60),
  tadesvol VARCHAR(255),
  taestvol CHAR(1)
);
CREATE TABLE taservicios (
  tacodser VARCHAR(10) NOT NULL PRIMARY KEY,
  tanamser VARCHAR(60)
);
CREATE TABLE taentrega (
  tacodent VARCHAR(10) NOT NULL PRIMARY KEY,
  tanament VARCHAR(60)
);
CREATE TABLE taruta (
  rucodrut VARCHAR(10) NOT NULL PRIMARY KEY,
  runomrut VARCHAR(100),
  rucorrut VARCHAR(30)
);
CREATE TABLE tarutage (
  racodrut VARCHAR(10) NOT NULL,
  racodage VARCHAR(10) NOT NULL,
  PRIMARY KEY (racodage, racodrut)
);
CREATE TABLE tatipcon (
  tccodtco VARCHAR(5) NOT NULL PRIMARY KEY,
  tcesconduc CHAR(1)
);
CREATE TABLE taconduc (
  cocodcon VARCHAR(20) NOT NULL PRIMARY KEY,
  conomcon VARCHAR(100),
  coapecon VARCHAR(100),
  codircon VARCHAR(255),
  cocelcon VARCHAR(30),
  cocodtco VARCHAR(5),
  coestcon CHAR(1)
);
CREATE TABLE taempresa (
  emcodemp VARCHAR(20) NOT NULL PRIMARY KEY,
  emnomemp VARCHAR(100),
  emdefemp CHAR(1),
  emestemp CHAR(1)
);
CREATE TABLE taageemp (
  aecodemp VARCHAR(20) NOT NULL,
  aecodage VARCHAR(10) NOT NULL,
  PRIMARY KEY (aecodage, aecodemp)
);
CREATE TABLE tatiptiq (
  ttcodtti VARCHAR(5) NOT NULL PRIMARY KEY,
  ttnomtti VARCHAR(60),
  ttrettti CHAR(1),
  ttpretti VARCHAR(10)
);
CREATE TABLE taagetti (
  atcodtti VARCHAR(5) NOT NULL,
  atcodage VARCHAR(10) NOT NULL,
  PRIMARY KEY (atcodage, atcodtti)
);
CREATE TABLE tavehicu (
  veplaveh VARCHAR(10) NOT NULL PRIMARY KEY,
  veprefijo VARCHAR(5),
  vecodveh VARCHAR(15),
  vecapveh INT,
  vecodemp VARCHAR(20),
  veafiveh VARCHAR(10),
  vecodtti VARCHAR(5),
  veestvin CHAR(1),
  vecoddis VARCHAR(10),
  vecodtve VARCHAR(5),
  vesalveh CHAR(1),
  vecodest CHAR(1)
);
CREATE TABLE tadecove (
  cvplaveh VARCHAR(10) NOT NULL,
  cvcodcon VARCHAR(20) NOT NULL,
  cvestcve CHAR(1),
  PRIMARY KEY (cvplaveh, cvcodcon)
);
CREATE TABLE tadocuco (
  dccoddco VARCHAR(5) NOT NULL PRIMARY KEY,
  dcnomdco VARCHAR(100),
  dcvaldco CHAR(1)
);
CREATE TABLE tacondoc (
  cdcodcon VARCHAR(20) NOT NULL,
  cdcoddco VARCHAR(5) NOT NULL,
  cdfecexp DATE,
  cdfecven DATE,
  cdestcdo CHAR(1)
);
CREATE TABLE tadocuve (
  dvcoddve VARCHAR(5) NOT NULL PRIMARY KEY,
  dvnomdve VARCHAR(100),
  dvvaldve CHAR(1)
);
CREATE TABLE tavehdoc (
  vdplaveh VARCHAR(10) NOT NULL,
  vdcoddve VARCHAR(5) NOT NULL,
  vdfecexp DATE,
  vdfecven DATE
);
CREATE TABLE tadiseno (
  dicoddis VARCHAR(10) NOT NULL PRIMARY KEY,
  dinomdis VARCHAR(100),
  dinumpu INT,
  difotdis MEDIUMBLOB
);
CREATE TABLE tadetdis (
  ddcoddis VARCHAR(10) NOT NULL,
  ddnumpue INT NOT NULL,
  ddposx INT,
  ddposy INT,
  ddtipddi VARCHAR(10),
  dddisdis VARCHAR(10),
  PRIMARY KEY (ddcoddis, ddnumpue)
);
CREATE TABLE tacladoc (
  cdcoddco VARCHAR(5) NOT NULL PRIMARY KEY,
  cdnomdco VARCHAR(60),
  cddigver CHAR(1)
);
CREATE TABLE tapasaje (
  pacodpas VARCHAR(20) NOT NULL PRIMARY KEY,
  panompas VARCHAR(100),
  pacoddco VARCHAR(5),
  pacodciu VARCHAR(10),
  padigver VARCHAR(5),
  paemapas VARCHAR(100)
);
CREATE TABLE tadespac (
  dpcodage VARCHAR(10) NOT NULL,
  dpcoddep INT NOT NULL,
  dpfecdep DATE NOT NULL,
  dpcodope VARCHAR(20) NOT NULL,
  dphordep TIME,
  dpcodveh VARCHAR(15),
  dpcodrut VARCHAR(10),
  dpdesdep VARCHAR(255),
  dpcodcaj VARCHAR(10),
  dpestdep CHAR(1),
  dpcodcon VARCHAR(20),
  dpestexp CHAR(1),
  dpplaveh VARCHAR(10),
  dpcanpue INT,
  dpnumcie INT,
  dptasdep DECIMAL(12,2),
  dpmovdep CHAR(1),
  PRIMARY KEY (dpcodage, dpcoddep, dpfecdep, dpcodope)
);
CREATE TABLE tadetdes (
  ddcoddes INT NOT NULL,
  ddcodcpt VARCHAR(10),
  ddvaldde DECIMAL(12,2),
  ddcodage VARCHAR(10),
  ddfecdes DATE,
  ddcodope VARCHAR(20),
  ddagereg VARCHAR(10),
  ddnumtur INT,
  ddopecie VARCHAR(20)
);
CREATE TABLE tatiquet (
  ticodage VARCHAR(10) NOT NULL,
  ticodtiq INT NOT NULL,
  tivaltiq DECIMAL(12,2),
  tinumpue INT,
  tiesttiq CHAR(1),
  tinompas VARCHAR(100),
  ticedpas VARCHAR(20),
  ticodciu VARCHAR(10),
  titottiq DECIMAL(12,2),
  ticodope VARCHAR(20),
  tifectiq DATE,
  tihortiq TIME,
  ticodcaj VARCHAR(10),
  ticodtti VARCHAR(5),
  tinumtur INT,
  tiestexp CHAR(1),
  tinumimp INT,
  tutiqori VARCHAR(20),
  tiageori VARCHAR(10),
  tinumrod INT,
  tirefban VARCHAR(20),
  titiptiq CHAR(1),
  tinumman INT,
  tifecreg DATE,
  ticiuori VARCHAR(10),
  tifacele CHAR(1),
  ticlifac VARCHAR(20),
  PRIMARY KEY (ticodage, ticodtiq)
);
CREATE TABLE tadestiq (
  dttiqage VARCHAR(10) NOT NULL,
  dtcodtiq INT NOT NULL,
  dtcoddep INT,
  dtfecdep DATE,
  dtcodage VARCHAR(10),
  dtcodope VARCHAR(20),
  PRIMARY KEY (dttiqage, dtcodtiq)
);
CREATE TABLE tacomegrt (
  cecodage VARCHAR(10) NOT NULL,
  cecodceg INT NOT NULL,
  cefecceg DATE,
  cecodope VARCHAR(20),
  cecodter VARCHAR(20),
  cenomter VARCHAR(100),
  cedesceg VARCHAR(255),
  ceestceg VARCHAR(10),
  ceestexp CHAR(1),
  cecodtur INT,
  ceagereg VARCHAR(10),
  PRIMARY KEY (cecodage, cecodceg)
);
CREATE TABLE tadetegrt (
  dccodage VARCHAR(10) NOT NULL,
  dccodceg INT NOT NULL,
  dccodcpt VARCHAR(10),
  dcveldce DECIMAL(12,2),
  PRIMARY KEY (dccodage, dccodceg)
);
CREATE TABLE tamovimi (
  macodmov INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  macoddoc VARCHAR(5),
  manumdoc INT,
  macodmes CHAR(2),
  mafecmov DATE,
  madocdes VARCHAR(20),
  madesmov VARCHAR(255),
  maestmov CHAR(1),
  macodveh VARCHAR(15),
  mausureg VARCHAR(20),
  maplaveh VARCHAR(10),
  macodage VARCHAR(10),
  manumtur INT,
  macodter VARCHAR(20)
);
CREATE TABLE tadetamo (
  dmcodmov INT NOT NULL,
  dmcodcpt VARCHAR(10),
  dmvaldmo DECIMAL(12,2),
  dmafecua CHAR(1),
  dmdesdmo VARCHAR(255)
);
CREATE TABLE taencom (
  encodage VARCHAR(10) NOT NULL,
  encodenc INT NOT NULL,
  enfecenc DATE,
  enhorenc TIME,
  encodope VARCHAR(20),
  encodvol VARCHAR(10),
  encodpag VARCHAR(5),
  encodser VARCHAR(10),
  encodciu VARCHAR(10),
  enpasori VARCHAR(20),
  enpasdes VARCHAR(20),
  encanenc INT,
  enpesenc DECIMAL(12,2),
  envaldec DECIMAL(12,2),
  enfonpio DECIMAL(12,2),
  envaldom DECIMAL(12,2),
  envalenc DECIMAL(12,2),
  entotenc DECIMAL(12,2),
  ensegenc DECIMAL(12,2),
  endesenc VARCHAR(255),
  enestenc CHAR(1),
  encodtur INT,
  enestexp CHAR(1),
  enestpag CHAR(1),
  endesnom VARCHAR(100),
  enremnom VARCHAR(100),
  enagedes VARCHAR(10),
  ennumceg INT,
  PRIMARY KEY (encodage, encodenc)
);
CREATE TABLE tadesenc (
  deageenc VARCHAR(10) NOT NULL,
  decodenc INT NOT NULL,
  decoddep INT,
  defecdep DATE,
  decodage VARCHAR(10),
  decodope VARCHAR(20),
  PRIMARY KEY (deageenc, decodenc)
);
CREATE TABLE taturnos (
  tucodage VARCHAR(10) NOT NULL,
  tucodtur INT NOT NULL,
  tucodcaj VARCHAR(10),
  tucodope VARCHAR(20),
  tufectur DATE,
  tubase DECIMAL(12,2),
  tuesttur CHAR(1),
  tuhorini TIME,
  tuhorfin TIME,
  tuliqtur CHAR(1),
  PRIMARY KEY (tucodage, tucodtur)
);
CREATE TABLE taagepar (
  apcodage VARCHAR(10) NOT NULL,
  apcodpar VARCHAR(10) NOT NULL,
  apvalapa VARCHAR(100),
  apestexp CHAR(1),
  PRIMARY KEY (apcodage, apcodpar)
);
