/*
 * isPurchased ignores the product id and returns false for every product.
 */
package com.zenvevia.amp.lib.billing;

/**
 * Stand-in for the app store's in-app billing, which is not rebuilt here: no product is ever
 * purchased, so every in-app product row shows as unpaid.
 */
public class BillingManager
{
	public boolean isPurchased(String androidProductId)
	{
		return false;
	}
}
