/*
 * HTTP module factory that hands out a new ForegroundModule as the delegate on each create call.
 */
package com.dalvavan.microserver.modules.canaria;

import com.dalvavan.microserver.modulekit.MSHTTPModuleFactory;
import com.dalvavan.microserver.modulekit.MSModuleDelegate;

public class GoForegroundModuleFactory implements MSHTTPModuleFactory {

	@Override
	public MSModuleDelegate create() {
		return new ForegroundModule();
	}
}
