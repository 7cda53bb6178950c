package androidx.lifecycle.runtime;

/**
 * Resource identifier holder for the lifecycle runtime; it is never instantiated and only exposes
 * the nested id table.
 */
public final class R {

    private R() {
    }

    public static final class id {
        public static int view_tree_lifecycle_owner = 2131362333;
        private id() {
        }
    }
}
