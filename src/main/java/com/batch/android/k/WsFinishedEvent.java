/*
 * Event subclass that reports the constant below as its name and builds its result with a static
 * call, passing it the event list and the language value together with an inherited field.
 */
package com.batch.android.k;

import com.batch.android.e.ae;
import com.batch.android.m.a.o;
import com.batch.android.r;

import java.util.List;

public class WsFinishedEvent extends com.batch.android.f.b
{
	private static final String EVENT_NAME = "ba_event_ws_finished";
	
	/**
	 * Default constructor
	 * 
	 * @param config
	 *            Instance config
	 * @param listener
	 *            Event result listener
	 */
	public WsFinishedEvent(final com.batch.android.j.c config, com.batch.android.f.b.a listener)
	{
		super(config, listener);
	}
	
	@Override
	protected String a()
	{
		return EVENT_NAME;
	}
	
	@Override
	protected ae a(List<com.batch.android.f.a> events, o lang)
	{
		return r.b(this.a_4, events, lang);
	}
	
}
