/*
 * Lifecycle presenter contract that declares no members of its own.
 */
package app.callbacks;

import base.LifecyclePresenter;

public interface ServiceListener extends LifecyclePresenter {
}
