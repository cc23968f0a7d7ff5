CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- One row per setting: GENDER 1 male, 2 female; CURRENT_WEIGHT 1 under 150 lb, 2 150 to 200 lb,
-- 3 over 200 lb; WEIGHT_GOAL 1 lose, 2 keep, 3 gain. Size picks a count column of Blueprint.
CREATE TABLE Plan (Gender TEXT, CurrentWeight TEXT, WeightGoal TEXT, Calories INTEGER, Size INTEGER);
INSERT INTO Plan VALUES
 ('1','1','1',1600,1), ('1','1','2',2000,2), ('1','1','3',2400,3),
 ('1','2','1',1850,2), ('1','2','2',2250,2), ('1','2','3',2650,3),
 ('1','3','1',2100,2), ('1','3','2',2500,3), ('1','3','3',2900,3),
 ('2','1','1',1300,1), ('2','1','2',1700,1), ('2','1','3',2100,2),
 ('2','2','1',1550,1), ('2','2','2',1950,2), ('2','2','3',2350,3),
 ('2','3','1',1800,2), ('2','3','2',2200,2), ('2','3','3',2600,3);

CREATE TABLE FoodType (ID INTEGER PRIMARY KEY, Title TEXT);
INSERT INTO FoodType VALUES (1,'Protein'), (2,'Starch'), (3,'Fruit'), (4,'Vegetables'), (5,'Fat'), (6,'Dairy');

-- The day's meal rows, in list order. Meal types: 1 breakfast, 2 lunch, 3 dinner, 4 snack.
-- Small, Medium and Large hold how many foods the row takes for each plan size.
CREATE TABLE Blueprint (ID INTEGER PRIMARY KEY, Meal TEXT, MealTypeID INTEGER, Zone TEXT,
 FoodTypeID INTEGER, Small TEXT, Medium TEXT, Large TEXT);
INSERT INTO Blueprint VALUES
 (1,'Breakfast',1,'AM',1,'1','1','2'),
 (2,'Breakfast',1,'AM',2,'1','1 to 2','2'),
 (3,'Breakfast',1,'AM',3,'1','1','1'),
 (4,'Morning Snack',4,'AM',6,'1','1','1'),
 (5,'Lunch',2,'PM',1,'1','2','2'),
 (6,'Lunch',2,'PM',2,'0','1','1 to 2'),
 (7,'Lunch',2,'PM',4,'∞','∞','∞'),
 (8,'Afternoon Snack',4,'PM',3,'1','1','2'),
 (9,'Dinner',3,'PM',1,'1','2','2'),
 (10,'Dinner',3,'PM',2,'0','1','1 to 2'),
 (11,'Dinner',3,'PM',4,'∞','∞','∞'),
 (12,'Dinner',3,'PM',5,'1','1','2');

CREATE TABLE Food (ID INTEGER PRIMARY KEY, FoodTypeID INTEGER, Title TEXT, Amount TEXT);
INSERT INTO Food (FoodTypeID, Title, Amount) VALUES
 (1,'Chicken breast','4 oz'), (1,'Eggs','2 large'), (1,'Tuna','3 oz'),
 (2,'Brown rice','1/2 cup'), (2,'Oatmeal','1/2 cup'), (2,'Whole wheat bread','1 slice'),
 (3,'Apple','1 medium'), (3,'Banana','1 small'), (3,'Berries','1 cup'),
 (4,'Broccoli','1 cup'), (4,'Spinach','2 cups'), (4,'Carrots','1 cup'),
 (5,'Almonds','12 nuts'), (5,'Olive oil','1 tsp'),
 (6,'Greek yogurt','6 oz'), (6,'Milk','1 cup');

-- Fueling pages listed by the navigation's query element.
CREATE TABLE Fueling (ID INTEGER PRIMARY KEY, Title TEXT, Content TEXT);
INSERT INTO Fueling (Title, Content) VALUES
 ('Before training', '<p>Eat a light meal with starch two hours before you train.</p>'),
 ('After training', '<p>Eat protein and starch within an hour after you train.</p>');
