/*
 * Holds one request's key, copied config, tag and level; run does nothing here. ScheduledLoadTask
 * clears active when done so that schedule drops it. A null tag never matches.
 */
package com.prinobex.lib.image;

public class LoadTask implements Runnable {

	public LoadTask(ImageConfig config, Object tag, String key, int level)
	{
		this.tag = tag;
		this.key = key;
		this.level = level;
		this.config.copy(config);
	}

	public String key;
	
	public ImageConfig config = new ImageConfig();
	
	public Object tag;
	
	public boolean active = true;
	public int level = 0;
	
	public final boolean matchesTag(Object tag)
	{
		return this.tag != null && this.tag.equals(tag);
	}

	@Override
	public void run()
	{
	}
}
