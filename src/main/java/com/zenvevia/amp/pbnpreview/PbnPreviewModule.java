/*
 * Runs PbnModule's standard configuration, then binds BaseActivityHelper to
 * PbnPreviewBaseActivityHelper so activities get the preview reset.
 */
package com.zenvevia.amp.pbnpreview;

import com.zenvevia.amp.lib.base.BaseActivityHelper;
import com.zenvevia.amp.pbn.PbnModule;

public class PbnPreviewModule extends PbnModule {
	@Override
	public void configureStandard() 
	{
		super.configureStandard();		
		bind(BaseActivityHelper.class).to(PbnPreviewBaseActivityHelper.class);
	}	
    
}
