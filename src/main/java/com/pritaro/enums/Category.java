/*
 * Two-level category tree: each constant has its own id, a parent id (0 for top level), string,
 * drawable and color resources, and a channel name. ANIMAL (2) and VEHICLE (3) have children,
 * while LITTLE_THING and PERSON have none. Static helpers list the children of a parent, test
 * whether a category has children, and map an id back to its constant.
 */
package com.pritaro.enums;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.List;

public enum Category {

    /**
     * Ids run 1 to 12 with no gaps or repeats; a parentId of 0 marks a top-level entry.
     */
    LITTLE_THING(1, 0, R.string.little_thing, R.drawable.icon_type_little, R.color.little_things, "littleThings"),
    ANIMAL(2, 0, R.string.pet, R.drawable.icon_type_animal, R.color.pets, "animals"),
    VEHICLE(3, 0, R.string.vehicle, R.drawable.icon_type_vehicle, R.color.vehicles, "vehicles"),
    PERSON(4, 0, R.string.person, R.drawable.icon_type_person, R.color.persons, "persons"),

    /**
     * The parent id 2 matches ANIMAL's own id, which ANIMAL_CATEGORY_ID also holds.
     */
    CAT(5, 2, R.string.cat, R.drawable.icon_type_animal_cat, R.color.pets, "cats"),
    DOG(6, 2, R.string.dog, R.drawable.icon_type_animal_dog, R.color.pets, "dogs"),
    HORSE(7, 2, R.string.horse, R.drawable.icon_type_animal_horse, R.color.pets, "horses"),
    ANIMAL_OTHER(8, 2, R.string.other_animal, R.drawable.icon_type_animal, R.color.pets, "otherAnimals"),

    /**
     * The parent id 3 matches VEHICLE's own id, which VEHICLE_CATEGORY_ID also holds.
     */
    CAR(9, 3, R.string.car, R.drawable.icon_type_vehicle, R.color.vehicles, "cars"),
    BICYCLE(10, 3, R.string.bicycle, R.drawable.icon_type_vehicle_bicycle, R.color.vehicles, "bicycles"),
    MOTORCYCLE(11, 3, R.string.motorcycle, R.drawable.icon_type_vehicle_motorcycle, R.color.vehicles, "motorcycles"),
    VEHICLE_OTHER(12, 3, R.string.other_vehicles, R.drawable.icon_type_vehicle_other, R.color.vehicles, "otherVehicles");

    // All category with parent id is equal ALL_CATEGORY_ID.
    public static final int ALL_CATEGORY_ID = 0;
    // Parent category for animal sub category.
    public static final int ANIMAL_CATEGORY_ID = 2;
    // Parent category for vehicle sub category.
    public static final int VEHICLE_CATEGORY_ID = 3;

    int categoryId;
    int parentId;
    int drawableResource;
    String channel;
    int stringResource;
    /**
     * Color is the one field with a setter.
     */
    int color;

    Category(int categoryId, int parentId, int stringResource, int drawableResource, int color, String channel) {
        this.categoryId = categoryId;
        this.parentId = parentId;
        this.stringResource = stringResource;
        this.drawableResource = drawableResource;
        this.color = color;
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public int getColor() {
        return color;
    }

    /**
     * Enum constants are single shared instances, so a color set here is seen by every user of
     * that constant for the rest of the process.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getStringResource() {
        return stringResource;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    /**
     * Returns a new list in declaration order and never null. For example, 2 gives CAT, DOG, HORSE
     * and ANIMAL_OTHER, 0 gives the four top-level entries, and an id with no children gives an
     * empty list.
     */
    public static List<Category> getCategoryListByParent(int parentCategory) {
        List<Category> categories = new ArrayList<>();

        for (Category category : values()) {
            if (category.getParentId() == parentCategory) {
                categories.add(category);
            }
        }

        return categories;
    }

    /**
     * True if any constant names this category as its parent: ANIMAL gives true because CAT has
     * parent 2, while CAT gives false because no constant has parent 5. A null argument throws
     * NullPointerException.
     */
    public static boolean hasSubCategories(Category _category) {
        boolean isSubCategoriesPresent = false;

        for (Category category : values()) {
            if (category.getParentId() == _category.getCategoryId()) {
                isSubCategoriesPresent = true;
                break;
            }
        }

        return isSubCategoriesPresent;
    }

    /**
     * Tests each constant's id in declaration order; any id outside 1 to 12, such as 0 or 13,
     * returns null.
     */
    public static Category getCategoryByCategoryId(int categoryId) {
        Category category = null;

        if (LITTLE_THING.getCategoryId() == categoryId) {
            category = LITTLE_THING;
        } else if (ANIMAL.getCategoryId() == categoryId) {
            category = ANIMAL;
        } else if (VEHICLE.getCategoryId() == categoryId) {
            category = VEHICLE;
        } else if (PERSON.getCategoryId() == categoryId) {
            category = PERSON;
        } else if (CAT.getCategoryId() == categoryId) {
            category = CAT;
        } else if (DOG.getCategoryId() == categoryId) {
            category = DOG;
        } else if (HORSE.getCategoryId() == categoryId) {
            category = HORSE;
        } else if (ANIMAL_OTHER.getCategoryId() == categoryId) {
            category = ANIMAL_OTHER;
        } else if (CAR.getCategoryId() == categoryId) {
            category = CAR;
        } else if (BICYCLE.getCategoryId() == categoryId) {
            category = BICYCLE;
        } else if (MOTORCYCLE.getCategoryId() == categoryId) {
            category = MOTORCYCLE;
        } else if (VEHICLE_OTHER.getCategoryId() == categoryId) {
            category = VEHICLE_OTHER;
        }

        return category;
    }
}
