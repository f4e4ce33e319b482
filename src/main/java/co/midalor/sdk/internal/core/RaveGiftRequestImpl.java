/*
 * Exposes a cached gift request row as the public gift request; the request id is the row's uuid,
 * read on each call.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.internal.dao.GiftRequest;

/**
 * A gift request over its cached row.
 */
public class RaveGiftRequestImpl implements RaveGiftRequest {
	private final GiftRequest giftRequest;

	public RaveGiftRequestImpl(GiftRequest giftRequest) {
		this.giftRequest = giftRequest;
	}

	@Override
	public String getRequestId() {
		return giftRequest.getUuid();
	}
}
