// Stand-in for the Adobe AIR runtime's extension interface.
package com.adobe.fre;

public interface FREExtension {

    void initialize();

    FREContext createContext(String contextName);

    void dispose();
}
