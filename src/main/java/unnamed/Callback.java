package unnamed;

/**
 * A piece of work to run later. Callers invoke() it; implementers write call() or onResult().
 */
public interface Callback {
    default void invoke() {
        call();
    }

    default void call() {
        onResult();
    }

    default void onResult() {
    }
}
