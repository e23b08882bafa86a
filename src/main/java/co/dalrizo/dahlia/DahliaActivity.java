/*
 * Public activity class that DahliaActivityImp.start launches, inheriting all its behaviour.
 */
package co.dalrizo.dahlia;

import co.dalrizo.dahlia.interstitial.DahliaActivityImp;

public class DahliaActivity extends DahliaActivityImp {
}
