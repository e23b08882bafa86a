/*
 * AIR extension entry point; createContext returns a new FoxTradeContext whatever the context
 * name, and initialize and dispose do nothing.
 */
package co.dalrizo.dahlia.wrapper.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FoxTradeExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public FREContext createContext(String contextName) {
		return new FoxTradeContext();
	}
}
