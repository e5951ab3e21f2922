package pincontract;

import mvp.TncView;

/**
 * The first PIN step: the new PIN is typed.
 */
public interface CreatePinContract extends TncView {
}
