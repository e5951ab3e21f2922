package feedback;

import mvp.TncView;

/**
 * The garage feedback web form.
 */
public interface FeedbackView extends TncView {
}
