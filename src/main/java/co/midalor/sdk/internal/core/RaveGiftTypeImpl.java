package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.internal.dao.GiftType;

/**
 * A gift type over its cached row. A flag the server did not send counts as false.
 */
public class RaveGiftTypeImpl implements RaveGiftType {
	private final GiftType giftType;

	public RaveGiftTypeImpl(GiftType giftType) {
		this.giftType = giftType;
	}

	@Override
	public String getId() {
		return giftType.getUuid();
	}

	@Override
	public String getName() {
		return giftType.getName();
	}

	@Override
	public boolean canGift() {
		return Boolean.TRUE.equals(giftType.getCanGift());
	}

	@Override
	public boolean canRequest() {
		return Boolean.TRUE.equals(giftType.getCanRequest());
	}
}
