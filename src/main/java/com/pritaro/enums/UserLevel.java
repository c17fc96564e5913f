/*
 * Orders the stages a user unlocks, each holding its numeric level, and maps a stored number back
 * to a stage.
 */
package com.pritaro.enums;

public enum UserLevel {

   USER_LEVEL_WELCOME_IN_FIND_LOST(1),

   USER_LEVEL_ADD_NEW_TREASURE(2),

   USER_LEVEL_LOSE_TREASURE(3),

   USER_LEVEL_ABOUT_MISSING_TREASURE(4),

   USER_LEVEL_MISSING_TREASURE_VISIT(5),

   USER_LEVEL_FULL_ACCESS(10);

   private int userLevel;

   UserLevel(int userLevel) {
      this.userLevel = userLevel;
   }

   public int getUserLevel() {
      return this.userLevel;
   }

   /**
    * Values 1 to 5 map to their own stage. Anything else, including 0, 7 or a negative, falls to
    * USER_LEVEL_FULL_ACCESS, so getAppropriateUserLevel(7).getUserLevel() returns 10.
    */
   public static UserLevel getAppropriateUserLevel(int _userLevel) {
      UserLevel result;
      switch (_userLevel) {
         case 1:
            result = USER_LEVEL_WELCOME_IN_FIND_LOST;
            break;
         case 2:
            result = USER_LEVEL_ADD_NEW_TREASURE;
            break;
         case 3:
            result = USER_LEVEL_LOSE_TREASURE;
            break;
         case 4:
            result = USER_LEVEL_ABOUT_MISSING_TREASURE;
            break;
         case 5:
            result = USER_LEVEL_MISSING_TREASURE_VISIT;
            break;
         default:
            result = USER_LEVEL_FULL_ACCESS;
            break;
      }
      return result;
   }

}
