// Stand-in for the F.O.X AIR extension's context, which FoxTradeContext extends; it adds no functions here.
package jp.appAdForce.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AppAdForceContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        return new HashMap<String, FREFunction>();
    }

    @Override
    public void dispose() {
    }
}
