-- The fitness database (asset fitness.sqlite): Strength Series workouts, the Exercise Library,
-- exercise images, videos, cardio circuits and the nutrition pages. The queries that read it are
-- in res/values/queries_fitness.xml.

-- SQLiteOpenHelper opens the copied file and expects this table.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Every exercise once. The description is HTML shown on the exercise page.
CREATE TABLE exercise (
    id TEXT PRIMARY KEY,
    title TEXT NOT NULL,
    description TEXT
);

-- Sections of a workout (and library categories), in the order a workout shows them.
CREATE TABLE section (
    name TEXT PRIMARY KEY,
    position INTEGER NOT NULL
);

-- The Strength Series workouts. A row is in every workout whose choices it matches: size 1 is in
-- the 45, 60 and 75 minute workouts, size 2 in the 60 and 75, size 3 in the 75 only; a NULL phase
-- (digit), workday (letter) or equipment matches every choice. A NULL time means a counted
-- exercise; a time in seconds makes it timed. The Regeneration section comes from the library.
CREATE TABLE workout (
    series TEXT NOT NULL,
    section TEXT NOT NULL REFERENCES section (name),
    position INTEGER NOT NULL,
    exercise_id TEXT NOT NULL REFERENCES exercise (id),
    size INTEGER NOT NULL,
    phase TEXT,
    workday TEXT,
    equipment TEXT,
    reps TEXT NOT NULL,
    hold_length TEXT,
    time INTEGER,
    sets INTEGER
);

-- The Exercise Library: a category (and for Regeneration a sub-category) and how each exercise
-- is done.
CREATE TABLE library (
    category TEXT NOT NULL,
    sub_category TEXT,
    position INTEGER NOT NULL,
    exercise_id TEXT NOT NULL REFERENCES exercise (id),
    reps TEXT NOT NULL,
    hold_length TEXT,
    time INTEGER,
    sets INTEGER
);

-- Image files by media type: 'regular' under assets exercises/images/, 'small' under
-- exercises/thumbnails/.
CREATE TABLE exercise_image (
    exercise_id TEXT NOT NULL REFERENCES exercise (id),
    media_type TEXT NOT NULL,
    position INTEGER NOT NULL,
    file_name TEXT NOT NULL
);

-- The video file of each exercise, downloaded to the cache folder.
CREATE TABLE exercise_video (
    exercise_id TEXT NOT NULL REFERENCES exercise (id),
    file_name TEXT NOT NULL
);

-- The intervals of a cardio exercise: a CircuitType title and its length in seconds.
CREATE TABLE cardio_circuit (
    exercise_id TEXT NOT NULL REFERENCES exercise (id),
    position INTEGER NOT NULL,
    title TEXT NOT NULL,
    seconds INTEGER NOT NULL
);

-- The nutrition pages under assets nutrition/.
CREATE TABLE nutrition (
    position INTEGER NOT NULL,
    title TEXT NOT NULL,
    page TEXT NOT NULL
);

INSERT INTO exercise VALUES
    ('ex01', 'Glute Bridge', 'Lie on your back with knees bent. Lift your hips until knees, hips and shoulders form a line, then lower.'),
    ('ex02', 'Front Plank', 'Rest on your forearms and toes. Keep a straight line from head to heels and breathe steadily.'),
    ('ex03', 'Quadruped Arm Reach', 'On hands and knees, reach one arm forward without moving your hips. Alternate sides.'),
    ('ex04', 'Forward Lunge', 'Step forward and lower your back knee toward the floor. Push back to the start. Alternate legs.'),
    ('ex05', 'Lateral Squat', 'Stand with feet wide. Shift your hips back and to one side, keeping the other leg straight.'),
    ('ex06', 'Inchworm', 'Bend forward and walk your hands out to a push-up position, then walk your feet up to your hands.'),
    ('ex07', 'Goblet Squat', 'Hold a weight at your chest. Sit your hips back and down, then stand up tall.'),
    ('ex08', 'Strap Row', 'Hold the strap handles and lean back. Pull your chest to your hands, squeezing your shoulder blades.'),
    ('ex09', 'Dumbbell Row', 'Brace one hand on a bench. Pull the weight to your hip and lower it slowly.'),
    ('ex10', 'Push-up', 'Hands under shoulders, body straight. Lower your chest to the floor and push back up.'),
    ('ex11', 'Split Squat', 'Stand in a long stride. Lower your back knee toward the floor and drive back up.'),
    ('ex12', 'Romanian Deadlift', 'Hold the weight in front of your thighs. Push your hips back with a flat back, then stand up.'),
    ('ex13', 'Strap Chest Press', 'Face away from the anchor holding the handles. Lower your chest between your hands and press back.'),
    ('ex14', 'Dumbbell Chest Press', 'Lie on a bench. Press the weights up over your chest and lower them with control.'),
    ('ex15', 'Lateral Lunge', 'Step wide to one side and sit your hips back over that foot. Push back to the start.'),
    ('ex16', 'Jump Squat', 'Squat down and jump straight up. Land softly and go straight into the next rep.'),
    ('ex17', 'Bike Cardio Intervals', 'Ride at the effort each interval names. Follow the timer from the warm-up to the cool-down.'),
    ('ex18', 'Hamstring Stretch', 'Lie on your back and lift one straight leg until you feel a stretch behind the thigh.'),
    ('ex19', 'Hip Flexor Stretch', 'Kneel on one knee. Squeeze the glute of that leg and shift your hips forward.'),
    ('ex20', 'Foam Roll Quads', 'Lie face down on the roller. Roll slowly from hip to knee, pausing on tender spots.'),
    ('ex21', 'Foam Roll Upper Back', 'Lie with the roller under your upper back, hands behind your head. Roll from mid-back to shoulders.'),
    ('ex22', 'Foam Roll IT Band', 'Lie on your side on the roller. Roll from the hip to just above the knee.'),
    ('ex23', 'Foam Roll Glutes', 'Sit on the roller and cross one ankle over the other knee. Roll over the hip of the crossed leg.'),
    ('ex24', 'Doorway Chest Stretch', 'Place your forearm on a door frame and turn your body away until you feel a stretch in the chest.'),
    ('ex25', 'Cat Stretch', 'On hands and knees, round your back up toward the ceiling, then let it sink slowly.');

INSERT INTO section VALUES
    ('Pillar Preparation', 1),
    ('Movement Preparation', 2),
    ('Strength', 3),
    ('Energy System Development', 4),
    ('Recovery', 5),
    ('Regeneration', 6);

-- series, section, position, exercise, size, phase, workday, equipment, reps, hold, time, sets
INSERT INTO workout VALUES
    ('Strength', 'Pillar Preparation', 1, 'ex01', 1, NULL, NULL, NULL, '8', '5s ea.', NULL, 1),
    ('Strength', 'Pillar Preparation', 2, 'ex02', 1, NULL, NULL, NULL, '30s', NULL, 30, 3),
    ('Strength', 'Pillar Preparation', 3, 'ex03', 2, NULL, NULL, NULL, '6ea', NULL, NULL, 1),
    ('Strength', 'Movement Preparation', 1, 'ex04', 1, NULL, NULL, NULL, '6ea', NULL, NULL, 1),
    ('Strength', 'Movement Preparation', 2, 'ex05', 1, NULL, NULL, NULL, '6ea', NULL, NULL, 1),
    ('Strength', 'Movement Preparation', 3, 'ex06', 3, NULL, NULL, NULL, '5', NULL, NULL, 1),
    ('Strength', 'Strength', 1, 'ex07', 1, '1', 'A', NULL, '10', NULL, NULL, 3),
    ('Strength', 'Strength', 1, 'ex11', 1, '2', 'A', NULL, '8ea', NULL, NULL, 3),
    ('Strength', 'Strength', 1, 'ex16', 1, '3', 'A', NULL, '5', NULL, NULL, 4),
    ('Strength', 'Strength', 1, 'ex12', 1, '1', 'B', NULL, '10', NULL, NULL, 3),
    ('Strength', 'Strength', 1, 'ex15', 1, '2', 'B', NULL, '8ea', NULL, NULL, 3),
    ('Strength', 'Strength', 1, 'ex16', 1, '3', 'B', NULL, '5', NULL, NULL, 4),
    ('Strength', 'Strength', 2, 'ex08', 1, NULL, 'A', 'w/ Strap', '10', NULL, NULL, 3),
    ('Strength', 'Strength', 2, 'ex09', 1, NULL, 'A', 'w/o Strap', '10ea', NULL, NULL, 3),
    ('Strength', 'Strength', 2, 'ex13', 1, NULL, 'B', 'w/ Strap', '10', NULL, NULL, 3),
    ('Strength', 'Strength', 2, 'ex14', 1, NULL, 'B', 'w/o Strap', '10', NULL, NULL, 3),
    ('Strength', 'Strength', 3, 'ex10', 2, NULL, NULL, NULL, '12', NULL, NULL, 3),
    ('Strength', 'Strength', 4, 'ex15', 3, NULL, 'A', NULL, '8ea', NULL, NULL, 2),
    ('Strength', 'Strength', 4, 'ex11', 3, NULL, 'B', NULL, '8ea', NULL, NULL, 2),
    ('Strength', 'Energy System Development', 1, 'ex17', 1, NULL, NULL, NULL, '', NULL, NULL, NULL),
    ('Strength', 'Recovery', 1, 'ex18', 1, NULL, NULL, NULL, '2ea', '30s', NULL, 1),
    ('Strength', 'Recovery', 2, 'ex19', 2, NULL, NULL, NULL, '2ea', '30s', NULL, 1);

-- category, sub-category, position, exercise, reps, hold, time, sets
INSERT INTO library VALUES
    ('Pillar Preparation', NULL, 1, 'ex01', '8', '5s ea.', NULL, 1),
    ('Pillar Preparation', NULL, 2, 'ex02', '30s', NULL, 30, 3),
    ('Pillar Preparation', NULL, 3, 'ex03', '6ea', NULL, NULL, 1),
    ('Movement Preparation', NULL, 1, 'ex04', '6ea', NULL, NULL, 1),
    ('Movement Preparation', NULL, 2, 'ex05', '6ea', NULL, NULL, 1),
    ('Movement Preparation', NULL, 3, 'ex06', '5', NULL, NULL, 1),
    ('Strength', NULL, 1, 'ex07', '10', NULL, NULL, 3),
    ('Strength', NULL, 2, 'ex08', '10', NULL, NULL, 3),
    ('Strength', NULL, 3, 'ex09', '10ea', NULL, NULL, 3),
    ('Strength', NULL, 4, 'ex10', '12', NULL, NULL, 3),
    ('Strength', NULL, 5, 'ex11', '8ea', NULL, NULL, 3),
    ('Strength', NULL, 6, 'ex12', '10', NULL, NULL, 3),
    ('Strength', NULL, 7, 'ex13', '10', NULL, NULL, 3),
    ('Strength', NULL, 8, 'ex14', '10', NULL, NULL, 3),
    ('Strength', NULL, 9, 'ex15', '8ea', NULL, NULL, 3),
    ('Strength', NULL, 10, 'ex16', '5', NULL, NULL, 4),
    ('Recovery', NULL, 1, 'ex18', '2ea', '30s', NULL, 1),
    ('Recovery', NULL, 2, 'ex19', '2ea', '30s', NULL, 1),
    ('Regeneration', 'Total Body', 1, 'ex20', '10', NULL, NULL, 1),
    ('Regeneration', 'Total Body', 2, 'ex21', '10', NULL, NULL, 1),
    ('Regeneration', 'Total Body', 3, 'ex23', '10ea', NULL, NULL, 1),
    ('Regeneration', 'Hip & Knee Pain', 1, 'ex22', '10ea', NULL, NULL, 1),
    ('Regeneration', 'Hip & Knee Pain', 2, 'ex20', '10', NULL, NULL, 1),
    ('Regeneration', 'Upper Back & Shoulder Pain', 1, 'ex21', '10', NULL, NULL, 1),
    ('Regeneration', 'Upper Back & Shoulder Pain', 2, 'ex24', '2ea', '30s', NULL, 1),
    ('Regeneration', 'Low Back Pain', 1, 'ex23', '10ea', NULL, NULL, 1),
    ('Regeneration', 'Low Back Pain', 2, 'ex25', '8', NULL, NULL, 1);

-- Two regular images and one small image per exercise, named after it.
INSERT INTO exercise_image SELECT id, 'regular', 1, id || '_1.png' FROM exercise;
INSERT INTO exercise_image SELECT id, 'regular', 2, id || '_2.png' FROM exercise;
INSERT INTO exercise_image SELECT id, 'small', 1, id || '_1.png' FROM exercise;

-- A video for every exercise but the cardio one, which the cardio page times instead.
INSERT INTO exercise_video SELECT id, id || '.mp4' FROM exercise WHERE title NOT LIKE '%Cardio%';

INSERT INTO cardio_circuit VALUES
    ('ex17', 1, 'WARM UP 5/10', 60),
    ('ex17', 2, 'MODERATE 7/10', 40),
    ('ex17', 3, 'HARD 9/10', 20),
    ('ex17', 4, 'COOL DOWN 5/10', 60);

INSERT INTO nutrition VALUES
    (1, 'Hydration', 'hydration.htm'),
    (2, 'Fueling Before Training', 'before_training.htm'),
    (3, 'Recovery Nutrition', 'recovery.htm');
