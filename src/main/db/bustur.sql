-- Bundled database of the app (res/raw/bustur), with the tables and columns utils/DBHelper reads.
-- Made-up data around the app's centre 23.09473,-82.355841, matching the map file and the data of
-- the tracking-server stand-in (stubs/server/data): same stop codes and positions, route ids and
-- terminal ids.
-- Rebuild: rm -f src/main/res/raw/bustur && sqlite3 src/main/res/raw/bustur < src/main/db/bustur.sql
-- Coordinates are text, as the beans parse them with Double.parseDouble. Paths (geom) are
-- "MULTILINESTRING((lon lat,...))" and repeat their last point, because Points skips the pair that
-- is followed by "))".

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE provincias (
    id INTEGER PRIMARY KEY,
    nombre TEXT,
    abreviatura TEXT,
    eslogan TEXT,
    color TEXT
);
INSERT INTO provincias VALUES (1, 'La Habana', 'LHA', 'La Habana en guagua', '#1565C0');
INSERT INTO provincias VALUES (4, 'Matanzas', 'MTZ', 'Matanzas se mueve contigo', '#2E7D32');

-- x longitude, y latitude; active 1 tracked, 0 "En proceso".
CREATE TABLE terminales (
    id INTEGER PRIMARY KEY,
    nombre TEXT,
    direccion TEXT,
    x TEXT,
    y TEXT,
    active INTEGER,
    id_prov INTEGER
);
INSERT INTO terminales VALUES (1, 'Terminal Central', 'Calle Central y 1ra', '-82.3620', '23.0905', 1, 1);
INSERT INTO terminales VALUES (2, 'Terminal Norte', 'Ave. Norte y 30', '-82.3610', '23.1010', 0, 1);
INSERT INTO terminales VALUES (3, 'Terminal Este', 'Ave. Este y 40', '-82.3440', '23.0920', 1, 4);

-- red 0 is the network listed on the La Habana screen; the Matanzas routes use network 3, since
-- DBHelper.getListRutas(red) does not filter by province. Route 4 (P4) has no stops and no path.
CREATE TABLE rutas (
    id INTEGER PRIMARY KEY,
    ruta TEXT,
    nombre TEXT,
    terminal TEXT,
    origen TEXT,
    destino TEXT,
    id_terminal INTEGER,
    red INTEGER,
    orden INTEGER,
    id_prov INTEGER,
    id_traza INTEGER
);
INSERT INTO rutas VALUES (1, 'P1', 'Terminal Central - Malecón Este', 'Terminal Central', 'Terminal Central', 'Malecón Este', 1, 0, 1, 1, 11);
INSERT INTO rutas VALUES (2, 'P2', 'Terminal Central - Estadio', 'Terminal Central', 'Terminal Central', 'Estadio', 1, 0, 2, 1, 12);
INSERT INTO rutas VALUES (3, 'A30', 'Terminal Norte - Universidad', 'Terminal Norte', 'Terminal Norte', 'Universidad', 2, 0, 3, 1, 13);
INSERT INTO rutas VALUES (4, 'P4', 'Terminal Central - Reparto Nuevo', 'Terminal Central', 'Terminal Central', 'Reparto Nuevo', 1, 0, 4, 1, 14);
INSERT INTO rutas VALUES (5, 'M1', 'Terminal Este - Puerto', 'Terminal Este', 'Terminal Este', 'Puerto', 3, 3, 1, 4, 15);
INSERT INTO rutas VALUES (6, 'M2', 'Terminal Este - Reparto Sur', 'Terminal Este', 'Terminal Este', 'Reparto Sur', 3, 3, 2, 4, 16);

-- ruta_id is rutas.id_traza; ida 0 outbound, 1 return.
CREATE TABLE recorridoruta (
    id INTEGER PRIMARY KEY,
    ruta_id INTEGER,
    ida INTEGER,
    geom TEXT
);
INSERT INTO recorridoruta VALUES (1, 11, 0, 'MULTILINESTRING((-82.3620 23.0905,-82.3590 23.0925,-82.3560 23.0945,-82.3530 23.0965,-82.3500 23.0985,-82.3500 23.0985))');
INSERT INTO recorridoruta VALUES (2, 11, 1, 'MULTILINESTRING((-82.3500 23.0985,-82.3530 23.0965,-82.3560 23.0945,-82.3590 23.0925,-82.3620 23.0905,-82.3620 23.0905))');
INSERT INTO recorridoruta VALUES (3, 12, 0, 'MULTILINESTRING((-82.3620 23.0905,-82.3560 23.0915,-82.3560 23.0945,-82.3600 23.0960,-82.3620 23.0990,-82.3620 23.0990))');
INSERT INTO recorridoruta VALUES (4, 12, 1, 'MULTILINESTRING((-82.3620 23.0990,-82.3600 23.0960,-82.3560 23.0945,-82.3560 23.0915,-82.3620 23.0905,-82.3620 23.0905))');
INSERT INTO recorridoruta VALUES (5, 13, 0, 'MULTILINESTRING((-82.3610 23.1010,-82.3620 23.0990,-82.3570 23.0970,-82.3530 23.0965,-82.3510 23.0940,-82.3510 23.0940))');
INSERT INTO recorridoruta VALUES (6, 13, 1, 'MULTILINESTRING((-82.3510 23.0940,-82.3530 23.0965,-82.3570 23.0970,-82.3620 23.0990,-82.3610 23.1010,-82.3610 23.1010))');
INSERT INTO recorridoruta VALUES (7, 15, 0, 'MULTILINESTRING((-82.3440 23.0920,-82.3465 23.0935,-82.3490 23.0950,-82.3490 23.0950))');
INSERT INTO recorridoruta VALUES (8, 15, 1, 'MULTILINESTRING((-82.3490 23.0950,-82.3465 23.0935,-82.3440 23.0920,-82.3440 23.0920))');
INSERT INTO recorridoruta VALUES (9, 16, 0, 'MULTILINESTRING((-82.3440 23.0920,-82.3470 23.0900,-82.3500 23.0880,-82.3500 23.0880))');
INSERT INTO recorridoruta VALUES (10, 16, 1, 'MULTILINESTRING((-82.3500 23.0880,-82.3470 23.0900,-82.3440 23.0920,-82.3440 23.0920))');

-- X longitude, Y latitude.
CREATE TABLE listaparadas (
    id INTEGER PRIMARY KEY,
    nombre TEXT,
    direccion TEXT,
    codigo TEXT,
    X TEXT,
    Y TEXT
);
INSERT INTO listaparadas VALUES (1, 'Terminal Central', 'Calle Central y 1ra', 'P001', '-82.3620', '23.0905');
INSERT INTO listaparadas VALUES (2, 'Parque de los Pinos', 'Calle 5 y Central', 'P002', '-82.3590', '23.0925');
INSERT INTO listaparadas VALUES (3, 'Plaza Mayor', 'Ave. Principal y Mercado', 'P003', '-82.3560', '23.0945');
INSERT INTO listaparadas VALUES (4, 'Mercado Viejo', 'Calle Mercado y 12', 'P004', '-82.3530', '23.0965');
INSERT INTO listaparadas VALUES (5, 'Malecón Este', 'Malecón y 20', 'P005', '-82.3500', '23.0985');
INSERT INTO listaparadas VALUES (6, 'Hospital Central', 'Calle 3 y Hospital', 'P006', '-82.3560', '23.0915');
INSERT INTO listaparadas VALUES (7, 'Biblioteca', 'Calle Lealtad y 8', 'P007', '-82.3600', '23.0960');
INSERT INTO listaparadas VALUES (8, 'Estadio', 'Ave. del Estadio y 15', 'P008', '-82.3620', '23.0990');
INSERT INTO listaparadas VALUES (9, 'Terminal Norte', 'Ave. Norte y 30', 'P009', '-82.3610', '23.1010');
INSERT INTO listaparadas VALUES (10, 'Cine Central', 'Calle Cine y 10', 'P010', '-82.3570', '23.0970');
INSERT INTO listaparadas VALUES (11, 'Universidad', 'Calle Universidad y 2', 'P011', '-82.3510', '23.0940');
INSERT INTO listaparadas VALUES (12, 'Terminal Este', 'Ave. Este y 40', 'P012', '-82.3440', '23.0920');
INSERT INTO listaparadas VALUES (13, 'Fábrica', 'Calle Industria y 42', 'P013', '-82.3465', '23.0935');
INSERT INTO listaparadas VALUES (14, 'Puerto', 'Ave. del Puerto y 44', 'P014', '-82.3490', '23.0950');
INSERT INTO listaparadas VALUES (15, 'Policlínico', 'Calle Salud y 46', 'P015', '-82.3470', '23.0900');
INSERT INTO listaparadas VALUES (16, 'Reparto Sur', 'Calle Sur y 48', 'P016', '-82.3500', '23.0880');

-- idruta is rutas.id; regreso 0 outbound, 1 return; orden along the direction.
CREATE TABLE paradasruta (
    idruta INTEGER,
    codigo TEXT,
    orden INTEGER,
    regreso INTEGER
);
INSERT INTO paradasruta VALUES (1, 'P001', 1, 0);
INSERT INTO paradasruta VALUES (1, 'P002', 2, 0);
INSERT INTO paradasruta VALUES (1, 'P003', 3, 0);
INSERT INTO paradasruta VALUES (1, 'P004', 4, 0);
INSERT INTO paradasruta VALUES (1, 'P005', 5, 0);
INSERT INTO paradasruta VALUES (1, 'P005', 1, 1);
INSERT INTO paradasruta VALUES (1, 'P004', 2, 1);
INSERT INTO paradasruta VALUES (1, 'P003', 3, 1);
INSERT INTO paradasruta VALUES (1, 'P002', 4, 1);
INSERT INTO paradasruta VALUES (1, 'P001', 5, 1);
INSERT INTO paradasruta VALUES (2, 'P001', 1, 0);
INSERT INTO paradasruta VALUES (2, 'P006', 2, 0);
INSERT INTO paradasruta VALUES (2, 'P003', 3, 0);
INSERT INTO paradasruta VALUES (2, 'P007', 4, 0);
INSERT INTO paradasruta VALUES (2, 'P008', 5, 0);
INSERT INTO paradasruta VALUES (2, 'P008', 1, 1);
INSERT INTO paradasruta VALUES (2, 'P007', 2, 1);
INSERT INTO paradasruta VALUES (2, 'P003', 3, 1);
INSERT INTO paradasruta VALUES (2, 'P006', 4, 1);
INSERT INTO paradasruta VALUES (2, 'P001', 5, 1);
INSERT INTO paradasruta VALUES (3, 'P009', 1, 0);
INSERT INTO paradasruta VALUES (3, 'P008', 2, 0);
INSERT INTO paradasruta VALUES (3, 'P010', 3, 0);
INSERT INTO paradasruta VALUES (3, 'P004', 4, 0);
INSERT INTO paradasruta VALUES (3, 'P011', 5, 0);
INSERT INTO paradasruta VALUES (3, 'P011', 1, 1);
INSERT INTO paradasruta VALUES (3, 'P004', 2, 1);
INSERT INTO paradasruta VALUES (3, 'P010', 3, 1);
INSERT INTO paradasruta VALUES (3, 'P008', 4, 1);
INSERT INTO paradasruta VALUES (3, 'P009', 5, 1);
INSERT INTO paradasruta VALUES (5, 'P012', 1, 0);
INSERT INTO paradasruta VALUES (5, 'P013', 2, 0);
INSERT INTO paradasruta VALUES (5, 'P014', 3, 0);
INSERT INTO paradasruta VALUES (5, 'P014', 1, 1);
INSERT INTO paradasruta VALUES (5, 'P013', 2, 1);
INSERT INTO paradasruta VALUES (5, 'P012', 3, 1);
INSERT INTO paradasruta VALUES (6, 'P012', 1, 0);
INSERT INTO paradasruta VALUES (6, 'P015', 2, 0);
INSERT INTO paradasruta VALUES (6, 'P016', 3, 0);
INSERT INTO paradasruta VALUES (6, 'P016', 1, 1);
INSERT INTO paradasruta VALUES (6, 'P015', 2, 1);
INSERT INTO paradasruta VALUES (6, 'P012', 3, 1);

-- category 1 hotel, 2 campsite, 3 restaurant (the shared place data of the map file).
CREATE TABLE destinos (
    id INTEGER PRIMARY KEY,
    nombre TEXT,
    lat TEXT,
    lon TEXT,
    category INTEGER
);
INSERT INTO destinos VALUES (1, 'Hotel Vista Mar', '23.0960', '-82.3570', 1);
INSERT INTO destinos VALUES (2, 'Hotel Parque Central', '23.0935', '-82.3540', 1);
INSERT INTO destinos VALUES (3, 'Campismo Los Pinos', '23.0900', '-82.3600', 2);
INSERT INTO destinos VALUES (4, 'Campismo La Loma', '23.0985', '-82.3505', 2);
INSERT INTO destinos VALUES (5, 'Restaurante El Patio', '23.0950', '-82.3555', 3);
INSERT INTO destinos VALUES (6, 'Restaurante La Bodeguita', '23.0940', '-82.3575', 3);

-- Written by the app; empty when shipped.
CREATE TABLE favoritos (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    idruta INTEGER,
    idparada INTEGER,
    name TEXT,
    isida INTEGER
);
