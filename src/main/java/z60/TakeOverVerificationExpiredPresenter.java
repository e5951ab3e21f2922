package z60;

import base.LifecyclePresenter;

/**
 * Presenter of the authorization expired step.
 */
public interface TakeOverVerificationExpiredPresenter extends LifecyclePresenter {
}
