package com.zenvevia.amp.lib.sn.facebook;

/**
 * Stand-in for the app's Facebook sign-in, a sign-in service that is not rebuilt here: it signs
 * no one in.
 */
public class FacebookHelper
{
}
