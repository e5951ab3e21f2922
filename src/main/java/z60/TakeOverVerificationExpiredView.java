package z60;

import mvp.TncView;

/**
 * The takeover's authorization expired step.
 */
public interface TakeOverVerificationExpiredView extends TncView {
}
