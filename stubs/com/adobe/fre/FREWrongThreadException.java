// Stand-in for the Adobe AIR runtime's exception for calls off the runtime's thread.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
