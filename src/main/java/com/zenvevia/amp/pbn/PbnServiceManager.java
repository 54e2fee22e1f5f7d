package com.zenvevia.amp.pbn;

import com.zenvevia.amp.lib.ServiceManager;

/**
 * The parks app's screens keep no background service beyond the library's.
 */
public class PbnServiceManager extends ServiceManager
{
}
