CREATE TABLE separame (
  pacodpar VARCHAR(10) NOT NULL PRIMARY KEY,
  pavalpar VARCHAR(100) NULL
);
CREATE TABLE prproyecto (
  prcodpro VARCHAR(10) NOT NULL PRIMARY KEY,
  prnompro VARCHAR(100) NULL,
  prtippro VARCHAR(10) NULL,
  prusucli VARCHAR(30) NULL,
  prclacli VARCHAR(60) NULL,
  prserpro VARCHAR(100) NULL,
  prserloc VARCHAR(100) NULL,
  prusupro VARCHAR(30) NULL,
  prpwdpro VARCHAR(60) NULL,
  prdbspro VARCHAR(64) NULL,
  prcodcli VARCHAR(10) NULL
);
