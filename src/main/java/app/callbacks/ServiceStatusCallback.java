/*
 * View contract extending TncView with no members of its own.
 */
package app.callbacks;

import mvp.TncView;

public interface ServiceStatusCallback extends TncView {
}
