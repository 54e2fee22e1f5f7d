package com.zenvevia.amp.lib.sn.twitter;

/**
 * The feed screen's reader: the user timeline, read through twitter4j.
 */
public class RssHandler implements TweetHandler
{
}
