/*
 * Maps five store categories to the integer codes 1 to 5 and back again.
 */
package com.bellebex.yacapp.domain;

public enum ProductStoreType
{
	COUPON_PACKAGE(1), HOME_WARE(2), MAINTAIN(3), TIME_CARDS(4), OTHERS(5);
	int type = 0;

	ProductStoreType(int type)
	{
		this.type = type;
	}

	public int value()
	{
		return type;
	}

	/**
	 * Reverses value(). A code outside 1 to 5, such as 0 or 6, returns null rather than throwing,
	 * so callers must check the result.
	 */
	public static ProductStoreType valueof(int typeValue)
	{
		switch (typeValue)
		{
		case 1:
			return COUPON_PACKAGE;
		case 2:
			return HOME_WARE;
		case 3:
			return MAINTAIN;
		case 4:
			return TIME_CARDS;
		case 5:
			return OTHERS;
		default:
			return null;
		}

	}
}
