package co.dalrizo.dahlia.listener;

/**
 * Marker interface for listeners of ad view events.
 * 
 */
public interface AdViewListener{

}
