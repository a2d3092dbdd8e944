# Schema of the user service: every table its SQL reads or writes.

# --- !Ups

CREATE TABLE contacts (codecontact numeric PRIMARY KEY, name text, address text, postalbox text, codecommune text, phonetel text, fax text, bankcode text, desktoptel text, mobile text, email text, socialreason text, title text, phonetelsecond text, comment text, cedexcode double precision, contributor int, birthdate timestamptz, contactfunction bigint, nonewsletterdate timestamptz, nonewletterlogin text, cedex text, additionaladdress text, civility bigint, identifier text, countrycode text, x double precision, y double precision, projection bigint);
CREATE TABLE liens_unites_stations (typeunite text NOT NULL, idunite int NOT NULL, typestation int NOT NULL, idstation text, codestation text, typelien text);
-- Tables of the user library stand-in (stubs/fr/aquasys/daeau/user). contacts (codecontact, codecommune) is defined elsewhere.

CREATE TABLE utilisateurs (
    login text PRIMARY KEY,
    isadmin text,
    codeproducteur numeric,
    metadata text,
    filtrepiezo text,
    filtrequalito text,
    filtrepluvio text,
    filtrehydro text,
    codecontact numeric,
    labo text,
    datedebut timestamp,
    datefin timestamp,
    datemaj timestamp,
    loginmaj text,
    resetpassword text,
    consultant text,
    tentativesconnexion int,
    applicatif boolean NOT NULL DEFAULT false,
    token text,
    statut int,
    passwordhash text,
    uuid text,
    datesuppression timestamp
);

CREATE TABLE utilisateurs_habilitations (
    login text NOT NULL,
    habilitation text NOT NULL
);

CREATE TABLE utilisateurs_stations (
    login text NOT NULL,
    typestation text NOT NULL,
    codestation text NOT NULL,
    modeselection text
);

-- Stations and their contributors, contributors granted to users, networks of stations granted to users.
CREATE TABLE stations_contributeurs (
    typestation text NOT NULL,
    codestation text NOT NULL,
    codecontributeur numeric NOT NULL
);

CREATE TABLE utilisateurs_contributeurs (
    login text NOT NULL,
    codecontributeur numeric NOT NULL
);

CREATE TABLE reseaux_stations (
    codereseau text NOT NULL,
    typestation text NOT NULL,
    codestation text NOT NULL
);

CREATE TABLE utilisateurs_reseaux (
    login text NOT NULL,
    codereseau text NOT NULL
);

CREATE TABLE statistiques_utilisateurs (
    id serial PRIMARY KEY,
    login text NOT NULL,
    datestat timestamp NOT NULL,
    evenement text NOT NULL,
    module text NOT NULL,
    valeur text
);

CREATE TABLE utilisateurs_favoris (
    login text NOT NULL,
    identifiant text NOT NULL,
    typestation text NOT NULL
);

-- parametres: JSON array of {"name", "value"}.
CREATE TABLE filtres (
    module text NOT NULL,
    codeliste int NOT NULL,
    nom text,
    login text,
    selection text,
    parametres text,
    PRIMARY KEY (module, codeliste)
);

CREATE TABLE filtres_utilisateurs (
    module text NOT NULL,
    codeliste int NOT NULL,
    login text NOT NULL
);

CREATE TABLE messages_utilisateurs (
    id serial PRIMARY KEY,
    login text NOT NULL,
    message text NOT NULL,
    datemessage timestamp,
    loginmaj text,
    idcms int
);

CREATE TABLE messages_destinataires (
    id serial PRIMARY KEY,
    login text NOT NULL,
    dest text NOT NULL,
    message text NOT NULL,
    datemessage timestamp,
    lu boolean
);
CREATE TABLE parametres_application (module text NOT NULL, parametre text NOT NULL, valeur text, PRIMARY KEY (module, parametre));
CREATE TABLE mobiles_notifications (login text NOT NULL, token text NOT NULL, module text);
CREATE TABLE parametres (parametre text PRIMARY KEY, valeur text);
CREATE TABLE statistiques_documents (id serial PRIMARY KEY, login text NOT NULL, datestat timestamp NOT NULL, module text NOT NULL, nomdocument text, iddocument int);
CREATE TABLE statistiques_actions (id int PRIMARY KEY, login text NOT NULL, datestat timestamp NOT NULL, codeaction text NOT NULL, module text NOT NULL, url text NOT NULL);
CREATE TABLE statistiques_consultations (id int PRIMARY KEY, login text NOT NULL, datestat timestamp NOT NULL, codeecran text NOT NULL, module text NOT NULL, url text NOT NULL);
CREATE TABLE statistiques_stations (id int PRIMARY KEY, login text NOT NULL, datestat timestamp NOT NULL, module text NOT NULL, identifiant text);
CREATE TABLE statistiques_usages (id int PRIMARY KEY, login text NOT NULL, datestat timestamp NOT NULL, module text NOT NULL, fonction text);
CREATE TABLE statistiques_cms (id int PRIMARY KEY, login text NOT NULL, datestat timestamp NOT NULL, module text NOT NULL, titrecms text);
CREATE TABLE statistiques_carto (id int PRIMARY KEY, login text NOT NULL, datestat timestamp NOT NULL, module text NOT NULL, idcouche int);
CREATE TABLE log_notifications (login text NOT NULL, date timestamp DEFAULT now(), titre text, contenu text, utilisateurs text, application text, nbenvois int);
CREATE TABLE utilisateurs_parametres (login text NOT NULL, parametre text NOT NULL, valeur text, datemaj timestamp, PRIMARY KEY (login, parametre));
CREATE TABLE utilisateurs_vues (login text, module text, panneau text NOT NULL, visible boolean NOT NULL, ordre int, modeaffichage int);
CREATE TABLE carto_couches_liens (idtheme int NOT NULL, idcouche int NOT NULL);
CREATE TABLE utilisateurs_carto (idtheme int, idcouche int, visible boolean, visiblepiezo boolean, visiblehydro boolean, visiblequalito boolean, visiblepluvio boolean, visibleaccueil boolean, visiblereferentiels boolean, visibleunitesprod boolean, visibleunitesdistrib boolean, visibleinstallation boolean, login text, nom text, ordre int, visiblecaptage boolean, visibleressource boolean);
CREATE TABLE piezometres (codepiezometre int PRIMARY KEY, codebss text);
CREATE TABLE qualitometres (codequalitometre double precision PRIMARY KEY, codebss text);
CREATE TABLE stations_hydro (codestation double precision PRIMARY KEY, codehydro text);
CREATE TABLE pluviometres (codepluviometre int PRIMARY KEY, identifiant text);
CREATE TABLE aep_installations (codeinstallation int PRIMARY KEY, identifiant text);
CREATE TABLE aep_unites_prod (codeinstallation int PRIMARY KEY, identifiant text);
CREATE TABLE aep_udi (codeinstallation int PRIMARY KEY, identifiant text);
CREATE TABLE ressources (id int PRIMARY KEY, code text);
