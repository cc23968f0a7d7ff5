CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- The foods picked for a meal row on a day (MON..SUN), and how many of each.
CREATE TABLE MyMeals (ID INTEGER PRIMARY KEY AUTOINCREMENT, Zone TEXT, Day TEXT, MealTypeId INTEGER,
 FoodTypeId INTEGER, FoodId INTEGER, Count INTEGER);
