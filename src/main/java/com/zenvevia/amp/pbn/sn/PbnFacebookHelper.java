package com.zenvevia.amp.pbn.sn;

import com.zenvevia.amp.lib.sn.facebook.FacebookHelper;

/**
 * The parks app's Facebook sign-in: the library's stand-in, unchanged.
 */
public class PbnFacebookHelper extends FacebookHelper
{
}
