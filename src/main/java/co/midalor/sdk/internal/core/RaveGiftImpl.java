/*
 * Exposes a cached gift row as the public gift, taking the gift id from the row's uuid.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.internal.dao.Gift;

/**
 * A gift over its cached row.
 */
public class RaveGiftImpl implements RaveGift {
	private final Gift gift;

	public RaveGiftImpl(Gift gift) {
		this.gift = gift;
	}

	@Override
	public String getGiftId() {
		return gift.getUuid();
	}
}
