package co.midalor.sdk;

/**
 * Waits for the report of an SDK call's listener, and reads its error code.
 */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** A listener's report: a value, an error, and whether it came. */
    static final class Reply<T> {
        T value;
        RaveException error;
        private boolean done;

        void set(T value, RaveException error) {
            this.value = value;
            this.error = error;
            done = true;
        }

        Reply<T> await() throws InterruptedException {
            MidaLorTestSupport.await(() -> done);
            return this;
        }
    }

    static int code(RaveException e) {
        if (e == null) {
            throw new AssertionError("no error");
        }
        return e.getErrorCode();
    }
}
