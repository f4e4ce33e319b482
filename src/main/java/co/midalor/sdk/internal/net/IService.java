/*
 * Contract for a service that registers servers by type, starts actions from intents after an
 * optional delay, and stops.
 */
package co.midalor.sdk.internal.net;

import android.content.Intent;

import co.midalor.sdk.internal.net.servers.AbsServer;

public interface IService {

    boolean registerServerByType(ServerType type, AbsServer server);

    void onStop();

    void onStartAction(int requestCode, Intent intent, long delay) throws GGStartActionServiceException;
}
