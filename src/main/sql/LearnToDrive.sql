CREATE TABLE TblTopic (No INTEGER PRIMARY KEY, TitleEn TEXT NOT NULL, TitleDe TEXT NOT NULL);
CREATE TABLE TblExercise (No INTEGER PRIMARY KEY, TitleEn TEXT NOT NULL, TitleDe TEXT NOT NULL, Icon TEXT NOT NULL);
CREATE TABLE TblQuestionnaire (No INTEGER PRIMARY KEY, License TEXT NOT NULL, Questions TEXT NOT NULL, Title TEXT NOT NULL,
 ResolveStatus INTEGER NOT NULL DEFAULT 0, ResolveStatus1 INTEGER NOT NULL DEFAULT 0, ResolveStatus2 INTEGER NOT NULL DEFAULT 0,
 CorrectCount INTEGER NOT NULL DEFAULT 0, MistakeCount INTEGER NOT NULL DEFAULT 0);
CREATE TABLE TblQuestion (Chapter INTEGER NOT NULL, Topic INTEGER NOT NULL, SubTopic INTEGER NOT NULL, Question INTEGER NOT NULL,
 Type INTEGER NOT NULL, Exercise INTEGER NOT NULL, Point INTEGER NOT NULL,
 MarkedStatus INTEGER NOT NULL DEFAULT 0, ResolveStatus INTEGER NOT NULL DEFAULT 0, ResolveStatus1 INTEGER NOT NULL DEFAULT 0,
 CorrectCount INTEGER NOT NULL DEFAULT 0, MistakeCount INTEGER NOT NULL DEFAULT 0,
 ContentEn TEXT NOT NULL, ContentDe TEXT NOT NULL, Option1En TEXT NOT NULL, Option1De TEXT NOT NULL,
 Option2En TEXT NOT NULL, Option2De TEXT NOT NULL, Option3En TEXT NOT NULL, Option3De TEXT NOT NULL,
 Answer TEXT NOT NULL, ExplainEn TEXT NOT NULL, ExplainDe TEXT NOT NULL, StVO TEXT NOT NULL,
 B INTEGER NOT NULL, B_Ext INTEGER NOT NULL, A INTEGER NOT NULL, A_Ext INTEGER NOT NULL, A2 INTEGER NOT NULL, A2_Ext INTEGER NOT NULL,
 A1 INTEGER NOT NULL, A1_Ext INTEGER NOT NULL, AM INTEGER NOT NULL, AM_Ext INTEGER NOT NULL, C INTEGER NOT NULL, CE INTEGER NOT NULL,
 C1 INTEGER NOT NULL, L_Ext INTEGER NOT NULL, T INTEGER NOT NULL, T_Ext INTEGER NOT NULL, Mofa INTEGER NOT NULL,
 PRIMARY KEY (Chapter, Topic, SubTopic, Question));
INSERT INTO TblTopic VALUES
 (1, 'Hazard awareness', 'Gefahrenlehre'),
 (2, 'Behaviour in traffic', 'Verhalten im Straßenverkehr'),
 (3, 'Vehicle technology', 'Technik');
INSERT INTO TblExercise VALUES
 (1, 'Safe on the road', 'Sicher unterwegs', 'Exercise_1.png'),
 (2, 'Rules and numbers', 'Regeln und Zahlen', 'Exercise_2.png');
INSERT INTO TblQuestionnaire (No, License, Questions, Title) VALUES
 (1, 'B', '1.1.01-001,1.1.01-002,1.1.02-001,1.2.01-001,2.3.01-001', 'Fragebogen 1'),
 (2, 'B', '1.1.03-001,1.2.01-002,1.2.02-001,2.3.01-002,2.3.02-001', 'Fragebogen 2'),
 (3, 'A', '1.1.01-001,1.1.04-001,1.1.04-002,1.2.02-001,2.3.02-002', 'Fragebogen 1');
INSERT INTO TblQuestion VALUES
 (1,1,1,1, 1,1,4, 0,0,0,0,0, 'A sign warns that deer may cross. How do you behave?', 'Ein Schild warnt vor Wildwechsel. Wie verhalten Sie sich?', 'Reduce speed', 'Geschwindigkeit verringern', 'Sound the horn and speed up', 'Hupen und beschleunigen', 'Be ready to brake', 'Bremsbereit sein', '1,3', 'Animals can run onto the road without warning.', 'Tiere können plötzlich auf die Fahrbahn laufen.', '§ 40', 1,0,1,0,1,0,1,0,1,0,1,1,1,0,1,0,1),
 (1,1,1,2, 2,0,3, 0,0,0,0,0, 'What must you watch for in this situation?', 'Worauf müssen Sie in dieser Situation achten?', 'Cars parked on the left', 'Parkende Autos auf der linken Seite', 'The child between the parked cars', 'Das Kind zwischen den parkenden Autos', '', '', '2', 'Children may step out between parked cars.', 'Kinder können zwischen parkenden Autos hervortreten.', '§ 3', 1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (1,1,2,1, 3,1,5, 0,0,0,0,0, 'Watch the film. Why must you brake here?', 'Sehen Sie sich den Film an. Warum müssen Sie hier bremsen?', 'Because a cyclist crosses the road', 'Weil ein Radfahrer die Fahrbahn kreuzt', 'Because the traffic light shows green', 'Weil die Ampel grün zeigt', 'Because the road gets wider', 'Weil die Straße breiter wird', '1', 'The cyclist has not seen you.', 'Der Radfahrer hat Sie nicht gesehen.', '§ 1', 1,0,1,0,1,0,1,0,0,0,0,0,0,0,0,0,0),
 (1,1,3,1, 4,0,3, 0,0,0,0,0, 'What is the highest speed allowed in built-up areas when no sign says otherwise?', 'Wie schnell dürfen Sie innerorts höchstens fahren, wenn kein Schild etwas anderes zeigt?', 'km/h', 'km/h', '', '', '', '', '50', 'In built-up areas the limit is 50 km/h.', 'Innerorts gilt höchstens 50 km/h.', '§ 3', 1,0,1,0,1,0,1,0,1,0,1,1,1,0,1,0,1),
 (1,1,4,1, 1,2,2, 0,0,0,0,0, 'How do you ride your motorcycle through a bend on a wet road?', 'Wie fahren Sie mit dem Motorrad auf nasser Fahrbahn durch eine Kurve?', 'Brake hard in the bend', 'In der Kurve stark bremsen', 'Lean less and slow down earlier', 'Weniger Schräglage wählen und früher abbremsen', 'Ride faster to stay stable', 'Schneller fahren, um stabil zu bleiben', '2', 'Wet roads give the tyres less grip.', 'Nasse Fahrbahn gibt den Reifen weniger Halt.', '§ 3', 0,0,1,0,1,0,1,0,0,0,0,0,0,0,0,0,0),
 (1,1,4,2, 2,0,4, 0,0,0,0,0, 'What must you expect on this road surface?', 'Womit müssen Sie bei dieser Fahrbahn rechnen?', 'Loose chippings in the bend', 'Mit Rollsplitt in der Kurve', 'Less grip of the tyres', 'Mit geringerer Haftung der Reifen', 'Better braking', 'Mit besserer Bremswirkung', '1,2', 'Loose chippings make the road slippery.', 'Rollsplitt macht die Fahrbahn rutschig.', '§ 3', 0,0,1,0,1,0,0,0,0,0,0,0,0,0,0,0,0),
 (1,2,1,1, 1,2,5, 0,0,0,0,0, 'Who may go first at a crossing without traffic signs?', 'Wer darf an einer Kreuzung ohne Verkehrszeichen zuerst fahren?', 'Whoever comes from the right', 'Wer von rechts kommt', 'Whoever drives faster', 'Wer schneller fährt', '', '', '1', 'Right before left applies.', 'Es gilt rechts vor links.', '§ 8', 1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (1,2,1,2, 4,2,5, 0,0,0,0,0, 'How many metres behind the vehicle do you place the warning triangle on the motorway?', 'In welchem Abstand stellen Sie auf der Autobahn das Warndreieck auf?', 'm', 'm', '', '', '', '', '200', 'Fast traffic needs an early warning.', 'Schneller Verkehr braucht eine frühe Warnung.', '§ 15', 1,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (1,2,2,1, 2,0,3, 0,0,0,0,0, 'What applies at this sign?', 'Was gilt an diesem Zeichen?', 'You have right of way', 'Sie haben Vorfahrt', 'You must give way', 'Sie müssen Vorfahrt gewähren', 'You must stop if needed', 'Sie müssen notfalls anhalten', '2,3', 'The sign means give way.', 'Das Zeichen bedeutet Vorfahrt gewähren.', '§ 41', 1,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (1,2,3,1, 4,0,4, 0,0,0,0,0, 'From what blood alcohol level in per mille do you commit an offence?', 'Ab wie viel Promille Blutalkohol handeln Sie ordnungswidrig?', 'per mille', 'Promille', '', '', '', '', '0,5', 'From 0.5 per mille driving is an offence.', 'Ab 0,5 Promille ist das Fahren ordnungswidrig.', '§ 24a StVG', 0,0,0,0,0,0,0,0,1,0,1,1,1,0,1,0,1),
 (1,2,3,2, 1,0,2, 0,0,0,0,0, 'May you ride a moped on the motorway?', 'Dürfen Sie mit einem Mofa auf der Autobahn fahren?', 'Yes, in the right lane', 'Ja, auf dem rechten Fahrstreifen', 'No', 'Nein', '', '', '2', 'Mopeds are too slow for the motorway.', 'Mofas sind für die Autobahn zu langsam.', '§ 18', 0,0,0,0,0,0,1,0,1,1,0,0,0,0,0,0,1),
 (2,3,1,1, 1,1,3, 0,0,0,0,0, 'What raises fuel consumption?', 'Was erhöht den Kraftstoffverbrauch?', 'An empty roof rack', 'Ein Dachträger ohne Last', 'Changing up early', 'Früh hochschalten', 'Tyre pressure too low', 'Zu niedriger Reifendruck', '1,3', 'Air drag and rolling resistance cost fuel.', 'Luftwiderstand und Rollwiderstand kosten Kraftstoff.', '', 1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (2,3,1,2, 4,0,2, 0,0,0,0,0, 'After how many years at most must a used car go for its general inspection?', 'Nach wie vielen Jahren muss ein gebrauchter Pkw spätestens zur Hauptuntersuchung?', 'years', 'Jahre', '', '', '', '', '2', 'A used car is inspected every two years.', 'Ein gebrauchter Pkw wird alle zwei Jahre geprüft.', '§ 29 StVZO', 1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (2,3,2,1, 3,0,4, 0,0,0,0,0, 'Watch the film. What is faulty on this vehicle?', 'Sehen Sie sich den Film an. Was ist an diesem Fahrzeug defekt?', 'The left indicator', 'Der linke Blinker', 'The brake light', 'Das Bremslicht', '', '', '2', 'The brake light stays dark when braking.', 'Das Bremslicht bleibt beim Bremsen dunkel.', '§ 23', 1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (2,3,2,2, 2,0,2, 0,0,0,0,0, 'Which part is marked in the picture?', 'Welches Bauteil ist auf dem Bild markiert?', 'The drive chain', 'Die Antriebskette', 'The exhaust', 'Der Auspuff', 'The clutch lever', 'Der Kupplungshebel', '1', 'The chain drives the rear wheel.', 'Die Kette treibt das Hinterrad an.', '', 0,0,1,1,1,1,1,1,0,0,0,0,0,0,0,0,0),
 (2,3,3,1, 1,0,3, 0,0,0,0,0, 'What must you check before coupling a trailer?', 'Was müssen Sie vor dem Ankuppeln eines Anhängers prüfen?', 'That the coupling fits and locks safely', 'Ob die Kupplung passt und sicher schließt', 'That the radio works', 'Ob das Radio funktioniert', '', '', '1', 'A loose trailer endangers others.', 'Ein loser Anhänger gefährdet andere.', '§ 23', 0,0,0,0,0,0,0,0,0,0,1,1,1,1,1,1,0);
