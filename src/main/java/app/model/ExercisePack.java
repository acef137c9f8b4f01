/*
 * Holds one pack's display data and its exercises. Being Serializable, it travels whole in the
 * intent extra that opens PackActivity.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A pack of exercises as shown in the home grid. premium is "true" for a locked pack.
 */
public class ExercisePack implements Serializable {
    public String name;
    public String title;
    public String imageUrl;
    public String premium = "false";
    public ArrayList<Exercise> exercises = new ArrayList<>();
    public int loopCount;
    public boolean isHero;
}
