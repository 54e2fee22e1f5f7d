/*
 * Runs AmpModule's standard configuration, then binds BaseActivityHelper to
 * PreviewBaseActivityHelper so activities get the reset entry.
 */
package com.zenvevia.amp.preview;

import com.zenvevia.amp.lib.AmpModule;
import com.zenvevia.amp.lib.base.BaseActivityHelper;

public class PreviewModule extends AmpModule {
	@Override
	public void configureStandard() 
	{
		super.configureStandard();		
		bind(BaseActivityHelper.class).to(PreviewBaseActivityHelper.class);
	}
	
	
}
