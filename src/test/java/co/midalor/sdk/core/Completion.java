package co.midalor.sdk.core;

import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.function.Consumer;

/**
 * Runs a call that reports to a RaveCompletionListener and waits for the report.
 */
final class Completion {

    private Completion() {
    }

    /** @return the error the listener got, null for none */
    static RaveException of(Consumer<RaveCompletionListener> call) throws InterruptedException {
        final RaveException[] error = new RaveException[1];
        final boolean[] done = new boolean[1];
        call.accept(e -> {
            error[0] = e;
            done[0] = true;
        });
        MidaLorTestSupport.await(() -> done[0]);
        return error[0];
    }
}
