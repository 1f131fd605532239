// Stand-in for HoloEverywhere's Fragment (the library is not served): the support library's Fragment.
package org.holoeverywhere.app;

public class Fragment extends android.support.v4.app.Fragment {
}
