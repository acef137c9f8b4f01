/*
 * Passes its pack to a view when loadPack is called. view can be replaced, and a null view makes
 * loadPack do nothing.
 */
package pack;

import app.model.ExercisePack;

/**
 * Hands the pack to its details screen.
 */
public class PackPresenter {
    public interface PackView {
        void showPack(ExercisePack pack);
    }

    public PackView view;
    public final ExercisePack pack;

    public PackPresenter(PackView view, ExercisePack pack) {
        this.view = view;
        this.pack = pack;
    }

    public void loadPack() {
        if (view != null) {
            view.showPack(pack);
        }
    }
}
