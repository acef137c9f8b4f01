/*
 * Holds one workout's id, title and packs, as filled by WorkoutLoader.
 */
package app.model;

import java.util.ArrayList;

/**
 * A group of packs on the home screen.
 */
public class Workout {
    public String id;
    public String title;
    public ArrayList<ExercisePack> packs = new ArrayList<>();
}
