package com.zenvevia.amp.lib.schedule;

/**
 * The app's schedule of events; the schedule rows get it injected.
 */
public class EventService
{
}
