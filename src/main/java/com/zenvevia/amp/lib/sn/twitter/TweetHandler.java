package com.zenvevia.amp.lib.sn.twitter;

/**
 * What reads a Twitter feed for the feed screen.
 */
public interface TweetHandler
{
}
