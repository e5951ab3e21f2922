package deleteaccountcontract;

import mvp.TncView;

/**
 * The deletion request web form.
 */
public interface WebViewView extends TncView {
}
