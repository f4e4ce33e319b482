package co.midalor.sdk;

import java.util.function.Consumer;

/**
 * Runs an SDK call that reports through a listener and waits for the report.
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

    /** Runs the call with a completion listener and returns the error it reports. */
    static RaveException complete(Consumer<RaveCompletionListener> call) throws InterruptedException {
        Reply<Void> reply = new Reply<>();
        call.accept(e -> reply.set(null, e));
        return reply.await().error;
    }

    static int code(RaveException e) {
        if (e == null) {
            throw new AssertionError("no error");
        }
        return e.getErrorCode();
    }
}
