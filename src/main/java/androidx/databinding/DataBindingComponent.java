package androidx.databinding;

/**
 * Stand-in for the interface that Android's data-binding compiler generates (there is no such
 * compiler here); the app has no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
