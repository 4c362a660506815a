/*
 * Base for timed overlay elements that copies the start time, end time and enabled flag from a
 * definition; subclasses supply show and hide.
 */
package com.wb.bdj.ime;

public abstract class OverlayElement
{
	protected ElementDefinition definition;

	private long startTime;
	private long endTime;

	private boolean enabled;

	public OverlayElement(ElementDefinition definition)
	{
		this.definition = definition;

		this.startTime = definition.startTime;
		this.endTime = definition.endTime;

		this.enabled = definition.enabled;
	}

	public abstract void show();
	public abstract void hide();

	public long getEndTime()
	{
		return endTime;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
