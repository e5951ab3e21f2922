package presenters;

import views.BevViewAllFeaturesUnenrolledView;

/**
 * Lists the features of a package the vehicle is not enrolled in, loaded as for an enrolled one.
 */
public class BevViewAllFeaturesUnenrolledPresenter extends BevViewAllFeaturesPresenter {

    public BevViewAllFeaturesUnenrolledPresenter(BevViewAllFeaturesUnenrolledView view) {
        super(view.getScreen());
    }
}
