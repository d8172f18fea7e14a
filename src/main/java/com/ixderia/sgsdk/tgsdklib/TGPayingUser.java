/*
 * Paying-user tiers; tagPayingUser sends the chosen constant's name to the counter service.
 */
package com.ixderia.sgsdk.tgsdklib;

public enum TGPayingUser {
	TGNonPayingUser,
	TGSmallPaymentUser,
	TGMediumPaymentUser,
	TGLargePaymentUser
}
